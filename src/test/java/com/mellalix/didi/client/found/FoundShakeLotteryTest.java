/*
 * Runs a free event's draw screen end to end against BackendServer with a signed-in user. Setup
 * gives every media source a fixed 600 ms clip and registers a shadow accelerometer, and shake()
 * feeds readings to whatever listeners the screen added. The single test gives the first event one
 * prize at odds 1.0, opens its detail and follows the button into the draw. It then shakes once to
 * win, checks that a tap reports no prizes left and that the result returned on back carries the
 * raffle. Finally it checks that a direct lottery request fails, leaving one winner.
 */
package com.mellalix.didi.client.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.didi.DidiTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.BackendServer;

/** The draw of a running event: a shake or a tap while prizes remain, never past the last prize. */
@RunWith(RobolectricTestRunner.class)
public class FoundShakeLotteryTest {

	/**
	 * The shadow of the app's sensor manager, through which readings reach the screen's listeners.
	 */
	private ShadowSensorManager sensors;
	private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void setUp() throws Exception {
		DidiTestSupport.startServer();
		DidiTestSupport.signIn();
		// MediaInfo(600, 0) gives a 600 ms duration and no preparation delay, so any sound the
		// screen prepares needs no real file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		// Until the sensor is added, the shadow manager has no accelerometer to hand the screen.
		sensors.addSensor(accelerometer);
	}

	/** Two readings 80 ms apart, the second far off the first. */
	private void shake() throws Exception {
		// x goes from 0 to 100 between two readings, a jump of 100 on one axis.
		for (float x : new float[] { 0, 100 }) {
			// Each reading first advances both the wall clock and the main looper's clock by 80
			// ms.
			Thread.sleep(80);
			DidiTestSupport.idleFor(80);
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, 0 }).build());
		}
	}

	@Test
	public void theLastPrizeIsWonOnceThenTheDrawStops() throws Exception {
		JsonObject event = BackendServer.state().getAsJsonObject("found").getAsJsonArray("free").get(0).getAsJsonObject();
		// One prize per person at odds 1.0, so the first draw must win and leaves none.
		event.addProperty("personprizenum", "1");
		event.addProperty("odds", 1.0);
		FoundFreeActionDetail detail = Robolectric.buildActivity(FoundFreeActionDetail.class,
				new Intent().putExtra("free_action_id", "1")).setup().get();
		final TextView go = (TextView) detail.findViewById(R.id.tvFFADCollectAndJoin);
		ShellTestSupport.waitFor("the event", () -> go.getText().toString().equals("火速前往"));
		go.performClick();
		// The draw screen is built from the intent the detail started, so it gets the same extras.
		FoundShakeLottery screen = Robolectric.buildActivity(FoundShakeLottery.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		final TextView remain = (TextView) screen.findViewById(R.id.tvFSLRemainLotteryCount);
		assertEquals("1", remain.getText().toString());

		shake();
		// The win drops the remaining count from 1 to 0.
		DidiTestSupport.waitFor(() -> remain.getText().toString().equals("0"));
		assertEquals("恭喜您中奖了！", ShellTestSupport.lastTip());

		TextView draw = (TextView) screen.findViewById(R.id.tvFSLLottery);
		// With nothing left, a tap gives the no-prizes tip instead of drawing.
		draw.performClick();
		assertEquals("奖品已抽完", ShellTestSupport.lastTip());
		// After 2300 ms of looper time the draw button must be enabled again.
		DidiTestSupport.idleFor(2300);
		assertTrue(draw.isEnabled());

		// Back returns RESULT_OK with the event bean, whose raffle is "1" after the win.
		screen.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("1", ((FoundFreeActionDetailBean) shadowOf(screen).getResultIntent()
				.getSerializableExtra("free_action_lottery")).getRaffle());

		// The stand-in gives no prize past the ones it holds.
		final BlockingQueue<IInfoReceive.ResponseObj> answer = new ArrayBlockingQueue<IInfoReceive.ResponseObj>(1);
		// The request layer is called directly, and answer::add collects its single response,
		// which poll waits up to ten seconds for.
		new FoundRequestImpl(answer::add).freeActionLottery("1", "79");
		// The server refuses another draw once the event's only prize is taken.
		assertEquals(IInfoReceive.ReceiveMsgType.FAILED, answer.poll(10, TimeUnit.SECONDS).getMsgType());
		// Exactly one winner stays recorded on the event.
		assertEquals(1, event.getAsJsonArray("winner").size());
	}
}
