/*
 * Walks the waiting-for-merchants screen through a released demand for service 22. ChatMerchant
 * clients answer over chat, while the backend's state is read directly. Each test logs the user
 * into chat, brings merchants online if it needs them, releases the demand and opens
 * MerchantsWaitingbai through DemandTestSupport, then waits for the sent count and its animation
 * before merchants confirm or verify. Helpers find a merchant's pager page by name, read private
 * fields by reflection, tap buttons in the latest dialog and drain the started services for the
 * ejected tip. The assertions cover started intents, the demand's fields and history, and stored
 * orders and collects.
 */
package com.mellalix.didi.client.didi;

import static com.mellalix.didi.client.didi.DemandTestSupport.demand;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.TabHome;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.database.LHEDBOperationMethod;
import com.mellalix.didi.client.service.EjectwindowServive;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.RequestmentBeanMsg;
import com.mellalix.didi.client.personal.MerchantDetailBean;
import com.mellalix.didi.client.personal.PersonalServiceRecord;
import com.mellalix.didi.client.xmpp.ChatTestSupport;
import com.mellalix.didi.client.xmpp.PersonalChat;
import com.mellalix.didi.client.xmpp.XmppIntentBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.TimerTask;

import stubs.server.BackendServer;
import stubs.server.ChatMerchant;

