/*
 * Robolectric tests of the screens shown after a demand has waited: the responders list, the
 * merchants it was sent to, the recommended list, and the group message screen. setUp releases a
 * demand with sid 22 through DemandTestSupport and keeps its id in did. Each list is opened with
 * the same three merchants plus that id and sid in its Intent. The lists are checked for
 * nearest-first order against farthest-first input. Choosing a responder is checked against the
 * demand record's mid and state. The group send is checked against what each ChatMerchant
 * receives.
 */
package com.mellalix.didi.client.didi;

import static com.mellalix.didi.client.didi.DemandTestSupport.demand;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.TabHome;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.RequestmentBeanMsg;
import com.mellalix.didi.client.personal.MerchantDetailBean;
import com.mellalix.didi.client.xmpp.ChatTestSupport;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubs.server.ChatMerchant;

/** The lists after waiting (responders, merchants sent to, recommended) and the group send. */
@RunWith(RobolectricTestRunner.class)
public class ResultListsTest {

	/**
	 * Id of the demand released in setUp. Each test that opens a screen passes it as demandid, and
	 * the demand record is read back by it.
	 */
	private String did;

	@Before
	public void setUp() throws Exception {
		DemandTestSupport.setUp();
		did = DemandTestSupport.release("22");
	}

	@After
	public void tearDown() throws Exception {
		DemandTestSupport.tearDown();
	}

	/** A merchant as the backend's resultdemand names it (no ratings but its stars). */
	private static MerchantDetailBean merchant(String mid, String name, String lat, String lon, String mobile) {
		MerchantDetailBean bean = new MerchantDetailBean();
		bean.setMid(mid);
		bean.setBusinessname(name);
		bean.setLatitude(lat);
		bean.setLongitude(lon);
		bean.setMobile(mobile);
		bean.setStars("4.0");
		bean.setPhoto("");
		return bean;
	}

	/** Three of the service's merchants, the farthest first. */
	private static ArrayList<MerchantDetailBean> merchants() {
		ArrayList<MerchantDetailBean> list = new ArrayList<MerchantDetailBean>();
		// The input order is 外滩速递, 新天地汽车服务, 黄浦汽车救援中心. The lists are expected to show them
		// reversed, so a list that kept the input order would fail the name checks.
		list.add(merchant("2006", "外滩速递", "31.2430", "121.5003", "13900002006"));
		list.add(merchant("208", "新天地汽车服务", "31.2235", "121.4865", "13800000208"));
		list.add(merchant("2002", "黄浦汽车救援中心", "31.2331", "121.4789", "13900002002"));
		return list;
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> list, ArrayList<MerchantDetailBean> merchants, String did) {
		// Each list gets the merchants under list, together with demandid and sid 22, the sid that
		// setUp released.
		return Robolectric.buildActivity(list, new Intent().putParcelableArrayListExtra("list", merchants)
				.putExtra("demandid", did).putExtra("sid", "22")).setup();
	}

	private static String name(ListView rows, int position) {
		// Reads the name from a row that is already laid out, so the position must be among the
		// ListView's visible children.
		return ((TextView) rows.getChildAt(position).findViewById(R.id.enddemandadaptetextView1)).getText().toString();
	}

