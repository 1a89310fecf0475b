package com.mellalix.didi.client.didi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.login.LoginUserInfoBean;

import org.json.JSONObject;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.BackendServer;

/** Shared steps of the DiDi area's tests: the seed user signed in, the stand-in up, waiting. */
public class DidiTestSupport {

	/** 人民广场, Shanghai: the stand-in's places and merchants are around it. */
	public static final String PEOPLES_SQUARE = "31.2354,121.4860";

	public static void signIn() throws Exception {
		ClientApplication.getApplication().setLoginInfo(LoginUserInfoBean.getLoginUserInfo(
				new JSONObject("{\"userid\":\"79\",\"mobile\":\"13800000079\",\"nickname\":\"小周\"}")));
	}

	public static void startServer() throws Exception {
		BackendServer.reset();
		BackendServer.start();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Runs the main looper, its clock going on with real time, until the condition holds (network
	 * answers come on other threads, and some are posted with a delay).
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idleFor(30);
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(30);
		}
	}
}
