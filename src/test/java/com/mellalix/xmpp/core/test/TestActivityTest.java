/*
 * Drives the XMPP library's test screen against the stub chat server. After signing in, a click
 * and a service run must report status 4, meaning already logged in. A merchant's message must
 * then appear in the "msg" log. Typing a status and clicking again must report status 0 and leave
 * the login manager logged out. The stub is started before each test and stopped after it.
 */
package com.mellalix.xmpp.core.test;

import static com.mellalix.didi.client.xmpp.ChatTestSupport.login;
import static com.mellalix.didi.client.xmpp.ChatTestSupport.runService;
import static com.mellalix.didi.client.xmpp.ChatTestSupport.statuses;
import static com.mellalix.didi.client.xmpp.ChatTestSupport.waitFor;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.xmpp.ChatTestSupport;
import com.mellalix.xmpp.core.manager.LoginManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.server.ChatMerchant;

/** The XMPP library's test screen: login, what comes in logged, logout with the typed status. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Before
	public void setUp() throws Exception {
		ChatTestSupport.start();
	}

	@After
	public void tearDown() throws Exception {
		ChatTestSupport.stop();
	}

	@Test
	public void logsInLogsWhatComesAndLogsOut() throws Exception {
		// signed in, the app is logged in already; the screen then takes the incoming messages
		login();
		final TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		activity.findViewById(R.id.main_tab_bg).performClick();
		runService();
		// waitFor polls the condition until it holds; statuses collects every status the service
		// reports.
		waitFor("already logged in", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return statuses.contains(4);
			}
		});

		// Merchant "201" sends a plain text message to user "79", which the screen is expected to
		// log.
		ChatMerchant.merchant("201").sendText("79", "", "测试消息");
		waitFor("the message logged", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// ShadowLog keeps every android.util.Log call, so the screen's output can be
				// searched by tag and text.
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("msg")) {
					if ("测试消息".equals(item.msg)) {
						return true;
					}
				}
				return false;
			}
		});

		((EditText) activity.findViewById(R.id.black_need)).setText("再见");
		// The text typed just above is the status the logout is expected to carry.
		activity.findViewById(R.id.orange_need).performClick();
		runService();
		waitFor("logged out", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return statuses.contains(0);
			}
		});
		// Status 0 alone is not enough; the login manager must also no longer count the user as
		// logged in.
		assertFalse(LoginManager.getInstance().isIslogin());
	}
}
