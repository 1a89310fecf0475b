/*
 * Starts the backend server once for the class, then drives NewVersionService directly through
 * Robolectric with the download URL read from the server's version entry. The download does not
 * finish within the start call, so the test polls the application's started activities until an
 * installer intent appears. It then checks the intent's action, its package MIME type, that it
 * points into the version cache on external storage, and that the downloaded file is not empty.
 */
package com.mellalix.didi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.mellalix.didi.client.service.NewVersionService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import stubs.server.BackendServer;

/** The new version the version check names is downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class NewVersionServiceTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.start();
	}

	@AfterClass
	public static void stopServer() {
		BackendServer.stop();
	}

	@Test
	public void downloadsTheFileAndOpensTheInstaller() throws Exception {
		final ClientApplication app = ClientApplication.getApplication();
		String url = BackendServer.state().getAsJsonObject("version").get("url").getAsString();
		Intent intent = new Intent(app, NewVersionService.class);
		intent.putExtra("url", url);
		// create must run before startCommand, as for a real service. The command is delivered
		// with no flags and start id 1.
		Robolectric.buildService(NewVersionService.class, intent).create().startCommand(0, 1);

		// A one-element array lets the anonymous Callable hand back the intent it found, since the
		// locals it captures must be effectively final.
		final Intent[] install = new Intent[1];
		ShellTestSupport.waitFor("the installer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns from the queue, so the
				// found intent must be kept here and not read again later.
				install[0] = shadowOf(app).getNextStartedActivity();
				return install[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "htCache/VersionCache/didi-client-1.1.apk"), apk);
		assertTrue(apk.length() > 0);
	}
}