	@Test
	public void respondersNearestFirstAndOneChosenKeepsTheDemand() throws Exception {
		RequestmentBeanMsg msg = new RequestmentBeanMsg();
		msg.setMsgid(did);
		msg.setSid(22);
		msg.setServiceName("轮胎救援");
		msg.setType(1);
		// A message-centre entry for did is registered first, so the choice can be recorded there.
		// getMidDingByMsgCenterId below expects 208.
		MsgCenterManager.getInstance().addMsgCenter(msg);
		// responders come with their ratings (/api/demand/merchantinfo)
		ArrayList<MerchantDetailBean> merchants = merchants();
		for (MerchantDetailBean bean : merchants) {
			// Ratings are set on each merchant, as the responders list receives them. The other
			// tests pass the stars alone.
			bean.setServicequality("4.5");
			bean.setIntegrityindex("4.0");
			bean.setAttitude("3.5");
		}
		ActivityController<DidiResponsedList> controller = open(DidiResponsedList.class, merchants, did);
		DidiResponsedList responded = controller.get();
		final ListView rows = (ListView) responded.findViewById(R.id.end_lin_listview);
		assertEquals("黄浦汽车救援中心", name(rows, 0));
		assertEquals("新天地汽车服务", name(rows, 1));
		assertEquals("外滩速递", name(rows, 2));

		// Row 1 is 新天地汽车服务, mid 208. The demand's mid and the row's chosen text are both polled
		// because they change after the click returns.
		rows.getChildAt(1).findViewById(R.id.linear_enddemands_ding).performClick();
		DemandTestSupport.waitFor("208 chosen", () -> "208".equals(demand(did).get("mid").getAsString()));
		DemandTestSupport.waitFor("shown chosen", () -> responded.getString(R.string.publish_demand_dinged)
				.equals(((TextView) rows.getChildAt(1).findViewById(R.id.tv_responsed_ding)).getText().toString()));
		assertEquals("208", MsgCenterManager.getInstance().getMidDingByMsgCenterId(did));

		// After a choice, leaving the screen opens TabHome at jump_index 1 and leaves the demand
		// open. Leaving without a choice, as in the next test, ends it instead.
		controller.pause().stop().destroy();
		Intent home = shadowOf(responded).getNextStartedActivity();
		assertEquals(TabHome.class.getName(), home.getComponent().getClassName());
		assertEquals(1, home.getIntExtra("jump_index", 0));
		assertEquals("open", demand(did).get("state").getAsString());
	}

