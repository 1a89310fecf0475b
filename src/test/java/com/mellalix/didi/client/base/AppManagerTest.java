/*
 * Runs one sign-in and sign-out through AppManager against the JPush and chat LoginManager
 * singletons. Login info is stored first, push is stopped and the chat account cleared, so every
 * later check reflects AppLogin and AppLoginOut alone. The chat login completes later and is
 * polled for. Signing out from a plain activity must clear the login info, chat account, push
 * alias and tags, stop push, and start the login screen followed by the home tabs.
 */
package com.mellalix.didi.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.ShellTestSupport;
import com.mellalix.didi.client.TabHome;
import com.mellalix.didi.client.login.Login;
import com.mellalix.didi.client.login.LoginUserInfoBean;
import com.mellalix.xmpp.core.manager.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.Callable;

/** Sign-in sets the push alias and asks for the chat login; sign-out clears both and the login. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

	@Test
	public void signInSetsPushAliasSignOutClearsLoginPushAndChat() throws Exception {
		final ClientApplication app = ClientApplication.getApplication();
		app.setLoginInfo(LoginUserInfoBean.getLoginUserInfo(new JSONObject(
				"{\"userid\":\"79\",\"mobile\":\"13800000079\",\"nickname\":\"小周\"}")));
		// With push stopped first, push found running afterwards can only come from AppLogin.
		JPushInterface.stopPush(app);
		LoginManager.getInstance().setAccount(null, null, null, null); // none left by an earlier test

		// From user id "79", AppLogin must set the push alias "79_1_dd", the single tag "android",
		// and the chat account of the same name.
		AppManager.AppLogin(app, "79");
		ShellTestSupport.waitFor("the chat login asked for", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LoginManager.getInstance().isAccount("79_1_dd");
			}
		});
		assertFalse(JPushInterface.isPushStopped(app));
		assertEquals("79_1_dd", JPushInterface.getAlias(app));
		assertEquals(Collections.singleton("android"), JPushInterface.getTags(app));

		Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
		AppManager.AppLoginOut(settings);
		assertNull(app.getLoginInfo());
		assertFalse(LoginManager.getInstance().isAccount("79_1_dd"));
		assertEquals("", JPushInterface.getAlias(app));
		assertTrue(JPushInterface.getTags(app).isEmpty());
		assertTrue(JPushInterface.isPushStopped(app));
		// Sign-out starts two activities in order: the login screen first, then the home tabs with
		// JUMP_INDEX 0; the default of -1 would show if the extra were missing.
		assertEquals(Login.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		Intent home = shadowOf(settings).getNextStartedActivity();
		assertEquals(TabHome.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra(TabHome.JUMP_INDEX, -1));
	}
}
