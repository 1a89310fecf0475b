/*
 * Sends the boot broadcast twice. With no saved login, push must stay stopped and no chat user may
 * exist. After a login is saved, the test waits until the push alias and the chat account both
 * become 79_1_dd, and push is running again.
 */
package com.mellalix.didi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.mellalix.didi.client.login.LoginUserInfoBean;
import com.mellalix.xmpp.core.manager.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** After the device starts, a saved login is signed back in (push and chat); without one nothing happens. */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

	@Test
	public void savedLoginSignedBackInAfterBoot() throws Exception {
		final ClientApplication app = ClientApplication.getApplication();
		JPushInterface.stopPush(app);
		LoginManager.getInstance().setAccount(null, null, null, null); // none left by an earlier test
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The idle plus a 200 ms sleep give the receiver and any background work time to run
		// before the nothing-happened checks.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		assertTrue(JPushInterface.isPushStopped(app));
		assertEquals(null, LoginManager.getInstance().getImuser());

		app.setLoginInfo(LoginUserInfoBean.getLoginUserInfo(new JSONObject(
				"{\"userid\":\"79\",\"mobile\":\"13800000079\",\"nickname\":\"小周\"}")));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// waitFor polls the condition; both the alias and the chat account are the user id 79 with
		// _1_dd appended.
		ShellTestSupport.waitFor("the push and chat sign-in", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "79_1_dd".equals(JPushInterface.getAlias(app)) && LoginManager.getInstance().isAccount("79_1_dd");
			}
		});
		// Signing back in also restarts push, which was stopped at the start of the test.
		assertEquals(false, JPushInterface.isPushStopped(app));
	}
}
