/*
 * Checks that a screen reports becoming visible and hidden to the Baidu statistics SDK. A
 * Robolectric shadow replaces StatService's static onResume and onPause and records each call, and
 * the test drives the login screen through setup and pause, then compares the recorded calls.
 */
package com.mellalix.didi.client.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.baidu.mobstat.StatService;
import com.mellalix.didi.client.login.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every screen reports its showing and hiding to the statistics SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.baidu.mobstat", shadows = StatisticsTest.Recorder.class)
public class StatisticsTest {

	/** Notes each call that reaches the statistics stand-in. */
	@Implements(StatService.class)
	public static class Recorder {
		/**
		 * Static because the shadowed methods are static, so it outlives a single test and must be
		 * cleared before each run.
		 */
		static List<String> calls = new ArrayList<String>();

		@Implementation
		protected static void onResume(Context context) {
			// Records the call and the context's simple class name, e.g. "onResume Login", so a
			// report from the wrong screen fails the assertion.
			calls.add("onResume " + context.getClass().getSimpleName());
		}

		@Implementation
		protected static void onPause(Context context) {
			calls.add("onPause " + context.getClass().getSimpleName());
		}
	}

	@Test
	public void screensReportShowingAndHiding() {
		Recorder.calls.clear();
		// setup() runs create, start and resume, so exactly one onResume comes before the pause,
		// and the expected list checks that order too.
		Robolectric.buildActivity(Login.class).setup().pause();
		assertEquals(Arrays.asList("onResume Login", "onPause Login"), Recorder.calls);
	}
}
