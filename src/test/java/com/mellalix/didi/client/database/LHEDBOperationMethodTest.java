/*
 * Exercises the message-centre database singleton as user 79. A chat row for merchant 5 is added,
 * and two unread chat messages are stored and counted onto it. The messages are then marked read,
 * and the row is deleted together with its messages. A system entry of type -23 heads the list
 * both when signed in and when signed out.
 */
package com.mellalix.didi.client.database;

import static org.junit.Assert.assertEquals;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.login.LoginUserInfoBean;
import com.mellalix.didi.client.msgcenter.MsgCenterBean;
import com.mellalix.didi.client.msgcenter.XmppMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The message centre tables as the message tab uses them: a chat row with a merchant. */
@RunWith(RobolectricTestRunner.class)
public class LHEDBOperationMethodTest {

	private static XmppMsg fromMerchant(String msgid) {
		XmppMsg msg = new XmppMsg();
		msg.setMsgid(msgid);
		msg.setContent("您好，我可以接单");
		msg.setMsgtime("2026-12-16 10:00:00");
		msg.setReadstate(0);
		msg.setType(0);
		msg.setMid("5");
		msg.setRid("79");
		msg.setContentType(2);
		return msg;
	}

	@Test
	public void chatRowAddedCountedReadAndDeleted() {
		LoginUserInfoBean user = new LoginUserInfoBean();
		user.setUserid("79");
		// Sets user 79 on the application before the database is used, matching the rid of the
		// stored messages.
		ClientApplication.getApplication().setLoginInfo(user);
		LHEDBOperationMethod db = LHEDBOperationMethod.getInstance();

		MsgCenterBean row = new MsgCenterBean();
		row.setMsgCenterId("79");
		row.setMid("5");
		row.setType(2);
		row.setTitle("顺风快递");
		row.setContent("您好，我可以接单");
		row.setSendTime("2026-12-16 10:00:00");
		row.setUnReadCount("0");
		db.addMsgCenter(row);
		db.addXmppMsg(fromMerchant("m1"));
		db.addXmppMsg(fromMerchant("m2"));
		// The row was added with "0" unread, and after this call it reads "2", one for each unread
		// message from mid 5 to rid 79.
		db.updateMsgCenterXmppAndSystemMsgUnReadCount("5", "5", "79");

		List<MsgCenterBean> all = db.getAllMsgCenter();
		assertEquals(2, all.size());
		assertEquals(-23, all.get(0).getType());
		assertEquals("顺风快递", all.get(1).getTitle());
		assertEquals("2", all.get(1).getUnReadCount());
		assertEquals("2", db.getAllMsgCenterUnreadCount());

		db.updateXmppMsgsReaded("5", "79");
		assertEquals("0", db.getAllMsgCenterUnreadCount());

		// The row's database id comes from the list read earlier. After the delete only the system
		// entry remains, and no messages are left for the pair.
		db.deleteMsgCenterById(String.valueOf(all.get(1).getDb_id()), 2, false);
		assertEquals(1, db.getAllMsgCenter().size());
		assertEquals(0, db.getXmppMsgCountByMidAndRid("5", "79"));
	}

	@Test
	public void signedOutListHoldsOnlyTheSystemEntry() {
		ClientApplication.getApplication().setLoginInfo(null);
		List<MsgCenterBean> all = LHEDBOperationMethod.getInstance().getAllMsgCenter();
		assertEquals(1, all.size());
		assertEquals(-23, all.get(0).getType());
	}
}