	@Test
	public void leavingTheRespondersWithoutChoosingEndsTheDemand() throws Exception {
		ActivityController<DidiResponsedList> controller = open(DidiResponsedList.class, merchants(), did);
		controller.pause().stop().destroy();
		// The end of the demand and the jump to TabHome are both polled, since they follow the
		// destroy rather than completing inside it.
		DemandTestSupport.waitFor("the demand ended", () -> "ended".equals(demand(did).get("state").getAsString()));
		DemandTestSupport.waitFor("message centre", () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
		assertEquals(TabHome.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingTheRespondersShowsNoLoadingOverTheClosedScreen() throws Exception {
		ActivityController<DidiResponsedList> controller = open(DidiResponsedList.class, merchants(), did);
		controller.pause().stop().destroy();
		DemandTestSupport.waitFor("message centre", () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
		// A null latest dialog means no dialog was created at all, so a loading dialog raised by
		// the destroyed screen fails the test.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aConfigurationChangeKeepsTheDemandToChooseFrom() throws Exception {
		ActivityController<DidiResponsedList> controller = open(DidiResponsedList.class, merchants(), did);
		// recreate rebuilds the activity as on a configuration change. The new instance must still
		// hold the demand, so the choice reaches it, the demand stays open, and no activity is
		// started.
		controller.recreate();
		ListView rows = (ListView) controller.get().findViewById(R.id.end_lin_listview);
		rows.getChildAt(1).findViewById(R.id.linear_enddemands_ding).performClick();
		DemandTestSupport.waitFor("208 chosen", () -> "208".equals(demand(did).get("mid").getAsString()));
		assertEquals("open", demand(did).get("state").getAsString());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void listsShownWithoutALocationFix() throws Exception {
		// With the location bean set to null, both lists must still take all three merchants. The
		// recommended list may lay out fewer rows than it holds, so its adapter count is what gets
		// checked.
		ClientApplication.setLocationBean(null);
		ListView responders = (ListView) open(DidiResponsedList.class, merchants(), did).get().findViewById(R.id.end_lin_listview);
		ListView recommended = (ListView) open(DidiRecomandList.class, merchants(), did).get().findViewById(R.id.enddlistview);
		assertEquals(3, responders.getChildCount());
		assertTrue(recommended.getChildCount() > 0);
		assertEquals(3, recommended.getAdapter().getCount());
	}

	@Test
	public void sentAndRecommendedListsNearestFirstAndDialTheMerchant() throws Exception {
		DidiSendedList sent = open(DidiSendedList.class, merchants(), did).get();
		ListView rows = (ListView) sent.findViewById(R.id.lv_sended_list);
		assertEquals("黄浦汽车救援中心", name(rows, 0));
		// In the sent list the ding button dials: row 2 is the farthest, 外滩速递, so the Intent
		// carries 13900002006. The recommended list below uses its call button on row 1, 新天地汽车服务,
		// at 13800000208.
		rows.getChildAt(2).findViewById(R.id.linear_enddemands_ding).performClick();
		Intent dial = shadowOf(sent).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900002006", dial.getDataString());

		DidiRecomandList recommended = open(DidiRecomandList.class, merchants(), did).get();
		rows = (ListView) recommended.findViewById(R.id.enddlistview);
		assertEquals("新天地汽车服务", name(rows, 1));
		rows.getChildAt(1).findViewById(R.id.linear_enddemands_call).performClick();
		dial = shadowOf(recommended).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000208", dial.getDataString());
	}

	@Test
	public void groupSendTellsEachChosenMerchantAndKeepsTheMessages() throws Exception {
		ChatTestSupport.login();
		// ChatMerchant.merchant gives a chat endpoint for each mid, and the test can await the
		// messages each one receives.
		ChatMerchant huangpu = ChatMerchant.merchant("2002");
		ChatMerchant bund = ChatMerchant.merchant("2006");
		ArrayList<RequestmentBeanMsg.Merchant> chosen = new ArrayList<RequestmentBeanMsg.Merchant>();
		// The two chosen merchants, mids 2002 and 2006, are passed as RequestmentBeanMsg.Merchant
		// entries, not as the MerchantDetailBean used by the lists.
		for (String[] m : new String[][] { { "2002", "黄浦汽车救援中心" }, { "2006", "外滩速递" } }) {
			RequestmentBeanMsg.Merchant merchant = new RequestmentBeanMsg.Merchant();
			merchant.setMid(m[0]);
			merchant.setBusinessName(m[1]);
			merchant.setPhoto("");
			chosen.add(merchant);
		}
		DidiMsgGroupSend send = Robolectric.buildActivity(DidiMsgGroupSend.class, new Intent()
				.putParcelableArrayListExtra("list", chosen).putExtra("demandid", did)).setup().get();
		((EditText) send.findViewById(R.id.didiconsultation_text)).setText("请问多久能到？");
		// The title bar's right button sends the typed text to every merchant in the list.
		send.findViewById(CommonTitleBar.rightId).performClick();

		for (ChatMerchant merchant : new ChatMerchant[] { huangpu, bund }) {
			// Each merchant waits up to 10000 ms for one message. It must carry the body, the
			// demand id in its content type and the sender nickname 小周.
			Message message = merchant.awaitMessage(1, 10000);
			assertEquals("请问多久能到？", message.getBody());
			assertEquals(did, message.getContentType().demandId);
			assertEquals("小周", message.getInfo().nickName);
		}
		// The screen finishes once sending is done. Its progress dialog title then reads 已发送2家 for
		// the two merchants, the message centre counts one message per mid for the demand, and the
		// dialog is no longer showing.
		DemandTestSupport.waitFor("sent", () -> send.isFinishing());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("已发送2家", shadowOf(progress).getTitle().toString());
		assertEquals(1, MsgCenterManager.getInstance().getCountOfImMessages("2002", did));
		assertEquals(1, MsgCenterManager.getInstance().getCountOfImMessages("2006", did));
		assertTrue(!progress.isShowing());
	}
}
