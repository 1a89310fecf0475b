/*
 * Checks that the login and the last mobile survive a simulated process restart and that signing
 * out clears the login. Also checks that the city lookup returns an id for one escaped name and an
 * empty string for an unknown one.
 */
package com.mellalix.didi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;

import com.mellalix.didi.client.login.LoginUserInfoBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class ClientApplicationTest {

	/** A new application object on the same files, as after the process restarts. */
	private static ClientApplication restart() throws Exception {
		// Reusing the running app's base context gives the new object the same files and
		// preferences.
		Context base = ClientApplication.getApplication().getBaseContext();
		ClientApplication fresh = new ClientApplication();
		// attachBaseContext is protected, so reflection calls it; onCreate must come after it, as
		// in a real start.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(fresh, base);
		fresh.onCreate();
		return fresh;
	}

	@Test
	public void loginKeptAcrossRestartUntilSignOut() throws Exception {
		ClientApplication app = ClientApplication.getApplication();
		app.setLoginInfo(LoginUserInfoBean.getLoginUserInfo(
				new JSONObject("{\"userid\":\"79\",\"mobile\":\"13800000079\",\"nickname\":\"小周\"}")));
		app.setLastMobile("13800000079");

		ClientApplication restarted = restart();
		assertEquals("79", restarted.getLoginInfo().getUserid());
		assertEquals("小周", restarted.getLoginInfo().getNickname());
		assertEquals("13800000079", restarted.getLastMobile());

		// A null login is what sign-out stores, and the second restart reads it back as null.
		restarted.setLoginInfo(null);
		assertNull(restart().getLoginInfo());
	}

	@Test
	public void cityIdFoundByEscapedName() {
		ClientApplication app = ClientApplication.getApplication();
		// getCityId takes the name as escaped by toUnicode with true, not the raw characters.
		assertEquals("440300", ClientApplication.getCityId(app.toUnicode("深圳市", true)));
		// An unknown name gives the empty string, not null.
		assertEquals("", ClientApplication.getCityId(app.toUnicode("拉萨", true)));
	}
}