/**
 * Waiting for merchants: the backend's resultdemand and the merchants' confirm and verify come
 * from the stand-in's merchant client; the user chats, calls, collects and chooses on the pager,
 * keeps the demand in the background or ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantsWaitingTest {

	/**
	 * These are set only by release(); tearDown uses controller, so each test calls release before
	 * it ends.
	 */
	private String did;
	private ActivityController<MerchantsWaitingbai> controller;
	private MerchantsWaitingbai waiting;

	@Before
	public void setUp() throws Exception {
		// The demand support is set up before the chat login, and the merchant clients that tests
		// create afterwards answer the logged-in user.
		DemandTestSupport.setUp();
		ChatTestSupport.login();
	}

	/** The demand released (the merchants online by then are logged in) and the waiting screen it opens. */
	private void release() throws Exception {
		did = DemandTestSupport.release("22");
		// The service name 轮胎救援 passed here comes back later inside the background tip.
		controller = DemandTestSupport.openWaiting(did, 22, "轮胎救援");
		waiting = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		// The activity is paused, stopped and destroyed before DemandTestSupport tears down.
		controller.pause().stop().destroy();
		DemandTestSupport.tearDown();
	}

	private ViewPager pager() {
		return (ViewPager) waiting.findViewById(R.id.baimapviewpager);
	}

	/** The pager page of the merchant with that name. */
	private View page(final String name) throws Exception {
		// A page appears only after a merchant's confirm arrives, so this waits for it, then looks
		// it up again so the caller gets the page present after the wait.
		DemandTestSupport.waitFor("page of " + name, () -> findPage(name) != null);
		return findPage(name);
	}

	private View findPage(String name) {
		ViewPager pager = pager();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Only children the pager has already created are searched; a merchant is matched by
			// the name in textView2.
			if (name.equals(((TextView) page.findViewById(R.id.textView2)).getText().toString())) {
				return page;
			}
		}
		return null;
	}

	/** The backend sends the demand to the merchants in reach; the screen counts them. */
	private void sentToMerchants(String expected) throws Exception {
		final TextView sent = (TextView) waiting.findViewById(R.id.tv_didi_waitingbai_sendtips);
		DemandTestSupport.waitFor("sent to " + expected, () -> expected.equals(sent.getText().toString()));
		// The sent count is animated, and the tests act only after the private anmitaionEnd flag
		// turns true.
		DemandTestSupport.waitFor("the count's animation", () -> animationEnded());
	}

	private boolean animationEnded() throws Exception {
		Field end = MerchantsWaitingbai.class.getDeclaredField("anmitaionEnd");
		// getDeclaredField with setAccessible reads the field whatever its access.
		end.setAccessible(true);
		return end.getBoolean(waiting);
	}

	private static boolean collected(String mid) throws Exception {
		// State reads in this class hold the BackendServer class lock, the same one used at the
		// order check below.
		synchronized (BackendServer.class) {
			// The mid is matched with its quotes, so "2006" does not match inside "20061".
			return BackendServer.state().getAsJsonObject("collects").getAsJsonArray("79").toString().contains("\"" + mid + "\"");
		}
	}

	private void tapLatestDialog(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
	}

	/** The last tip the screen ejected (Ejectwindow starts its service with the text). */
	private String ejectedTip() {
		String text = null;
		Intent started;
		// Drains every service started so far and keeps the titlename of the last
		// EjectwindowServive start; it returns null if there was none.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (EjectwindowServive.class.getName().equals(started.getComponent().getClassName())) {
				text = started.getStringExtra("titlename");
			}
		}
		return text;
	}

	@Test
	public void sentToTheServicesMerchantsAndAConfirmingOneOnThePager() throws Exception {
		ChatMerchant merchant = ChatMerchant.merchant("2006");
		release();
		sentToMerchants("5");
		// The local database lists six merchants for this demand id, one more than the five
		// counted as sent.
		assertEquals(6, LHEDBOperationMethod.getInstance().getRMerchantListByRid(Integer.parseInt(did)).size()); // and 1 beyond
		TextView groupSend = (TextView) waiting.findViewById(CommonTitleBar.rightId);
		// Group send stays disabled until at least one merchant has confirmed.
		assertTrue(!groupSend.isEnabled());

		merchant.confirm("79", did);
		View page = page("外滩速递");
		assertEquals("上海外滩速递有限公司", ((TextView) page.findViewById(R.id.tv_waiting_vp_item_qiyename)).getText().toString());
		assertTrue(groupSend.isEnabled());

		groupSend.performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		ListView merchants = (ListView) choose.findViewById(R.id.lvDCDList);
		// Passing the row view lets the dialog toggle that row's selection before OK.
		merchants.performItemClick(merchants.getAdapter().getView(0, null, merchants), 0, 0);
		choose.findViewById(R.id.btDCDOk).performClick();
		Intent groupSent = shadowOf(waiting).getNextStartedActivity();
		assertEquals(DidiMsgGroupSend.class.getName(), groupSent.getComponent().getClassName());
		ArrayList<RequestmentBeanMsg.Merchant> chosen = groupSent.getParcelableArrayListExtra("list");
		assertEquals("2006", chosen.get(0).getMid());
		assertEquals(did, groupSent.getStringExtra("demandid"));

		// lin3 collects the merchant; the backend stores it under user 79 and the page then reads
		// 已收藏.
		page.findViewById(R.id.popupwindowbaimapfragment_lin3).performClick();
		DemandTestSupport.waitFor("collected", () -> collected("2006"));
		DemandTestSupport.waitFor("shown collected", () -> "已收藏".equals(((TextView) page("外滩速递")
				.findViewById(R.id.textView10)).getText().toString()));

		page("外滩速递").findViewById(R.id.popupwindowbaimapfragment_lin1).performClick();
		// lin1 opens a popup with two ways to reach the merchant: 在线沟通 starts the chat for a
		// result, 电话沟通 starts a call.
		DemandTestSupport.tapPopupItem("在线沟通");
		Intent chat = shadowOf(waiting).getNextStartedActivityForResult().intent;
		assertEquals(PersonalChat.class.getName(), chat.getComponent().getClassName());
		XmppIntentBean bean = (XmppIntentBean) chat.getSerializableExtra("bean");
		assertEquals("2006_2_dd@chat.example", bean.getUserJid());
		assertEquals(did, bean.getDemandId());
		page("外滩速递").findViewById(R.id.popupwindowbaimapfragment_lin1).performClick();
		DemandTestSupport.tapPopupItem("电话沟通");
		Intent call = shadowOf(waiting).getNextStartedActivity();
		// The call goes straight out with ACTION_CALL and the merchant's number as a tel: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900002006", call.getDataString());

		waiting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// In the back dialog, btnCancel ends the demand; with one merchant confirmed, this opens
		// the responded list with that merchant and sid 22.
		tapLatestDialog(R.id.btnCancel);
		Intent responded = shadowOf(waiting).getNextStartedActivity();
		assertEquals(DidiResponsedList.class.getName(), responded.getComponent().getClassName());
		ArrayList<?> list = responded.getParcelableArrayListExtra("list");
		assertEquals(1, list.size());
		assertEquals("22", responded.getStringExtra("sid"));
	}

	@Test
	public void reChoosingFirstCancelsTheEarlierMerchantThenVerifyEndsInTheServiceRecord() throws Exception {
		ChatMerchant first = ChatMerchant.merchant("2002");
		ChatMerchant second = ChatMerchant.merchant("2006");
		release();
		sentToMerchants("5");
		first.confirm("79", did);
		second.confirm("79", did);
		// lin2 chooses this merchant; the backend records the choice as the demand's mid, and the
		// page shows the dinged label.
		page("黄浦汽车救援中心").findViewById(R.id.popupwindowbaimapfragment_lin2).performClick();
		DemandTestSupport.waitFor("2002 chosen", () -> "2002".equals(demand(did).get("mid").getAsString()));
		DemandTestSupport.waitFor("2002 shown chosen", () -> waiting.getString(R.string.publish_demand_dinged).equals(((TextView) page("黄浦汽车救援中心")
				.findViewById(R.id.tv_waiting_vp_ding)).getText().toString()));

		page("外滩速递").findViewById(R.id.popupwindowbaimapfragment_lin2).performClick();
		// Choosing a second merchant while one is chosen asks for confirmation first; tvDFCLeft
		// accepts it.
		tapLatestDialog(R.id.tvDFCLeft); // 确定: choose again
		DemandTestSupport.waitFor("2006 chosen", () -> "2006".equals(demand(did).get("mid").getAsString()));
		JsonArray history = demand(did).getAsJsonArray("history");
		// The history holds exactly three steps in this order, so the re-choice recorded a confirm
		// for 2002 before the decide for 2006.
		assertEquals(3, history.size());
		String[] steps = { "decide 2002", "confirm 2002", "decide 2006" };
		for (int i = 0; i < 3; i++) {
			JsonObject step = history.get(i).getAsJsonObject();
			assertEquals(steps[i], step.get("action").getAsString() + " " + step.get("mid").getAsString());
		}
		// The chosen mid is also stored locally through MsgCenterManager under the demand id.
		DemandTestSupport.waitFor("stored choice", () -> "2006".equals(MsgCenterManager.getInstance().getMidDingByMsgCenterId(did)));

		// Once the chosen merchant verifies, the screen starts the service record with
		// isformWaitingbar and finishes itself.
		assertTrue(second.verify("79", did, "外滩速递已确认为您服务"));
		DemandTestSupport.waitFor("service record", () -> shadowOf(waiting).peekNextStartedActivity() != null);
		Intent record = shadowOf(waiting).getNextStartedActivity();
		assertEquals(PersonalServiceRecord.class.getName(), record.getComponent().getClassName());
		assertTrue(record.getBooleanExtra("isformWaitingbar", false));
		assertTrue(waiting.isFinishing());
		assertEquals("verified", demand(did).get("state").getAsString());
		synchronized (BackendServer.class) {
			JsonArray orders = BackendServer.state().getAsJsonArray("orders");
			// The newest order is the last in the array and must belong to this demand and its
			// merchant.
			JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
			assertEquals(did, order.get("did").getAsString());
			assertEquals("外滩速递", order.get("businessname").getAsString());
		}
	}

	@Test
	public void backKeepsTheDemandWaitingInTheBackground() throws Exception {
		release();
		waiting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// btnOK keeps the demand: it stays open on the backend, flagged background "1", and the
		// app goes to TabHome at index 1.
		tapLatestDialog(R.id.btnOK);
		DemandTestSupport.waitFor("message centre", () -> shadowOf(waiting).peekNextStartedActivity() != null);

		Intent home = shadowOf(waiting).getNextStartedActivity();
		assertEquals(TabHome.class.getName(), home.getComponent().getClassName());
		assertEquals(1, home.getIntExtra("jump_index", 0));
		assertEquals("1", demand(did).get("background").getAsString());
		assertEquals("open", demand(did).get("state").getAsString());
		assertEquals("您的轮胎救援需求后台将为您保留30分钟", ejectedTip());
	}

	@Test
	public void endingWithoutAnswersListsTheMerchantsItWasSentTo() throws Exception {
		// This merchant is online and is sent the demand but never answers.
		ChatMerchant.merchant("2002");
		release();
		sentToMerchants("5");
		waiting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tapLatestDialog(R.id.btnCancel);
		DemandTestSupport.waitFor("sent list", () -> shadowOf(waiting).peekNextStartedActivity() != null);

		Intent sent = shadowOf(waiting).getNextStartedActivity();
		assertEquals(DidiSendedList.class.getName(), sent.getComponent().getClassName());
		ArrayList<?> list = sent.getParcelableArrayListExtra("list");
		assertEquals(2, list.size()); // the online one, and the one beyond reach
		// Ending without any answers marks the backend demand ended, and the sent list is opened
		// instead of the responded one.
		assertEquals("ended", demand(did).get("state").getAsString());
	}

	@Test
	public void noneInReachAndNoAnswerWithinThirtySecondsOpensTheRecommendedList() throws Exception {
		// The location is moved away from the merchants, so none are in reach and six farther ones
		// are found instead.
		ClientApplication.setLocationBean(DemandTestSupport.place("苏州站", "苏站路", 31.3300, 120.6100, ""));
		release();
		DemandTestSupport.waitFor("the merchants farther away", () -> LHEDBOperationMethod.getInstance()
				.getRMerchantListByRid(Integer.parseInt(did)).size() == 6);
		DemandTestSupport.waitFor("the count's animation", () -> animationEnded());
		// The delay is checked as 30 seconds; its task is then run directly rather than waited
		// for.
		assertEquals(30 * 1000L, MerchantsWaitingbai.DELAY_RECOMAND_TIMEOUT);
		// the 30 s timer's task, run now
		Field task = MerchantsWaitingbai.class.getDeclaredField("timerTask");
		task.setAccessible(true);
		((TimerTask) task.get(waiting)).run();
		DemandTestSupport.waitFor("recommended list", () -> shadowOf(waiting).peekNextStartedActivity() != null);

		Intent recommended = shadowOf(waiting).getNextStartedActivity();
		assertEquals(DidiRecomandList.class.getName(), recommended.getComponent().getClassName());
		assertEquals(did, recommended.getStringExtra("demandid"));
		ArrayList<MerchantDetailBean> list = recommended.getParcelableArrayListExtra("list");
		// The recommended list carries the same six farther merchants found above.
		assertEquals(6, list.size());
	}
}
