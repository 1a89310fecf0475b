/*
 * Starts Binding with a social id and type as intent extras, fills in the mobile number, requests
 * a code, enters the code the server issued and binds. It checks the success tip, that the
 * signed-in user becomes id "79" and that the home tab starts. It also checks that the server
 * stored the social id on that user. The server runs once for the class, and its state is reset
 * before each test.
 */
package com.mellalix.didi.client.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;
import com.mellalix.didi.client.TabHome;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.server.BackendServer;

/** Binding, started as Login's social sign-in handler starts it: the social id bound to a mobile signs in. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.start();
	}

	@AfterClass
	public static void stopServer() {
		BackendServer.stop();
	}

	@Before
	public void setUp() throws Exception {
		// The reset keeps users and codes from earlier tests out of this one.
		BackendServer.reset();
	}

	@Test
	public void bindMobileToSocialIdAndSignIn() throws Exception {
		Intent intent = new Intent(ClientApplication.getApplication(), Binding.class);
		intent.putExtra("sId", "qq-5e1f07");
		intent.putExtra("type", "qq");
		final Binding binding = Robolectric.buildActivity(Binding.class, intent).setup().get();
		// The view with id 1 shows the bind-phone title text.
		assertEquals(binding.getString(R.string.bind_phone_number), ((TextView) binding.findViewById(1)).getText().toString());

		((EditText) binding.findViewById(R.id.etBindingMobile)).setText("13800000079");
		// The code must be requested before it can be read back from the server by smsCode for
		// this number.
		RegisterTest.tapAndWaitForTip(binding, R.id.tvBindingGetVerificationCode);
		((EditText) binding.findViewById(R.id.etBindingVerificationCode)).setText(RegisterTest.smsCode("13800000079", "4"));
		RegisterTest.tapAndWaitForTip(binding, R.id.tvBinding);

		assertEquals("绑定成功", ShellTestSupport.lastTip());
		assertEquals("79", ClientApplication.getApplication().getLoginInfo().getUserid());
		assertEquals(TabHome.class.getName(), shadowOf(binding).getNextStartedActivity().getComponent().getClassName());
		// The first user in the server's list now holds the social id in its "openid_qq" field.
		assertEquals("qq-5e1f07", BackendServer.state().getAsJsonArray("users").get(0).getAsJsonObject().get("openid_qq").getAsString());
	}
}
