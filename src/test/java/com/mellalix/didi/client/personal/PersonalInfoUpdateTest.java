/*
 * Checks the profile-editing screen against the stub backend after DidiTestSupport starts the
 * server and signs in as user 79. Each edit reaches the screen the way a user would make it:
 * typing followed by a back press, or onActivityResult with the request codes and extras the
 * screen's pickers return. waitFor then polls the server's first stored user until the change
 * lands. The last test pushes a type 101 system message through MsgCenterManager's change trigger
 * and checks the missed-booking count taken from the login info.
 */
package com.mellalix.didi.client.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;
import com.mellalix.didi.client.autoselect.SelectCarInfo;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.common.LocationBean;
import com.mellalix.didi.client.didi.DidiCityId;
import com.mellalix.didi.client.didi.DidiTestSupport;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.BackendServer;

/** The profile: nickname, avatar, city and car saved on the server; the miss count refreshed on type 101. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoUpdateTest {

	private PersonalInfoUpdate screen;

	@Before
	public void setUp() throws Exception {
		DidiTestSupport.startServer();
		DidiTestSupport.signIn();
		screen = Robolectric.buildActivity(PersonalInfoUpdate.class).setup().get();
	}

	private static JsonObject user() throws Exception {
		// Reads the first stored user, which these tests take to be the signed-in account.
		return BackendServer.state().getAsJsonArray("users").get(0).getAsJsonObject();
	}

	@Test
	public void theFirstNicknameEditIsSent() throws Exception {
		// Opens name editing; the back press then sends the typed nickname.
		screen.findViewById(R.id.llPIUNameTo).performClick();
		((TextView) screen.findViewById(R.id.etPIUName)).setText("周师傅");
		screen.onBackPressed();
		ShellTestSupport.waitFor("the update", () -> user().get("nickname").getAsString().equals("周师傅"));
		ShellTestSupport.waitFor("the page", () -> ((TextView) screen.findViewById(R.id.tvPIUName)).getText().toString().equals("周师傅"));
		// The second back press leaves the screen, returning RESULT_OK after the update.
		screen.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void avatarCityAndCarComeBackFromTheServer() throws Exception {
		File picture = new File(screen.getCacheDir(), "avatar.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		// Writes a 200 by 200 JPEG at quality 80, whose path goes to the screen under
		// "getphoto.pathkey" with request code 11.
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		screen.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("getphoto.pathkey", picture.getPath()));
		// The uploaded photo is stored under the server's upload image path.
		ShellTestSupport.waitFor("the avatar", () -> user().get("photo").getAsString().contains("/files/upload/image/"));

		LocationBean here = new LocationBean();
		here.setLatitude(31.2354);
		here.setLongitude(121.486);
		here.setCity("上海市");
		// Puts a current location on the application before the city result arrives.
		ClientApplication.setLocationBean(here);
		DidiCityId city = new DidiCityId();
		city.setCityid("310100");
		city.setCityname("上海市");
		// Request code 3 carries the chosen city under "didizengshilist_result".
		screen.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("didizengshilist_result", city));
		ShellTestSupport.waitFor("the city", () -> user().get("cityid").getAsString().equals("310100"));

		SelectCarInfo car = new SelectCarInfo();
		car.setBrandId("3");
		car.setBrandName("大众");
		car.setModelId("31");
		car.setModelName("帕萨特");
		car.setDetailId("311");
		car.setDetailName("2014款 1.8TSI DSG御尊版");
		// Request code 6 carries the car under "result_key"; the screen shows the model name and
		// the detail name joined by a space.
		screen.onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("result_key", car));
		final TextView shown = (TextView) screen.findViewById(R.id.tvPIUCar);
		ShellTestSupport.waitFor("the car", () -> shown.getText().toString().equals("帕萨特 2014款 1.8TSI DSG御尊版"));

		final BlockingQueue<IInfoReceive.ResponseObj> answer = new ArrayBlockingQueue<IInfoReceive.ResponseObj>(1);
		// Fetches the profile straight from the server: the callback adds the answer to a one-slot
		// queue, and poll waits up to 10 seconds for it.
		new PersonalRequestImpl(answer::add).personalInfoGet("79", "79");
		JSONObject stored = new JSONObject(answer.poll(10, TimeUnit.SECONDS).getJsonStr()).getJSONObject("data");
		assertEquals("上海市 帕萨特 2014款 1.8TSI DSG御尊版", stored.getString("cityname") + " "
				+ stored.getString("modelname") + " " + stored.getString("detailname"));
		assertTrue(stored.getString("photo").startsWith("http://"));
	}

	@Test
	public void aMissedBookingMessageRefreshesTheCount() throws Exception {
		// The count is read from the login info, so it is set before the message is triggered.
		ClientApplication.getApplication().getLoginInfo().setRenege("3");
		SystemBeanMsg missed = new SystemBeanMsg();
		missed.setSystemType(101);
		MsgCenterManager.getInstance().trigeedMessageChanged(missed,
				MsgCenterManager.OnMessageChangedListener.MessageEvent.RECEIVE_MSG);
		// Gives the refresh posted by the message 300 ms of time before the check.
		DidiTestSupport.idleFor(300);
		assertEquals("3次爽约", ((TextView) screen.findViewById(R.id.tvPIUDefaulting)).getText().toString());
	}
}
