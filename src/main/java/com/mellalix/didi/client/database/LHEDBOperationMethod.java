package com.mellalix.didi.client.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.msgcenter.MsgCenterBean;
import com.mellalix.didi.client.msgcenter.RequestmentBeanMsg;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;
import com.mellalix.didi.client.msgcenter.XmppMsg;
import com.mellalix.didi.client.util.TimeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton built on LJFDBOperation's insert, update, delete, findInfo and findList helpers, each
 * handed the handle from database.getDatabase(); callers reach it through getInstance().
 */
public class LHEDBOperationMethod extends LJFDBOperation{

	/**
	 * The one instance getInstance() hands out, created on the first call; nothing in this class
	 * replaces it, so every caller shares the same DBManager and monitor.
	 */
	private static LHEDBOperationMethod template;
	
	/**
	 * The shared DBManager, and also the lock object that open() and the monitor synchronize on;
	 * it must stay the same object after construction or the two would no longer exclude each
	 * other.
	 */
	DBManager database;
	
	/**
	 * The monitor thread; the task's loop runs only while its own thread is still the one stored
	 * here, so storing a different thread makes the old loop exit at its next check.
	 */
	Thread monitorRorWThread = null;
	
	// 关闭数据库的时间间隔 (毫秒)
	public static final int CLOSE_DB_DELAY_TIME = 3000;
	/**
	 * Set by the monitor when the app is no longer showing, when its sleep is interrupted or when
	 * an idle close throws. It is never set back to false in this class, so once the loop has
	 * ended no more idle closes run, and a database reopened by open() stays open until close() is
	 * called directly.
	 */
	boolean done = false;
	/**
	 * Time of the latest open() in milliseconds; the monitor subtracts it from the current time,
	 * so a database last opened at t=0 is closed by the first check at or after t=3000 ms.
	 */
	long lastActive = System.currentTimeMillis();

	/**
	 * Private so instances come only from getInstance(); on a new object database is always null,
	 * so the DBManager is built from the application context and the monitor is started once per
	 * instance.
	 */
	private LHEDBOperationMethod() {
		if(database==null){
			database = new DBManager(ClientApplication.getApplication());
			startMonitorDbROrWProcess();
		}
	}

	/**
	 * Creates the instance on the first call and returns the same object on every later call.
	 */
	public static LHEDBOperationMethod getInstance() {
		if (template == null) {
			template = new LHEDBOperationMethod();
		}
		return template;
	}

	/**
	 * Opens only when DBManager reports the database closed, and refreshes lastActive on every
	 * call, so each query restarts the monitor's idle timer.
	 */
	public void open() {
		synchronized (database){
			if(!database.isOpened()){
				database.openDatabase();
			}
			lastActive = System.currentTimeMillis();
		}
	}

	/**
	 * Does not take the database lock itself; the monitor calls it while already holding that
	 * lock.
	 */
	public void close() {
		database.closeDatabase();
	}

	/**
	 * CLOSE_DB_DELAY_TIME is 3000 ms, above the 500 ms floor, so the monitor thread is always
	 * started. It is a daemon, so it does not keep the process alive. The task is given its thread
	 * before start(), so its loop condition thread == monitorRorWThread already holds on the first
	 * pass.
	 */
	private void startMonitorDbROrWProcess() {
		int keepAliveInterval = CLOSE_DB_DELAY_TIME;
		if (keepAliveInterval > 500) {
			MonitorDbROrWTask task = new MonitorDbROrWTask(keepAliveInterval);
			monitorRorWThread = new Thread(task);
			task.setThread(monitorRorWThread);
			monitorRorWThread.setDaemon(true);
			monitorRorWThread.setName("This is a monitor Thread for DB ,id="+monitorRorWThread.getId());
			monitorRorWThread.start();
		}

	}
	
	/**
	 * 定时检查数据库空闲时间，超时则关闭数据库
	 */
	private class MonitorDbROrWTask implements Runnable {

		/**
		 * Thread running this task; the loop goes on only while it equals the outer
		 * monitorRorWThread.
		 */
		private Thread thread;
		/**
		 * Both the idle threshold and the sleep between checks, in milliseconds.
		 */
		private int delay;
  
		/**
		 * Creates a new instance of MonitorDbROrWTask
		 */
		public MonitorDbROrWTask(int delay) {
			this.delay = delay;
		}

		/**
		 * Sets the thread that is running the task.
		 * 
		 * @param thread
		 *            the thread running the task.
		 */
		protected void setThread(Thread thread) {
			this.thread = thread;
		}

		/**
		 * Checks once per delay and closes when lastActive is at least delay old. With delay 3000,
		 * an open() at t=1000 and a check at t=3500 give 2500, so nothing closes; the next check
		 * at t=6500 gives 5500 and closes. Closing an already closed database is left to
		 * DBManager.
		 */
		public void run() {
			while (!done && thread == monitorRorWThread) {
				// Takes the lock open() holds, so an idle close sees the latest lastActive and
				// cannot close the database a just-opened query on another thread is using.
				synchronized(database){
					if (System.currentTimeMillis() - lastActive >= delay) {
						try {
							// A close that throws sets done and ends the loop; the block after the
							// loop still tries once more if the database is idle.
							close();
						} catch (Exception e) {
							e.printStackTrace();
							done = true;
						}
					}
				}
				// 应用不在前台时结束监听，否则等待下一次检查
				try {
					// The flag is set before the sleep, so when the app is not showing the thread
					// still waits one full delay and then leaves the loop.
					if (!ClientApplication.getApplication().isAppShowing()) {
						done = true;
					}
					Thread.sleep(delay);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
					// An interrupt ends the loop after this pass.
					done = true;
				}
			}
			// Runs however the loop ended, including after an interruption or a failed close, so
			// the database is closed when the monitor stops, unless a query opened it within the
			// last delay and may still be using it.
			synchronized(database){
				if (System.currentTimeMillis() - lastActive >= delay) {
					close();//关闭数据库
				}
			}
		}
	}

	
	
	/**
	 * 插入一条数据
	 * @param mMsgCenterBean
	 */
	public void addMsgCenter(MsgCenterBean mMsgCenterBean) {
		// A null bean is ignored without opening the database; otherwise any older copy is removed
		// first and then one row is inserted.
		if(mMsgCenterBean != null) {
			open();
			
			//首先从msgcenter中删除已有的系统消息和聊天信息数据
			if(mMsgCenterBean.getType() == -23 || mMsgCenterBean.getType() == 2) {
				String mUserid = null;
				// A missing userid (null, empty or the text "null") falls back to the logged-in
				// user, the same rule used for the userid column below, so the delete and the
				// insert target the same user.
				if(mMsgCenterBean.getUserid() == null || mMsgCenterBean.getUserid().equals("") || mMsgCenterBean.getUserid().equals("null")) {
					mUserid = ClientApplication.getApplication().getLoginInfo().getUserid();
				}else {
					mUserid = mMsgCenterBean.getUserid();
				}
				// mUserid is null only when the bean has no userid and the login's userid is null;
				// then nothing is deleted but the row is still inserted.
				if(mUserid != null) {
					if(mMsgCenterBean.getType() == -23) {
						delete("tb_msgcenter", "msgcenterid = ? and userid = ?", new String[]{mMsgCenterBean.getMsgCenterId(),mUserid}, database.getDatabase());
					}else if(mMsgCenterBean.getType() == 2) {
						delete("tb_msgcenter", "msgcenterid = ? and userid = ? and mid = ?", new String[]{mMsgCenterBean.getMsgCenterId(),mUserid,mMsgCenterBean.getMid()}, database.getDatabase());
					}
				}
				
			}
			
			ContentValues cv = new ContentValues();
			cv.put("msgcenterid", mMsgCenterBean.getMsgCenterId());
			cv.put("sendTime", mMsgCenterBean.getSendTime());
			cv.put("title", mMsgCenterBean.getTitle());
			cv.put("content", mMsgCenterBean.getContent());
			cv.put("photo", mMsgCenterBean.getPhoto());
			cv.put("type", mMsgCenterBean.getType());
			cv.put("unreadcount", mMsgCenterBean.getUnReadCount());
			cv.put("requesttypeid", mMsgCenterBean.getRequestTypeId());
			cv.put("mid_ding", mMsgCenterBean.getMidDing());
			if(mMsgCenterBean.getUserid() == null || mMsgCenterBean.getUserid().equals("") || mMsgCenterBean.getUserid().equals("null")) {
				cv.put("userid", ClientApplication.getApplication().getLoginInfo().getUserid());
			}else {
				cv.put("userid", mMsgCenterBean.getUserid());
			}
			//添加定位
			cv.put("lon", mMsgCenterBean.getLon());
			cv.put("lat", mMsgCenterBean.getLat());
			
			cv.put("mid", mMsgCenterBean.getMid());//引起聊天的商户id
			insert("tb_msgcenter", cv, database.getDatabase());
		}
	}
	/**
	 * 插入一组数据
	 * @param list
	 */
	public void addMsgCenterList(List<MsgCenterBean> list) {
		// Bulk insert without the per-type removal addMsgCenter does; a null or empty list is
		// ignored. The single ContentValues can be reused because each pass puts every column
		// again. The mid column is not written here.
		if(list != null && list.size() != 0) {
			open();
			ContentValues cv = new ContentValues();
			
			for(MsgCenterBean info : list) {
				cv.put("msgcenterid", info.getMsgCenterId());
				cv.put("sendTime", info.getSendTime());
				cv.put("title", info.getTitle());
				cv.put("content", info.getContent());
				cv.put("photo", info.getPhoto());
				cv.put("type", info.getType());
				cv.put("unreadcount", info.getUnReadCount());
				cv.put("requesttypeid", info.getRequestTypeId());
				// A mid_ding of the text "null" is stored as an empty string; a null mid_ding
				// makes equals throw, so every bean needs one.
				cv.put("mid_ding", info.getMidDing().equals("null")?"":info.getMidDing());
				// Rows always go to the current user, or to "-23" without a login, whatever the
				// bean's own userid; getMsgCenterRequestmentIdList queries that same "-23" user
				// when nobody is logged in.
				cv.put("userid", ClientApplication.getApplication().getLoginInfo() == null ? "-23" : ClientApplication.getApplication().getLoginInfo().getUserid() );
				//添加定位
				cv.put("lon", info.getLon());
				cv.put("lat", info.getLat());
				insert("tb_msgcenter", cv, database.getDatabase());
			}
		}
		
	}
	/**
	 * 通过消息id 修改置顶状态
	 * @param msgcenterid
	 * @param mid_ding
	 * @return
	 */
	public boolean updateMsgCenterMidDingBymsgCenterId(String msgcenterid,String mid_ding) {
		// Sets mid_ding on every row with this msgcenterid, of any type and any user; the boolean
		// is what the base class's update reports.
		open();
		ContentValues cv = new ContentValues();
		cv.put("mid_ding", mid_ding);
		return update("tb_msgcenter", cv, "msgcenterid = ?", new String[]{msgcenterid}, database.getDatabase());
	}
	/**
	 * 根据msgcenterid获取需求消息的mid_ding
	 * @param msgcenterid
	 */
	public String getMidDingByDId(String msgcenterid) {
		// Returns null for a null or empty id or when no type 1 row matches; deleteMsgCenterById
		// uses the result to decide which merchant's chat survives a requirement delete.
		String midDing = null;
		if(msgcenterid != null && !msgcenterid.equals("")) {
			open();
			// The column is written msgCenterId here and msgcenterid elsewhere; SQLite matches
			// column names without regard to case.
			Cursor returnCursor = findInfo("tb_msgcenter", null, "msgCenterId = ? and type = 1", new String[]{msgcenterid}, null, null, null, null,false,database.getDatabase());
			if(returnCursor.getCount() > 0) {
				midDing = returnCursor.getString(returnCursor.getColumnIndexOrThrow("mid_ding"));
			}
			returnCursor.close();
		}
		return midDing;
	}
	/**
	 * 通过db_id获取消息中心数据
	 * @param db_id
	 */
	public MsgCenterBean getMsgCenterById(String db_id) {
		// Looks the row up by its _id column given as text, and returns null for a null or empty
		// id or when nothing matches. lon and lat are not read back here.
		MsgCenterBean mMerchant = null;
		if(db_id != null && !db_id.equals("")) {
			open();
			Cursor returnCursor = findInfo("tb_msgcenter", null, "_id = ?", new String[]{db_id}, null, null, null, null,false,database.getDatabase());
			if(returnCursor.getCount() > 0) {
				mMerchant = new MsgCenterBean();
				mMerchant.setDb_id(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("_id")));
				mMerchant.setMsgCenterId(returnCursor.getString(returnCursor.getColumnIndexOrThrow("msgcenterid")));
				mMerchant.setSendTime(returnCursor.getString(returnCursor.getColumnIndexOrThrow("sendtime")));
				mMerchant.setTitle(returnCursor.getString(returnCursor.getColumnIndexOrThrow("title")));
				mMerchant.setContent(returnCursor.getString(returnCursor.getColumnIndexOrThrow("content")));
				mMerchant.setPhoto(returnCursor.getString(returnCursor.getColumnIndexOrThrow("photo")));
				mMerchant.setType(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("type")));
				mMerchant.setUnReadCount(returnCursor.getString(returnCursor.getColumnIndexOrThrow("unreadcount")));
				mMerchant.setRequestTypeId(returnCursor.getString(returnCursor.getColumnIndexOrThrow("requesttypeid")));
				mMerchant.setUserid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("userid")));
				mMerchant.setMidDing(returnCursor.getString(returnCursor.getColumnIndexOrThrow("mid_ding")));
				mMerchant.setMid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("mid")));//商户id
			}
			returnCursor.close();
		}
		return mMerchant;
	}
	
	
	/**
	 * 获取所有需求消息的 msgCenterid
	 * @return
	 */
	public List<String> getMsgCenterRequestmentIdList(){
		// Collects the msgcenterid of each type 1 row for the current user, or for the user "-23"
		// without a login; the list is empty when there are none.
		open();
		List<String> list = new ArrayList<String>();
		Cursor returnCursor = findList("tb_msgcenter", null, "type = ? and userid = ?", new String []{String.valueOf(1), (ClientApplication.getApplication().getLoginInfo() == null ? "-23" : ClientApplication.getApplication().getLoginInfo().getUserid())}, null, null, null, database.getDatabase());
		if(returnCursor.getCount() > 0) {
			list = new ArrayList<String>();
			while (returnCursor.moveToNext()) {
				list.add(returnCursor.getString(returnCursor.getColumnIndexOrThrow("msgcenterid")));
			}
		}
		returnCursor.close();
		return list;
	}
	
	/**
	 * 获取所有消息中心内容
	 * @return 
	 */
	public List<MsgCenterBean> getAllMsgCenter(){
		// Without a login only the system placeholder is returned, with the user "-23" that
		// addMsgCenterList uses in that state.
		open();
		List<MsgCenterBean> list = new ArrayList<MsgCenterBean>();
		MsgCenterBean systemMsgCenter = null;
		if(ClientApplication.getApplication().getLoginInfo() != null) {
			Cursor returnCursor = findList("tb_msgcenter", null, "userid = ?", new String[]{String.valueOf(ClientApplication.getApplication().getLoginInfo().getUserid())}, null, null, "sendtime desc", database.getDatabase());
			while (returnCursor.moveToNext()) {
				MsgCenterBean msgCenter = null;
				// The system entry (type -23) is kept out of the list. If several rows carry it,
				// each one overwrites the last, so with sendtime desc the oldest of them is the
				// one returned.
				if(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("type")) != -23) {
					msgCenter = new MsgCenterBean();
					msgCenter.setDb_id(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("_id")));
					msgCenter.setMsgCenterId(returnCursor.getString(returnCursor.getColumnIndexOrThrow("msgcenterid")));
					msgCenter.setSendTime(returnCursor.getString(returnCursor.getColumnIndexOrThrow("sendtime")));
					msgCenter.setTitle(returnCursor.getString(returnCursor.getColumnIndexOrThrow("title")));
					msgCenter.setContent(returnCursor.getString(returnCursor.getColumnIndexOrThrow("content")));
					msgCenter.setPhoto(returnCursor.getString(returnCursor.getColumnIndexOrThrow("photo")));
					msgCenter.setType(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("type")));
					msgCenter.setUnReadCount(returnCursor.getString(returnCursor.getColumnIndexOrThrow("unreadcount")));
					msgCenter.setRequestTypeId(returnCursor.getString(returnCursor.getColumnIndexOrThrow("requesttypeid")));
					msgCenter.setUserid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("userid")));
					msgCenter.setMidDing(returnCursor.getString(returnCursor.getColumnIndexOrThrow("mid_ding")));
					//添加定位
					msgCenter.setLon(returnCursor.getString(returnCursor.getColumnIndexOrThrow("lon")));
					msgCenter.setLat(returnCursor.getString(returnCursor.getColumnIndexOrThrow("lat")));
					msgCenter.setMid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("mid")));
				}else {
					systemMsgCenter = new MsgCenterBean();
					systemMsgCenter.setDb_id(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("_id")));
					systemMsgCenter.setMsgCenterId(returnCursor.getString(returnCursor.getColumnIndexOrThrow("msgcenterid")));
					systemMsgCenter.setSendTime(returnCursor.getString(returnCursor.getColumnIndexOrThrow("sendtime")));
					systemMsgCenter.setTitle(returnCursor.getString(returnCursor.getColumnIndexOrThrow("title")));
					systemMsgCenter.setContent(returnCursor.getString(returnCursor.getColumnIndexOrThrow("content")));
					systemMsgCenter.setPhoto(returnCursor.getString(returnCursor.getColumnIndexOrThrow("photo")));
					systemMsgCenter.setType(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("type")));
					systemMsgCenter.setUnReadCount(returnCursor.getString(returnCursor.getColumnIndexOrThrow("unreadcount")));
					systemMsgCenter.setUserid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("userid")));
					systemMsgCenter.setRequestTypeId(returnCursor.getString(returnCursor.getColumnIndexOrThrow("requesttypeid")));
				}
				if(msgCenter != null) {
					list.add(msgCenter);
				}
			}
			returnCursor.close();
		}
		
		// When the user has no stored system entry, a placeholder is built with msgcenterid "-23",
		// unread "0" and no send time, so the list always begins with a system entry.
		if(systemMsgCenter == null) {
			systemMsgCenter =  new MsgCenterBean();
			systemMsgCenter.setTitle("系统消息");
			systemMsgCenter.setContent("暂无系统消息");
			systemMsgCenter.setSendTime(null);
			systemMsgCenter.setType(-23);
			systemMsgCenter.setMsgCenterId(String.valueOf(-23));
			systemMsgCenter.setUnReadCount("0");
			systemMsgCenter.setPhoto("");
			systemMsgCenter.setUserid(ClientApplication.getApplication().getLoginInfo() == null ? "-23" : ClientApplication.getApplication().getLoginInfo().getUserid());
		}
		// 把list按照时间排序
		Collections.sort(list,new MsgCenterBean.UserComparatorImpl());
		// The system entry is inserted after sorting, so the comparator never moves it from index
		// 0.
		list.add(0, systemMsgCenter);
		return list;
	 }
	
	/**
	 * 获取消息中心所有未读消息数量
	 * @return 
	 */
	public String getAllMsgCenterUnreadCount() {
		// Needs a login, because the user id is read without a null check.
		open();
		int unreadCount = 0;
		Cursor returnCursor = findList("tb_msgcenter", null, "userid = ?", new String[]{String.valueOf(ClientApplication.getApplication().getLoginInfo().getUserid())}, null, null, null, database.getDatabase());
		if(returnCursor.getCount() > 0) {
			while (returnCursor.moveToNext()) {
				// Sums each row's unreadcount text, with null counted as 0: rows "2", null and "5"
				// give "7". The system row is included, so system unread counts are part of the
				// total. A non-numeric value makes Integer.valueOf throw NumberFormatException.
				unreadCount += Integer.valueOf((returnCursor.getString(returnCursor.getColumnIndexOrThrow("unreadcount")) == null?"0":returnCursor.getString(returnCursor.getColumnIndexOrThrow("unreadcount"))));
			}
		}
		returnCursor.close();
		return String.valueOf(unreadCount);
	}
	
	/**
	 * 更新消息中心某条数据
	 * @param mMsgCenterBean
	 */
	public void updateMsgCenter(MsgCenterBean mMsgCenterBean) {
		open();
		ContentValues cv = new ContentValues();
		cv.put("sendtime", mMsgCenterBean.getSendTime());
		// The stored title is kept when the bean's title is null or equals the logged-in user's
		// nickname or username, so a bean carrying the user's own name does not overwrite it. A
		// login is required here.
		if(mMsgCenterBean.getTitle() != null && !(mMsgCenterBean.getTitle().equals(ClientApplication.getApplication().getLoginInfo().getNickname()) || mMsgCenterBean.getTitle().equals(ClientApplication.getApplication().getLoginInfo().getUsername()))) {
			cv.put("title", mMsgCenterBean.getTitle());
		}
		// content and photo are left unchanged when the bean has none.
		if(mMsgCenterBean.getContent() != null) {
			cv.put("content", mMsgCenterBean.getContent());
		}
		if(mMsgCenterBean.getPhoto() != null) {
			cv.put("photo", mMsgCenterBean.getPhoto());	
		}
		
		// type is written and also matched in the where clause, so this never changes a row's
		// type; sendtime and unreadcount are always overwritten, even with null.
		cv.put("type", mMsgCenterBean.getType());
		cv.put("unreadcount", mMsgCenterBean.getUnReadCount());
		update("tb_msgcenter", cv, "type = ? and msgcenterid = ?", new String[]{String.valueOf(mMsgCenterBean.getType()),mMsgCenterBean.getMsgCenterId()}, database.getDatabase());
	}
	
	/**
	 * Rewrites the content of the type 1 entry for requirement rid as a reply-count sentence; for
	 * replyCount "3" it becomes 已有3家商户响应. Callers pass the size of getRMerchantReplyListByRid,
	 * which counts only merchants with status 2, 3 or 4.
	 */
	public void updateMsgCenterRContent(String rid,String replyCount) {
		open();
		ContentValues cv = new ContentValues();
		cv.put("content", "已有" + replyCount + "家商户响应");
		update("tb_msgcenter", cv, " msgcenterid = ? and type = ?", new String[]{rid,String.valueOf(1)}, database.getDatabase());
	}
	
	/**
	 * 更新商户聊天和系统消息的未读数统一方法
	 * @param msgcenterid
	 */
	public boolean updateMsgCenterXmppAndSystemMsgUnReadCount(String msgcenterid,String mid,String rid) {
		// Recomputes the stored unread count from the source table instead of adjusting it, so
		// repeated calls give the same result. msgcenterid must not be null, because equals is
		// called on it.
		open();
		ContentValues cv = new ContentValues();
		boolean isUpdateSuccess = false;
		// The text "-23" selects the system entry, refreshed from the current user's unread
		// system-message count. Any other value takes the chat branch, which matches the row by
		// msgcenterid = rid and by mid; callers in this class pass mid as the first argument, so
		// there it only picks the branch.
		if(msgcenterid.equals(String.valueOf(-23))) {
			cv.put("unreadcount", getSystemMsgUnReadCount(ClientApplication.getApplication().getLoginInfo().getUserid()));
			isUpdateSuccess = update("tb_msgcenter", cv, "msgcenterid = ? and userid = ?", new String[]{msgcenterid, String.valueOf(ClientApplication.getApplication().getLoginInfo().getUserid())}, database.getDatabase());
		}else {
			cv.put("unreadcount", getXmppMsgUnReadCount(mid,rid));
			isUpdateSuccess = update("tb_msgcenter", cv, "msgcenterid = ? and mid = ?", new String[]{rid,mid}, database.getDatabase());
		}
		return isUpdateSuccess;
	}
	
	/**
	 * 通过db_id删除消息中心数据
	 * @param db_id
	 * @return 
	 */
	public synchronized boolean deleteMsgCenterById(String db_id,int msgType,boolean isKeepMidDing) {
		// Synchronized on this instance, unlike the other methods. For msgType 1 the db_id
		// argument is the requirement's msgcenterid; for every other type it is the row's _id.
		open();
		boolean isDeleteSuccess = false;
		MsgCenterBean mMsgCenterBean = null;
		String midDing = null;
		// mid_ding is read before the delete because the row that holds it is about to go. With
		// isKeepMidDing false it stays null, and the chats of the requirement's replying merchants
		// are deleted with them.
		if(msgType == 1) {
			if(isKeepMidDing) {
				midDing = getMidDingByDId(db_id);	
			}
			isDeleteSuccess = delete("tb_msgcenter", "msgcenterid = ? and type = ?", new String[]{db_id,String.valueOf(1)}, database.getDatabase());
		}else {
			// The bean is read before deleting by _id so that its mid and msgcenterid are still
			// available afterwards for removing that merchant's chat.
			mMsgCenterBean = getMsgCenterById(db_id);
			isDeleteSuccess = delete("tb_msgcenter", "_id = ?", new String[]{db_id}, database.getDatabase());
		}
		
		// Cascades only when the base delete reported success. Example: deleting type 1 entry "42"
		// with mid_ding "7" deletes requirement 42 and its replying merchants, while merchant 7's
		// chat is kept as a new type 2 entry. Other types remove the chat messages of their mid
		// under their msgcenterid.
		if(isDeleteSuccess && msgType == 1) {
			deleteRequestmentById(db_id,midDing);
		}else if(isDeleteSuccess && mMsgCenterBean != null){
			deleteAllXmppMsgByMidAndRid(mMsgCenterBean.getMid(), mMsgCenterBean.getMsgCenterId());//需要删除关于商户聊天的所有数据	
		}
		return isDeleteSuccess;
	}
	
	/**
	 * 删除当前用户所有需求消息
	 * @return 
	 */
	public boolean deleteRequestmentMsgCenter() {
		// Removes only the current user's message-center rows of type 1; the requirement details,
		// merchants and chats stay in their own tables.
		open();
		return delete("tb_msgcenter", "type=1 and userid = ?", new String[]{String.valueOf(ClientApplication.getApplication().getLoginInfo().getUserid())}, database.getDatabase());
	}
	
	public boolean deleteAllMsgCenter() {
		open();
		boolean boo = false;
		// Deletes every message-center row of the current user, one row at a time by _id. The
		// method returns false when the user has no rows, and in that case nothing is deleted.
		Cursor returnCursor = findList("tb_msgcenter", null, "userid = ?", new String[]{String.valueOf(ClientApplication.getApplication().getLoginInfo().getUserid())}, null, null, "sendtime desc", database.getDatabase());
		while(returnCursor.moveToNext()) {
			// boo holds only the last delete's result, so a failure on an earlier row is not
			// reported.
			boo = delete("tb_msgcenter", "_id = ?", new String[]{String.valueOf(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("_id")))}, database.getDatabase());
		}
		returnCursor.close();
		return boo;
	}
	/**
	 * 添加一条需求信息
	 * @param mRequestmentBeanMsg
	 */
	public void addRequirementDetail(RequestmentBeanMsg mRequestmentBeanMsg) {
		// A requirement is stored once: if a row with the same msgid already exists, the call does
		// nothing, so a second add with that msgid is ignored.
		if(mRequestmentBeanMsg != null && getRequestmentDetailById(mRequestmentBeanMsg.getMsgid()) == null) {
			open();
			ContentValues cv = new ContentValues();
			
			cv.put("msgid", mRequestmentBeanMsg.getMsgid());
			cv.put("msgtime", mRequestmentBeanMsg.getMsgtime());
			cv.put("type", mRequestmentBeanMsg.getType());
			cv.put("status", mRequestmentBeanMsg.getStatus());
			cv.put("sid", mRequestmentBeanMsg.getSid());
			cv.put("userid", mRequestmentBeanMsg.getUserid());
			cv.put("brandid", mRequestmentBeanMsg.getBrandid());
			cv.put("modelid", mRequestmentBeanMsg.getModelid());
			cv.put("detailid", mRequestmentBeanMsg.getDetailid());
			cv.put("mileage", mRequestmentBeanMsg.getMileage());
			cv.put("city", mRequestmentBeanMsg.getCity());
			cv.put("location", mRequestmentBeanMsg.getLocation());
			cv.put("longitude", mRequestmentBeanMsg.getLongitude());
			cv.put("latitude", mRequestmentBeanMsg.getLatitude());
			cv.put("demandtime", mRequestmentBeanMsg.getDemandtime());
			cv.put("endcity", mRequestmentBeanMsg.getEndcity());
			cv.put("endlocation", mRequestmentBeanMsg.getEndlocation());
			cv.put("endlongitude", mRequestmentBeanMsg.getEndlongitude());
			cv.put("endlatitude", mRequestmentBeanMsg.getEndlatitude());
			cv.put("endtime", mRequestmentBeanMsg.getEndtime());
			cv.put("ishandling", mRequestmentBeanMsg.getIshandling());
			cv.put("istodoor", mRequestmentBeanMsg.getIstodoor());
			cv.put("isdriver", mRequestmentBeanMsg.getIsdriver());
			cv.put("cartype", mRequestmentBeanMsg.getCartype());
			cv.put("budget", mRequestmentBeanMsg.getBudget());
			StringBuilder sb = null;
			// Images are stored as one comma-joined text: ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg",
			// and a null or empty list stores null. getRequestmentDetailById splits on commas, so
			// image entries must not contain commas to read back unchanged.
			if(mRequestmentBeanMsg.getImageList() != null && mRequestmentBeanMsg.getImageList().size() > 0){
				sb = new StringBuilder();
				for(int i=0;i<mRequestmentBeanMsg.getImageList().size();i++){
					sb.append(mRequestmentBeanMsg.getImageList().get(i));
					if(i != mRequestmentBeanMsg.getImageList().size()-1){
						sb.append(",");
					}
				}
			}
			cv.put("image", sb==null?null:sb.toString());
			cv.put("category", mRequestmentBeanMsg.getCategory());
			cv.put("remark", mRequestmentBeanMsg.getRemark());
			cv.put("voice", mRequestmentBeanMsg.getVoice());
			cv.put("payment", mRequestmentBeanMsg.getPayment());
			cv.put("pass", mRequestmentBeanMsg.getPass());
			cv.put("truck", mRequestmentBeanMsg.getTruck());
			cv.put("insure", mRequestmentBeanMsg.getInsure());
			cv.put("belong", mRequestmentBeanMsg.getBelong());
			cv.put("times", mRequestmentBeanMsg.getTimes());
			cv.put("label", mRequestmentBeanMsg.getLabel());
			cv.put("ispush", mRequestmentBeanMsg.getIspush());
			cv.put("brandname", mRequestmentBeanMsg.getBrandname());
			cv.put("modelname", mRequestmentBeanMsg.getModelname());
			cv.put("detailname", mRequestmentBeanMsg.getDetailname());
			cv.put("servicename", mRequestmentBeanMsg.getServiceName());
			insert("tb_requestment", cv, database.getDatabase());
		}
	}
	/**
	 * 查询一条需求详情
	 * @param msgid
	 * @return
	 */
	public RequestmentBeanMsg getRequestmentDetailById(String msgid) {
		open();
		// String.valueOf turns a null msgid into the text "null", so that case searches for the
		// literal text rather than failing.
		Cursor returnCursor = findInfo("tb_requestment", null, "msgid = ?", new String[]{String.valueOf(msgid)}, null, null, null, null, false, database.getDatabase());
		RequestmentBeanMsg mRequestmentBeanMsg = null;
		if(returnCursor.getCount() > 0) {
			mRequestmentBeanMsg = new RequestmentBeanMsg();
			mRequestmentBeanMsg.setMsgid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("msgid")));//消息id
			mRequestmentBeanMsg.setMsgtime(returnCursor.getString(returnCursor.getColumnIndexOrThrow("msgtime")));//消息时间
			mRequestmentBeanMsg.setType(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("type")));
			mRequestmentBeanMsg.setStatus(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("status")));//需求状态
			mRequestmentBeanMsg.setSid(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("sid")));
			mRequestmentBeanMsg.setUserid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("userid")));//用户id
			mRequestmentBeanMsg.setBrandid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("brandid")));//品牌id
			mRequestmentBeanMsg.setModelid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelid")));//型号id
			mRequestmentBeanMsg.setDetailid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("detailid")));
			mRequestmentBeanMsg.setMileage(returnCursor.getString(returnCursor.getColumnIndexOrThrow("mileage")));
			mRequestmentBeanMsg.setCity(returnCursor.getString(returnCursor.getColumnIndexOrThrow("city")));
			mRequestmentBeanMsg.setLocation(returnCursor.getString(returnCursor.getColumnIndexOrThrow("location")));
			mRequestmentBeanMsg.setLongitude(returnCursor.getString(returnCursor.getColumnIndexOrThrow("longitude")));
			mRequestmentBeanMsg.setLatitude(returnCursor.getString(returnCursor.getColumnIndexOrThrow("latitude")));
			mRequestmentBeanMsg.setDemandtime(returnCursor.getString(returnCursor.getColumnIndexOrThrow("demandtime")));
			mRequestmentBeanMsg.setEndcity(returnCursor.getString(returnCursor.getColumnIndexOrThrow("endcity")));
			mRequestmentBeanMsg.setEndlocation(returnCursor.getString(returnCursor.getColumnIndexOrThrow("endlocation")));
			mRequestmentBeanMsg.setEndlongitude(returnCursor.getString(returnCursor.getColumnIndexOrThrow("endlongitude")));
			mRequestmentBeanMsg.setEndlatitude(returnCursor.getString(returnCursor.getColumnIndexOrThrow("endlatitude")));
			mRequestmentBeanMsg.setEndtime(returnCursor.getString(returnCursor.getColumnIndexOrThrow("endtime")));
			mRequestmentBeanMsg.setIshandling(returnCursor.getString(returnCursor.getColumnIndexOrThrow("ishandling")));
			mRequestmentBeanMsg.setIstodoor(returnCursor.getString(returnCursor.getColumnIndexOrThrow("istodoor")));
			mRequestmentBeanMsg.setIsdriver(returnCursor.getString(returnCursor.getColumnIndexOrThrow("isdriver")));
			mRequestmentBeanMsg.setCartype(returnCursor.getString(returnCursor.getColumnIndexOrThrow("cartype")));
			mRequestmentBeanMsg.setBudget(returnCursor.getString(returnCursor.getColumnIndexOrThrow("budget")));
			String images = returnCursor.getString(returnCursor.getColumnIndexOrThrow("image"));
			List<String> listImage = new ArrayList<String>();
			// A null column gives an empty list, not null, so callers can iterate getImageList()
			// directly.
			if(images != null){
				String arrayImage[] = images.split(",");
				for(int i=0; i<arrayImage.length;i++){
					listImage.add(arrayImage[i]);
			    }
			}
			mRequestmentBeanMsg.setImageList(listImage);
			mRequestmentBeanMsg.setCategory(returnCursor.getString(returnCursor.getColumnIndexOrThrow("category")));
			mRequestmentBeanMsg.setRemark(returnCursor.getString(returnCursor.getColumnIndexOrThrow("remark")));
			mRequestmentBeanMsg.setVoice(returnCursor.getString(returnCursor.getColumnIndexOrThrow("voice")));
			mRequestmentBeanMsg.setPayment(returnCursor.getString(returnCursor.getColumnIndexOrThrow("payment")));
			mRequestmentBeanMsg.setPass(returnCursor.getString(returnCursor.getColumnIndexOrThrow("pass")));
			mRequestmentBeanMsg.setTruck(returnCursor.getString(returnCursor.getColumnIndexOrThrow("truck")));
			mRequestmentBeanMsg.setInsure(returnCursor.getString(returnCursor.getColumnIndexOrThrow("insure")));
			mRequestmentBeanMsg.setBelong(returnCursor.getString(returnCursor.getColumnIndexOrThrow("belong")));
			mRequestmentBeanMsg.setTimes(returnCursor.getString(returnCursor.getColumnIndexOrThrow("times")));
			mRequestmentBeanMsg.setLabel(returnCursor.getString(returnCursor.getColumnIndexOrThrow("label")));
			mRequestmentBeanMsg.setIspush(returnCursor.getString(returnCursor.getColumnIndexOrThrow("ispush")));
			mRequestmentBeanMsg.setBrandname(returnCursor.getString(returnCursor.getColumnIndexOrThrow("brandname")));
			mRequestmentBeanMsg.setModelname(returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelname")));
			mRequestmentBeanMsg.setDetailname(returnCursor.getString(returnCursor.getColumnIndexOrThrow("detailname")));
			mRequestmentBeanMsg.setServiceName(returnCursor.getString(returnCursor.getColumnIndexOrThrow("servicename")));
		}
		returnCursor.close();
		return mRequestmentBeanMsg;
	}
	
	/**
	 *更新需求状态
	 **/
	public boolean updateRequestmentStatus(String msgid,int status) {
		// Changes only the status of the requirement with this msgid; the message-center entry is
		// not touched.
		open();
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		return update("tb_requestment", cv, "msgid = ?", new String[]{msgid}, database.getDatabase());
	}
	
	/**
	 * 删除需求详情和相应的商户数据
	 * @param msgid
	 * @return 
	 */
	public boolean deleteRequestmentById(String msgid,String midDing) { 
		open();
		boolean isDeleteSuccess = delete("tb_requestment", "msgid = ?", new String[]{String.valueOf(msgid)}, database.getDatabase());
		// Merchants are looked up after the requirement row is gone; they live in
		// tb_requestment_merchant_item, so that delete does not affect this query. msgid must be
		// numeric or Integer.valueOf throws NumberFormatException. Only merchants the reply query
		// returns, those with status 2, 3 or 4, are visited, and each is deleted with its chat
		// unless its mid equals midDing.
		List<RequestmentBeanMsg.Merchant> merchantList = getRMerchantReplyListByRid(Integer.valueOf(msgid));
		if(merchantList != null && merchantList.size() > 0) {
			for(RequestmentBeanMsg.Merchant info : merchantList) {
				deleteMerchantByMidAndRid(Integer.valueOf(info.getMid()), Integer.valueOf(msgid),midDing);
			}
		}
		return isDeleteSuccess;
	}
	
	/**
	 * 添加一个商家信息
	 * @param mMerchant
	 */
	public void addRMerchantItem(RequestmentBeanMsg.Merchant mMerchant) {
		if(mMerchant != null) {
			open();
			ContentValues cv = new ContentValues();
			
			// mid and rid are stored as integers, so both must be numeric strings or
			// Integer.valueOf throws.
			cv.put("mid", Integer.valueOf(mMerchant.getMid()));
			cv.put("status", mMerchant.getStatus());
			cv.put("createdate", mMerchant.getCreateDate());
			cv.put("businessname", mMerchant.getBusinessName());
			cv.put("photo", mMerchant.getPhoto());
			cv.put("longitude", mMerchant.getLongitude());
			cv.put("latitude", mMerchant.getLatitude());
			cv.put("address", mMerchant.getAddress());
			cv.put("rid", Integer.valueOf(mMerchant.getrId()));
			cv.put("mobile", mMerchant.getMobile());
			cv.put("stars", mMerchant.getStars());
			cv.put("servicequality", mMerchant.getServicequality());
			cv.put("integrityindex", mMerchant.getIntegrityindex());
			cv.put("attitude", mMerchant.getAttitude());
			cv.put("auth", mMerchant.getAuth());
			cv.put("isenterprise", mMerchant.getIsenterprise());
			insert("tb_requestment_merchant_item", cv, database.getDatabase());
			// After the insert the reply count is recounted from the table rather than
			// incremented, and written into the requirement's message-center content; the new
			// merchant counts only if its status is 2, 3 or 4.
			List<RequestmentBeanMsg.Merchant> list = getRMerchantReplyListByRid(Integer.valueOf(mMerchant.getrId()));
			updateMsgCenterRContent(mMerchant.getrId(), String.valueOf(list.size()));
		}
	}
	
	/**
	 * 更新商户数据
	 * @param mMerchant
	 * @return 
	 */
	public boolean updateMerchantData(RequestmentBeanMsg.Merchant mMerchant) {
		// Touches only the rating and authentication columns of the row matched on mid and rid.
		open();
		ContentValues cv = new ContentValues();
		cv.put("servicequality", mMerchant.getServicequality());
		cv.put("integrityindex", mMerchant.getIntegrityindex());
		cv.put("attitude", mMerchant.getAttitude());
		cv.put("auth", mMerchant.getAuth());
		cv.put("isenterprise", mMerchant.getIsenterprise());
		return update("tb_requestment_merchant_item", cv, "mid = ? and rid = ?", new String[]{String.valueOf(mMerchant.getMid()), String.valueOf(mMerchant.getrId())}, database.getDatabase());
	}
	
	
	/**
	 * 更新商户状态
	 * @param mid
	 * @param rid
	 * @param status
	 * @return
	 */
	public boolean updateMerchantStatus(int mid,int rid,int status) {
		open();
		ContentValues cv = new ContentValues();
		// A status of 0 or less leaves the stored status unchanged and only refreshes createdate
		// to now.
		if(status > 0) {
			cv.put("status",status);
		}
		cv.put("createdate", TimeHelper.getStringTime());
		// The where clause is built from the two int parameters, with no arguments array.
		boolean isUpdateSuccess = update("tb_requestment_merchant_item", cv, "mid="+mid+" and rid="+rid, null, database.getDatabase());
		// The reply-count text is rewritten only when a status was set, because a date-only change
		// cannot change which merchants are counted.
		if(isUpdateSuccess && status > 0) {//判断是否需要更新消息列表
			List<RequestmentBeanMsg.Merchant> list = getRMerchantReplyListByRid(rid);
			updateMsgCenterRContent(String.valueOf(rid), String.valueOf(list.size()));
		}
		return isUpdateSuccess;
	}
	
	/**
	 * Lists every merchant id stored for rid, whatever its status, as text; the list is empty when
	 * there are none.
	 */
	public List<String> getRMerchantIdByRid(int rid) {
		open();
		List<String> midList = new ArrayList<String>();
		Cursor returnCursor = findList("tb_requestment_merchant_item", null, "rid = ?", new String []{String.valueOf(rid)}, null, null, null, database.getDatabase());
		if(returnCursor.getCount() > 0) {
			while (returnCursor.moveToNext()) {
				midList.add(String.valueOf(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("mid"))));
			} 
		}
		returnCursor.close();
		return midList;
	}
	
	/**
	 * 添加一个或多个商家信息
	 * @param list
	 */
	public void addMerchantList(List<RequestmentBeanMsg.Merchant> list) {
		if(list != null && list.size() != 0) {
			open();
			// The stored merchants of the first element's rid are deleted first, so the list
			// replaces that requirement's merchants; all elements are expected to share that rid.
			deleteMerchantById(Integer.valueOf(list.get(0).getrId()));
			
			// One ContentValues is reused; every column is put again before each insert, so no
			// value carries over from the previous merchant.
			ContentValues cv = new ContentValues();
			
			List<String> midList = new ArrayList<String>();
			
			for(RequestmentBeanMsg.Merchant info : list) {
				boolean isHasMid = false;
				// Within one call each mid is inserted once: for mids "5", "5", "7" only the first
				// 5 and the 7 are written. Null, empty or "null" mids are skipped.
				for(String midTemp : midList) {
					if(midTemp.equals(info.getMid())) {
						isHasMid = true;
						break;
					}
				}
				if(info.getMid() != null && !info.getMid().equals("null") && !info.getMid().equals("") && !isHasMid) {
					cv.put("mid", Integer.valueOf(info.getMid()));
					cv.put("status", info.getStatus());
					// A missing createdate (null, empty or "null") is set to the current time from
					// TimeHelper.
					if(info.getCreateDate() == null || info.getCreateDate().equals("") || info.getCreateDate().equals("null")) {
						cv.put("createdate", TimeHelper.getStringTime());
					}else {
						cv.put("createdate", info.getCreateDate());
					}
					cv.put("businessname", info.getBusinessName());
					cv.put("photo", info.getPhoto());
					cv.put("longitude", info.getLongitude());
					cv.put("latitude", info.getLatitude());
					cv.put("address", info.getAddress());
					cv.put("rid", Integer.valueOf(info.getrId()));
					cv.put("mobile", info.getMobile());
					cv.put("stars", info.getStars());
					cv.put("servicequality", info.getServicequality());
					cv.put("integrityindex", info.getIntegrityindex());
					cv.put("attitude", info.getAttitude());
					cv.put("auth", info.getAuth());
					cv.put("isenterprise", info.getIsenterprise());
					
					midList.add(info.getMid());
					insert("tb_requestment_merchant_item", cv, database.getDatabase());
				}
			}
			
		}
	}
	
	
	/**
	 * 通过mid查询一个商户信息
	 * @param mid
	 * @return
	 */
	public RequestmentBeanMsg.Merchant getMerchantByMid(String mid) {
		open();
		// Matches on mid alone, across all requirements.
		Cursor returnCursor = findInfo("tb_requestment_merchant_item", null, "mid = ?", new String[]{String.valueOf(mid)}, null, null, null, null,false,database.getDatabase());
		RequestmentBeanMsg.Merchant mMerchant = null;
		if(returnCursor.getCount() > 0) {
			mMerchant = new RequestmentBeanMsg.Merchant();
			mMerchant.setDb_id(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("_id")));
			mMerchant.setMid(String.valueOf(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("mid"))));
			mMerchant.setStatus(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("status")));
			mMerchant.setCreateDate(returnCursor.getString(returnCursor.getColumnIndexOrThrow("createdate")));
			mMerchant.setBusinessName(returnCursor.getString(returnCursor.getColumnIndexOrThrow("businessname")));
			mMerchant.setPhoto(returnCursor.getString(returnCursor.getColumnIndexOrThrow("photo")));
			mMerchant.setLongitude(returnCursor.getString(returnCursor.getColumnIndexOrThrow("longitude")));
			mMerchant.setLatitude(returnCursor.getString(returnCursor.getColumnIndexOrThrow("latitude")));
			mMerchant.setAddress(returnCursor.getString(returnCursor.getColumnIndexOrThrow("address")));
			mMerchant.setrId(String.valueOf(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("rid"))));
			mMerchant.setMobile(returnCursor.getString(returnCursor.getColumnIndexOrThrow("mobile")));
			mMerchant.setStars(returnCursor.getString(returnCursor.getColumnIndexOrThrow("stars")));
			mMerchant.setServicequality(returnCursor.getString(returnCursor.getColumnIndexOrThrow("servicequality")));
			mMerchant.setIntegrityindex(returnCursor.getString(returnCursor.getColumnIndexOrThrow("integrityindex")));
			mMerchant.setAttitude(returnCursor.getString(returnCursor.getColumnIndexOrThrow("attitude")));
			mMerchant.setAuth(returnCursor.getString(returnCursor.getColumnIndexOrThrow("auth")));
			mMerchant.setIsenterprise(returnCursor.getString(returnCursor.getColumnIndexOrThrow("isenterprise")));
			String content = null;
			// The preview is the text of the latest chat with that merchant under the row's rid,
			// or a no-record label; the chat lookup runs twice when a message exists.
			if(getLastXmppMsg(mMerchant.getMid(), mMerchant.getrId()) != null) {
				content = getLastXmppMsg(mMerchant.getMid(), mMerchant.getrId()).getContent();
			}else {
				content = "暂无谈话记录";
			}
			mMerchant.setContent(content);//需要filter表情符
			// getXmppMsgUnReadCount returns text, which is parsed to an int here.
			mMerchant.setUnReadCount(Integer.valueOf(getXmppMsgUnReadCount(mMerchant.getMid(),mMerchant.getrId())));
		}
		returnCursor.close();
		return mMerchant;
	}
	/**
	 * 根据rid查询所有回复的商家
	 * @param rid
	 * @return 
	 */
	public List<RequestmentBeanMsg.Merchant> getRMerchantReplyListByRid(int rid){
		open();
		List<RequestmentBeanMsg.Merchant> list = new ArrayList<RequestmentBeanMsg.Merchant>();
		// Only merchants with status 2, 3 or 4 count as replies. Rows come with the latest
		// createdate first.
		Cursor returnCursor = findList("tb_requestment_merchant_item", null, "rid="+rid+" and (status=2 or status=3 or status=4)", null, null, null, "createdate desc", database.getDatabase());
		if(returnCursor.getCount() > 0) {
			while (returnCursor.moveToNext()) {
				boolean isHasMid = false;
				RequestmentBeanMsg.Merchant mMerchant = new RequestmentBeanMsg.Merchant();
				mMerchant.setDb_id(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("_id")));
				mMerchant.setMid(String.valueOf(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("mid"))));
				
				// 删除重复的商户记录
				for(RequestmentBeanMsg.Merchant info : list) {
					if(mMerchant.getMid().equals(info.getMid())) {
						isHasMid = true;
						delete("tb_requestment_merchant_item", "_id = ?", new String[] {String.valueOf(mMerchant.getDb_id())}, database.getDatabase());
						break;
					}
				}
				if(!isHasMid) {
					mMerchant.setStatus(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("status")));
					mMerchant.setBusinessName(returnCursor.getString(returnCursor.getColumnIndexOrThrow("businessname")));
					mMerchant.setPhoto(returnCursor.getString(returnCursor.getColumnIndexOrThrow("photo")));
					mMerchant.setLongitude(returnCursor.getString(returnCursor.getColumnIndexOrThrow("longitude")));
					mMerchant.setLatitude(returnCursor.getString(returnCursor.getColumnIndexOrThrow("latitude")));
					mMerchant.setAddress(returnCursor.getString(returnCursor.getColumnIndexOrThrow("address")));
					mMerchant.setrId(String.valueOf(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("rid"))));
					mMerchant.setMobile(returnCursor.getString(returnCursor.getColumnIndexOrThrow("mobile")));
					mMerchant.setStars(returnCursor.getString(returnCursor.getColumnIndexOrThrow("stars")));
					mMerchant.setServicequality(returnCursor.getString(returnCursor.getColumnIndexOrThrow("servicequality")));
					mMerchant.setIntegrityindex(returnCursor.getString(returnCursor.getColumnIndexOrThrow("integrityindex")));
					mMerchant.setAttitude(returnCursor.getString(returnCursor.getColumnIndexOrThrow("attitude")));
					mMerchant.setAuth(returnCursor.getString(returnCursor.getColumnIndexOrThrow("auth")));
					mMerchant.setIsenterprise(returnCursor.getString(returnCursor.getColumnIndexOrThrow("isenterprise")));
					String createTime = returnCursor.getString(returnCursor.getColumnIndexOrThrow("createdate"));
					String content = null;
					XmppMsg mXmppMsg = getLastXmppMsg(mMerchant.getMid(), mMerchant.getrId());
					if(mXmppMsg != null) {
						// The preview depends on the latest chat's contentType: 3 or 4 gives a
						// voice label, 5 or 6 a picture label, 1 or 2 the message text, and
						// anything else, or null text, a no-record label.
						if(mXmppMsg.getContentType() == 3 || mXmppMsg.getContentType() == 4) {
							content = "语音信息";
						}else if(mXmppMsg.getContentType() == 5 || mXmppMsg.getContentType() == 6) {
							content = "图片信息";
						}else if((mXmppMsg.getContentType() == 1 || mXmppMsg.getContentType() == 2  )&& mXmppMsg.getContent() != null) {
							content = mXmppMsg.getContent();
						}else{
							content = "暂无聊天记录";
						}
						// When a chat exists its time replaces the stored createdate, so the
						// returned createdate is the last chat time, and the stored reply time
						// only when no chat exists.
						createTime = mXmppMsg.getMsgtime();
					}else {
						content = "暂无聊天记录";
					}
					mMerchant.setCreateDate(createTime);
					mMerchant.setContent(content);//需要filter表情符
					mMerchant.setUnReadCount(Integer.valueOf(getXmppMsgUnReadCount(mMerchant.getMid(),mMerchant.getrId())));
					list.add(mMerchant);
				}
			}
			// 把list按照时间排序
			Collections.sort(list,new RequestmentBeanMsg.Merchant.MerchantComparatorImpl());
		}
		
		
		
		returnCursor.close();
		return list;
	}
	/**
	 * 依据需求ID查询询价商家
	 * @param rid
	 * @return
	 */
	public List<RequestmentBeanMsg.Merchant> getRMerchantListByRid(int rid){
		open();
		List<RequestmentBeanMsg.Merchant> list = new ArrayList<RequestmentBeanMsg.Merchant>();
		// Unlike getRMerchantReplyListByRid, this returns every merchant for rid regardless of
		// status, keeps duplicates and leaves the table unchanged; the rating columns are not
		// read.
		Cursor returnCursor = findList("tb_requestment_merchant_item", null, "rid="+rid, null, null, null, "createdate desc",database.getDatabase());
		if(returnCursor.getCount() > 0) {
			while (returnCursor.moveToNext()) {
				RequestmentBeanMsg.Merchant mMerchant = new RequestmentBeanMsg.Merchant();
				mMerchant.setDb_id(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("_id")));
				mMerchant.setMid(String.valueOf(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("mid"))));
				mMerchant.setStatus(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("status")));
				mMerchant.setBusinessName(returnCursor.getString(returnCursor.getColumnIndexOrThrow("businessname")));
				mMerchant.setPhoto(returnCursor.getString(returnCursor.getColumnIndexOrThrow("photo")));
				mMerchant.setLongitude(returnCursor.getString(returnCursor.getColumnIndexOrThrow("longitude")));
				mMerchant.setLatitude(returnCursor.getString(returnCursor.getColumnIndexOrThrow("latitude")));
				mMerchant.setAddress(returnCursor.getString(returnCursor.getColumnIndexOrThrow("address")));
				mMerchant.setrId(String.valueOf(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("rid"))));
				mMerchant.setMobile(returnCursor.getString(returnCursor.getColumnIndexOrThrow("mobile")));
				mMerchant.setStars(returnCursor.getString(returnCursor.getColumnIndexOrThrow("stars")));
				String content = null;
				String createTime = null;
				XmppMsg mXmppMsg = getLastXmppMsg(mMerchant.getMid(), mMerchant.getrId());
				if(mXmppMsg != null) {
					if(mXmppMsg.getContentType() == 3 || mXmppMsg.getContentType() == 4) {
						content = "语音信息";
					}else if(mXmppMsg.getContentType() == 5 || mXmppMsg.getContentType() == 6) {
						content = "图片信息";
					}else if((mXmppMsg.getContentType() == 1 || mXmppMsg.getContentType() == 2  )&& mXmppMsg.getContent() != null) {
						content = mXmppMsg.getContent();
					}else {
						content = "暂无聊天记录";
					}
					// createdate is set to the current time in both branches, so this method never
					// returns the stored date.
					createTime = TimeHelper.getStringTime();
				}else {
					content = "暂无聊天记录";
					createTime = TimeHelper.getStringTime();
				}
				mMerchant.setCreateDate(createTime);
				mMerchant.setContent(content);//需要filter表情符
				mMerchant.setUnReadCount(Integer.valueOf(getXmppMsgUnReadCount(mMerchant.getMid(),mMerchant.getrId())));
				list.add(mMerchant);
			}
		}
		returnCursor.close();
		return list;
	}
	/**
	 * 添加询价时间到数据库中
	 * @param mid
	 * @param rid
	 * @return
	 */
	public boolean updataMerchantItem(int mid,int rid,String time){
		// Stores the given time as createdate for one merchant of one requirement;
		// getRMerchantReplyListByRid orders and deduplicates by this column.
		open();
		ContentValues cv = new ContentValues();
		cv.put("createdate", time);
		return update("tb_requestment_merchant_item", cv, "mid="+mid+" and rid = "+rid, null, database.getDatabase());
	}
	
	/**
	 * 删除数据库商户解析表
	 * @param mid
	 * @param rid
	 * @return 
	 */
	public boolean deleteMerchantByMidAndRid(int mid,int rid,String midDing) {
		open();
		// The last chat, and the merchant row when there is no chat, are read before the delete
		// because the entry built below needs a title and a photo from one of them.
		XmppMsg mXmppMsg = getLastXmppMsg(String.valueOf(mid), String.valueOf(rid));
		RequestmentBeanMsg.Merchant mMerchant = null;
		if(mXmppMsg == null) {//没有聊天记录时需要用到商户名称和头像
			mMerchant = getMerchantByMid(String.valueOf(mid));
		}
		boolean isDeleteSuccess = delete("tb_requestment_merchant_item", "mid="+mid+" and rid="+rid, null, database.getDatabase());
		
		boolean isSelectMidDing = false;
		
		if(isDeleteSuccess) {
			// midDing must equal the mid as text: "7" keeps merchant 7's chat, while a null, empty
			// or "null" midDing sends every merchant to the chat delete below.
			if(midDing != null && !midDing.equals("") && !midDing.equals("null") && midDing.equals(String.valueOf(mid))) {
				//保留该商户的聊天，作为单独的商户聊天加入消息列表
				if(!isSelectMidDing) {
					// The kept chat becomes a type 2 message-center entry keyed by msgcenterid =
					// rid and mid, and addMsgCenter first clears any earlier entry for that pair
					// and user.
					MsgCenterBean mMsgCenterBean = new MsgCenterBean();
					if(mXmppMsg != null) {//聊天消息存在
						mMsgCenterBean.setTitle(mXmppMsg.getFromname());
						String content = null;
						if(mXmppMsg.getContentType() == 3 || mXmppMsg.getContentType() == 4) {
							content = ClientApplication.getApplication().getString(R.string.msg_voice);
						}else if(mXmppMsg.getContentType() == 5 || mXmppMsg.getContentType() == 6) {
							content = ClientApplication.getApplication().getString(R.string.msg_picture);
						}else if((mXmppMsg.getContentType() == 1 || mXmppMsg.getContentType() == 2  )&& mXmppMsg.getContent() != null) {
							content = mXmppMsg.getContent();
						}else {
							content = ClientApplication.getApplication().getString(R.string.msg_no_chat_record);
						}
						mMsgCenterBean.setContent(content);
						mMsgCenterBean.setSendTime(mXmppMsg.getMsgtime());
						mMsgCenterBean.setPhoto(mXmppMsg.getUserlogo() == null?"":mXmppMsg.getUserlogo());
					}else{
						mMsgCenterBean.setContent("暂无聊天记录");
						mMsgCenterBean.setSendTime(TimeHelper.getStringTime());
						if(mMerchant != null) {//相关商户数据存在
							mMsgCenterBean.setTitle(mMerchant.getBusinessName());
							mMsgCenterBean.setPhoto(mMerchant.getPhoto() == null ?"":mMerchant.getPhoto());
						}
					}

					// The unread count is taken from the chat messages, which this branch leaves
					// in place.
					mMsgCenterBean.setUnReadCount(getXmppMsgUnReadCount(String.valueOf(mid),String.valueOf(rid)));
					mMsgCenterBean.setMsgCenterId(String.valueOf(rid));
					mMsgCenterBean.setMid(String.valueOf(mid));
					mMsgCenterBean.setType(2);
					addMsgCenter(mMsgCenterBean);
				}
			}else {
				// Every other merchant loses all its chat messages for this requirement.
				deleteAllXmppMsgByMidAndRid(String.valueOf(mid),String.valueOf(rid));
			}
		}
		return isDeleteSuccess;
	}
	
	/**
	 * 删除一条需求相应的所有商户数据
	 * @param rid
	 * @return
	 */
	public boolean deleteMerchantById(int rid) {
		// Deletes all merchants of requirement rid, leaving their chats and the reply-count text
		// as they are.
		open();
		return delete("tb_requestment_merchant_item", "rid="+rid, null, database.getDatabase());
	}
	
	/**
	 * 插入一条系统消息
	 * @param mSystemBeanMsg
	 */
	public void addSystemMsg(SystemBeanMsg mSystemBeanMsg) {
		if(mSystemBeanMsg != null) {
			open();
			ContentValues cv = new ContentValues();
			cv.put("title", mSystemBeanMsg.getTitle());
			cv.put("content", mSystemBeanMsg.getContent());
			cv.put("msgtime", mSystemBeanMsg.getMsgtime());
			cv.put("pic", mSystemBeanMsg.getPic());
			cv.put("type", mSystemBeanMsg.getType());
			cv.put("readstate", mSystemBeanMsg.getReadstate());
			cv.put("systemtype", mSystemBeanMsg.getSystemType());
			cv.put("redpointstatus", mSystemBeanMsg.getRedPointStatus());
			// With a login the row belongs to its userid, or to an empty string if that is null;
			// without one the bean's msgid goes into the userid column, and getSystemMsgList reads
			// that column back into msgid.
			if(ClientApplication.getApplication().getLoginInfo() != null) {
				cv.put("userid", (ClientApplication.getApplication().getLoginInfo().getUserid() == null ? "" : ClientApplication.getApplication().getLoginInfo().getUserid()));
			}else {
				cv.put("userid", mSystemBeanMsg.getMsgid());
			}
			cv.put("id", mSystemBeanMsg.getId());
			insert("tb_system_msg", cv, database.getDatabase());
		}
	}
	/**
	 * 获取所有系统消息
	 * @return 
	 */
	public List<SystemBeanMsg> getSystemMsgList(){
		open();
		List<SystemBeanMsg> list = new ArrayList<SystemBeanMsg>();
		// Lists only system types 105, 110, 109 and 100 for the current user, so a login is
		// required. The SQL order is msgtime desc, and the list is then re-sorted with
		// SystemBeanMsg.UserComparatorImpl.
		Cursor returnCursor = findList("tb_system_msg", null, "userid = ? and (systemtype =105 or systemtype=110 or systemtype=109 or systemtype=100)", new String []{ClientApplication.getApplication().getLoginInfo().getUserid()}, null, null, "msgtime desc", database.getDatabase());
		if(returnCursor.getCount() > 0) {
			while (returnCursor.moveToNext()) {
				SystemBeanMsg mSystem = new SystemBeanMsg();
				mSystem.setDb_id(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("_id")));
				mSystem.setTitle(returnCursor.getString(returnCursor.getColumnIndexOrThrow("title")));
				mSystem.setContent(returnCursor.getString(returnCursor.getColumnIndexOrThrow("content")));
				mSystem.setMsgtime(returnCursor.getString(returnCursor.getColumnIndexOrThrow("msgtime")));
				mSystem.setPic(returnCursor.getString(returnCursor.getColumnIndexOrThrow("pic")));
				mSystem.setType(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("type")));
				mSystem.setReadstate(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("readstate")));
				mSystem.setSystemType(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("systemtype")));
				mSystem.setId(returnCursor.getString(returnCursor.getColumnIndexOrThrow("id")));
				mSystem.setMsgid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("userid")));
				list.add(mSystem);
			}
		}
		// 把list按照时间排序
		Collections.sort(list,new SystemBeanMsg.UserComparatorImpl());
		returnCursor.close();
		return list;
	}
	
	/**
	 * 通过系统消息类型获取id集合
	 * @return 
	 */
	public List<String> getSystemMsgAllIdListBySystemType(int systemType){
		open();
		List<String> list = new ArrayList<String>();
		if(ClientApplication.getApplication().getLoginInfo() != null) {
			// Selects only the id column of rows of this type whose redpointstatus is 0; without a
			// login the result is empty.
			Cursor returnCursor = findList("tb_system_msg", new String[]{"id"}, "systemtype=? and redpointstatus=? and userid = ?", new String[]{String.valueOf(systemType),String.valueOf(0), ClientApplication.getApplication().getLoginInfo().getUserid()}, null, null, "msgtime desc", database.getDatabase());
			
			if(returnCursor.getCount() > 0) {
				while (returnCursor.moveToNext()) {
					// Rows whose id is null, empty or "null" are left out.
					if(returnCursor.getString(returnCursor.getColumnIndexOrThrow("id")) != null && !returnCursor.getString(returnCursor.getColumnIndexOrThrow("id")).equals("null") && !returnCursor.getString(returnCursor.getColumnIndexOrThrow("id")).equals("")) {
						list.add(returnCursor.getString(returnCursor.getColumnIndexOrThrow("id")));				
					}
				}
			}
			returnCursor.close();
		}
		
		return list;
	}
	
	/**
	 * 通过系统消息类型和id判断系统消息是否需要显示红点
	 * @return
	 */
	public Boolean isSystemMsgShowRedPointBySystemType(int systemType,String id){
		open();
		boolean isShow = false;
		Cursor returnCursor = null;
		// Without a logged-in user id no query runs and the answer is false.
		if(ClientApplication.getApplication().getLoginInfo() != null && ClientApplication.getApplication().getLoginInfo().getUserid() != null ) {
			// A null id checks every message of the type; otherwise only those with that id.
			if(id != null) {
				returnCursor = findList("tb_system_msg", null, "systemtype = ? and id = ? and userid = ?", new String[]{String.valueOf(systemType), id, ClientApplication.getApplication().getLoginInfo().getUserid()}, null, null, "msgtime desc", database.getDatabase());
			}else {
				returnCursor = findList("tb_system_msg", null, "systemtype = ? and userid = ?", new String[]{String.valueOf(systemType),ClientApplication.getApplication().getLoginInfo().getUserid()}, null, null, "msgtime desc", database.getDatabase());
			}
			if(returnCursor != null && returnCursor.getCount() > 0) {
				while (returnCursor.moveToNext()) {
					if(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("redpointstatus")) == 0) {
						// For type 100 any row with redpointstatus 0 shows the dot; other types
						// also need an id that is not null, empty or "null". The scan stops at the
						// first match.
						if(systemType == 100) {
							isShow = true;
							break;
						}else {
							if(returnCursor.getString(returnCursor.getColumnIndexOrThrow("id")) != null && !returnCursor.getString(returnCursor.getColumnIndexOrThrow("id")).equals("null") && !returnCursor.getString(returnCursor.getColumnIndexOrThrow("id")).equals("")) {
								isShow = true;
								break;
							}
						}
					}
				}
			}
		}
		if(returnCursor != null) {
			returnCursor.close();
		}
		return isShow;
	}
	
	/**
	 * 获取最后一条系统消息
	 * @return 
	 */
	public SystemBeanMsg getLastSystemMsg(){
		// Uses the same filter as getSystemMsgList and takes the first row by msgtime desc;
		// returns null when the user has no such message. A login is required.
		open();
		SystemBeanMsg mSystem = null;
		Cursor returnCursor = findList("tb_system_msg", null, "userid=? and (systemtype =105 or systemtype=110 or systemtype=109 or systemtype=100)", new String []{ClientApplication.getApplication().getLoginInfo().getUserid()}, null, null, "msgtime desc", database.getDatabase());
		if(returnCursor.getCount() > 0) {
			returnCursor.moveToFirst();
			mSystem = new SystemBeanMsg();
			mSystem.setDb_id(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("_id")));
			mSystem.setTitle(returnCursor.getString(returnCursor.getColumnIndexOrThrow("title")));
			mSystem.setContent(returnCursor.getString(returnCursor.getColumnIndexOrThrow("content")));
			mSystem.setMsgtime(returnCursor.getString(returnCursor.getColumnIndexOrThrow("msgtime")));
			mSystem.setPic(returnCursor.getString(returnCursor.getColumnIndexOrThrow("pic")));
			mSystem.setType(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("type")));
			mSystem.setReadstate(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("readstate")));
			mSystem.setSystemType(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("systemtype")));
			mSystem.setRedPointStatus(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("redpointstatus")));
			mSystem.setId(returnCursor.getString(returnCursor.getColumnIndexOrThrow("id")));
			mSystem.setMsgid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("userid")));
		}
		returnCursor.close();
		return mSystem;
	}
	/**
	 * 获取系统消息所有未读消息数量
	 * @return 
	 */
	public String getSystemMsgUnReadCount(String userid) {
		// A null userid returns "0" without opening the database.
		if(userid == null) {
			return "0";
		}
		open();
		int unreadCount = 0;
		// Counts unread (readstate 0) rows of the four listed system types; the result is text
		// because it is stored directly in the unreadcount column of tb_msgcenter.
		Cursor returnCursor = findList("tb_system_msg", null, "readstate = 0 and userid = ? and (systemtype=110 or systemtype=109 or systemtype=105 or systemtype=100)", new String[]{userid}, null, null, null, database.getDatabase());
		if(returnCursor.getCount() > 0) {
			unreadCount = returnCursor.getCount();
		}
		returnCursor.close();
		return String.valueOf(unreadCount);
	}
	
	/**
	 * 设置所有系统消息为已读
	 */
	public void updateAllSystemMsgReaded() {
		open();
		ContentValues cv = new ContentValues();
		cv.put("readstate", 1);
		// Marks every unread system message of the user as read, of any type, so the recount that
		// follows comes out "0".
		update("tb_system_msg", cv,"readstate = ? and userid = ?", new String[]{String.valueOf(0),ClientApplication.getApplication().getLoginInfo().getUserid()}, database.getDatabase());
		//更新消息中心系统消息的未读数
		updateMsgCenterXmppAndSystemMsgUnReadCount(String.valueOf(-23),null,null);
	}
	
	/**
	 * 通过系统消息类型设置消息的红点状态 
	 * @param systemType
	 */
	public boolean updateSystemMsgRedPointBysystemType(int systemType,String id) {
		open();
		boolean isUpdateSuccess = false;
		// Messages of the four listed types are kept and marked both read and dot-cleared; a
		// message of any other type is deleted instead. The match is on systemType and id only,
		// not on userid.
		if(systemType == 100 || systemType == 109 || systemType == 105 || systemType == 110) {
			ContentValues cv = new ContentValues();
			cv.put("redpointstatus", 1);
			cv.put("readstate", 1);
			isUpdateSuccess = update("tb_system_msg", cv,"systemType = ? and id = ?", new String[]{String.valueOf(systemType),id}, database.getDatabase());
		}else {
			isUpdateSuccess = delete("tb_system_msg", "systemType = ? and id = ?", new String[]{String.valueOf(systemType),id}, database.getDatabase());
		}
		// The system entry's unread count is refreshed only when the base update or delete reports
		// success.
		if(isUpdateSuccess) {
			//更新消息中心系统消息的未读数
			updateMsgCenterXmppAndSystemMsgUnReadCount(String.valueOf(-23),null,null);
		}
		return isUpdateSuccess;
	}
	
	/**
	 * 通过数据库id删除系统消息
	 * @return 
	 */
	public boolean deleteSystemMsgById(List<Integer> db_idList) {
		open();
		boolean isDeleteSuccess = false;
		// isDeleteSuccess keeps only the last delete's result; an empty list returns false but
		// still rebuilds the system entry.
		for(int index : db_idList) {			
			isDeleteSuccess = delete("tb_system_msg", "_id="+index, null, database.getDatabase());
		}
		// The system entry is rebuilt from the newest remaining system message, or as the
		// empty-state placeholder when none remain, and written through addMsgCenter; a login is
		// required. addMsgCenter removes the earlier row only for type -23 or 2, and here the type
		// comes from the system message.
		SystemBeanMsg mSystemBeanMsg = getLastSystemMsg();
		MsgCenterBean mMsgCenterBean = new MsgCenterBean();
		mMsgCenterBean.setMsgCenterId(String.valueOf(-23));
		mMsgCenterBean.setUserid(ClientApplication.getApplication().getLoginInfo().getUserid());
		if(mSystemBeanMsg != null) {
			mMsgCenterBean.setTitle(mSystemBeanMsg.getTitle());
			mMsgCenterBean.setContent(mSystemBeanMsg.getContent());
			mMsgCenterBean.setSendTime(mSystemBeanMsg.getMsgtime());
			mMsgCenterBean.setType(mSystemBeanMsg.getType());
			mMsgCenterBean.setUnReadCount(getSystemMsgUnReadCount(ClientApplication.getApplication().getLoginInfo().getUserid()));
			mMsgCenterBean.setPhoto(mSystemBeanMsg.getPic() == null?null:mSystemBeanMsg.getPic());
		}else {
			mMsgCenterBean.setTitle("系统消息");
			mMsgCenterBean.setContent("暂无系统消息");
			mMsgCenterBean.setSendTime(null);
			mMsgCenterBean.setType(-23);
			mMsgCenterBean.setUnReadCount("0");
			mMsgCenterBean.setPhoto("");
		}
		addMsgCenter(mMsgCenterBean);
		
		return isDeleteSuccess;  
	}
	
	/**
	 * 添加一条商户和聊天消息
	 * @param mXmppMsg 
	 */
	public void addXmppMsg(XmppMsg mXmppMsg) {
		if(mXmppMsg != null) {
			open();
			ContentValues cv = new ContentValues();
			cv.put("msgid", mXmppMsg.getMsgid());
			cv.put("content", mXmppMsg.getContent());
			cv.put("msgtime", mXmppMsg.getMsgtime());
			cv.put("readstate", mXmppMsg.getReadstate());
			cv.put("type", mXmppMsg.getType());
			// For contentType 3, 7, 5 or 1 the status column is always 1 and the bean's own status
			// is ignored; other types store the bean's status.
			if(mXmppMsg.getContentType() == 3 || mXmppMsg.getContentType() == 7 || mXmppMsg.getContentType() == 5 || mXmppMsg.getContentType() == 1) {
				cv.put("status", 1);
			}else {
				cv.put("status", mXmppMsg.getStatus());
			}
			cv.put("userlogo", mXmppMsg.getUserlogo());
			cv.put("fromSubJid", mXmppMsg.getFromSubJid());
			cv.put("toSubJid", mXmppMsg.getToSubJid());
			cv.put("fromname", mXmppMsg.getFromname());
			cv.put("mid", mXmppMsg.getMid());
			cv.put("rid", mXmppMsg.getRid());
			cv.put("contentType", mXmppMsg.getContentType());
			insert("tb_merchant_xmpp_msg", cv, database.getDatabase());
		}
	}
	
	/**
	 * 获取该商户最后一次聊天记录
	 * @param mid
	 * @param rid
	 * @return 
	 */
	public XmppMsg getLastXmppMsg(String mid,String rid) {
		open();
		// Returns the first row by msgtime desc for the pair, or null; String.valueOf makes a null
		// mid or rid search for the text "null".
		Cursor returnCursor = findList("tb_merchant_xmpp_msg", null, "mid = ? and rid = ?", new String[]{String.valueOf(mid), String.valueOf(rid)}, null, null, "msgtime desc", database.getDatabase());
		XmppMsg msgCenter = null;
		if(returnCursor.getCount() > 0) {
			returnCursor.moveToFirst();
			msgCenter = new XmppMsg();
			msgCenter.setDb_id(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("_id")));
			msgCenter.setMsgid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("msgid")));
			msgCenter.setContent(returnCursor.getString(returnCursor.getColumnIndexOrThrow("content")));
			msgCenter.setMsgtime(returnCursor.getString(returnCursor.getColumnIndexOrThrow("msgtime")));
			msgCenter.setReadstate(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("readstate")));
			msgCenter.setType(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("type")));
			msgCenter.setStatus(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("status")));
			msgCenter.setUserlogo(returnCursor.getString(returnCursor.getColumnIndexOrThrow("userlogo")));
			msgCenter.setFromSubJid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("fromSubJid")));
			msgCenter.setToSubJid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("toSubJid")));
			msgCenter.setFromname(returnCursor.getString(returnCursor.getColumnIndexOrThrow("fromname")));
			msgCenter.setMid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("mid")));
			msgCenter.setRid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("rid")));
			msgCenter.setContentType(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("contentType")));
		}
		returnCursor.close();
		return msgCenter;
	}
	
	/**
	 * 获取聊天总数量
	 * @param mid
	 * @param rid
	 * @return 
	 */
	public int getXmppMsgCountByMidAndRid(String mid,String rid) {
		// A null, empty or "null" rid means the logged-in user's id; the other chat methods below
		// fall back only on null or empty.
		if(rid == null || rid.equals("") || rid.equals("null")) {
			rid = ClientApplication.getApplication().getLoginInfo().getUserid();
		}
		open();
		int count = 0;
		Cursor returnCursor = findList("tb_merchant_xmpp_msg", null, "mid = ? and rid = ?", new String[]{String.valueOf(mid), String.valueOf(rid)}, null, null, null, database.getDatabase());
		if(returnCursor.getCount() > 0) {
			count = returnCursor.getCount();
		}
		returnCursor.close();
		return count;
	}
	
	/**
	 * 分页加载
	 * @param mid
	 * @param rid
	 * @param startIndex
	 * @param size
	 * @return 
	 */
	public List<XmppMsg> getXmppMsgByMidAndRid(String mid,String rid,int startIndex,int size) {
		if(rid == null || rid.equals("")) {
			rid = ClientApplication.getApplication().getLoginInfo().getUserid();
		}
		open();
		// LIMIT and OFFSET are appended to the orderBy text: size 20 and startIndex 40 give
		// "msgtime asc limit 20 offset 40", the 41st to 60th messages, oldest first.
		String sortOrder = "msgtime asc"+String.format(" limit %s offset %s", ""+size, ""+startIndex);
		// Queries the database handle directly rather than going through findList.
		Cursor returnCursor = database.getDatabase().query("tb_merchant_xmpp_msg", null, "mid = ? and rid = ?", new String []{mid, rid}, null, null, sortOrder);
		List<XmppMsg> list = new ArrayList<XmppMsg>();
		if(returnCursor.getCount() > 0) {
			while (returnCursor.moveToNext()) {
				XmppMsg msgCenter = new XmppMsg();
				msgCenter.setDb_id(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("_id")));
				msgCenter.setMsgid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("msgid")));
				msgCenter.setContent(returnCursor.getString(returnCursor.getColumnIndexOrThrow("content")));
				msgCenter.setMsgtime(returnCursor.getString(returnCursor.getColumnIndexOrThrow("msgtime")));
				msgCenter.setReadstate(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("readstate")));
				msgCenter.setType(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("type")));
				msgCenter.setStatus(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("status")));
				msgCenter.setUserlogo(returnCursor.getString(returnCursor.getColumnIndexOrThrow("userlogo")));
				msgCenter.setFromSubJid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("fromSubJid")));
				msgCenter.setToSubJid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("toSubJid")));
				msgCenter.setFromname(returnCursor.getString(returnCursor.getColumnIndexOrThrow("fromname")));
				msgCenter.setMid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("mid")));
				msgCenter.setRid(returnCursor.getString(returnCursor.getColumnIndexOrThrow("rid")));
				msgCenter.setContentType(returnCursor.getInt(returnCursor.getColumnIndexOrThrow("contentType")));
				list.add(msgCenter);
			}
		}
		returnCursor.close();
		return list;
	}
	
	/**
	 * 更新某条聊天已读
	 * @param msgid
	 * @param mid
	 * @param rid
	 */
	public void updateXmppMsgRead(String msgid,String mid,String rid){
		if(rid == null || rid.equals("")) {
			rid = ClientApplication.getApplication().getLoginInfo().getUserid();
		}
		open();
		ContentValues cv = new ContentValues();
		cv.put("readstate", 1);
		// The message is matched by msgid alone, whatever its mid or rid.
		update("tb_merchant_xmpp_msg", cv, "msgid = ?", new String[]{msgid}, database.getDatabase());
		// When rid is the user's own id, the unified updater refreshes the entry with msgcenterid
		// rid and this mid; otherwise every tb_msgcenter row with msgcenterid rid gets this
		// merchant's unread count, whatever its type or mid.
		if(rid.equals(ClientApplication.getApplication().getLoginInfo().getUserid())) {
			updateMsgCenterXmppAndSystemMsgUnReadCount(mid,mid,rid);
		}else {
			ContentValues cvSec = new ContentValues();
			cvSec.put("unreadcount", getXmppMsgUnReadCount(mid,rid));
			update("tb_msgcenter", cvSec, "msgcenterid = ?", new String[]{rid}, database.getDatabase());
		}
	}
	/**
	 * 标记某些聊天已读
	 * @param msgidList
	 * @param mid
	 * @param rid
	 */
	public void updateXmppMsgRead(List<String> msgidList,String mid,String rid){
		if(rid == null || rid.equals("") ) {
			rid = ClientApplication.getApplication().getLoginInfo().getUserid();
		}
		open();
		// Each msgid is updated on its own; an empty list changes no message but still runs the
		// refresh below.
		for(String msgid : msgidList) {
			ContentValues cv = new ContentValues();
			cv.put("readstate", 1);
			update("tb_merchant_xmpp_msg", cv, "msgid = ?", new String[]{msgid}, database.getDatabase());
		}
		
		// The message-center count is refreshed only when rid is the user's own id; for a
		// requirement rid it stays as it was.
		if(rid.equals(ClientApplication.getApplication().getLoginInfo().getUserid())) {
			updateMsgCenterXmppAndSystemMsgUnReadCount(mid,mid,rid);
		}
	}
	
	/**
	 * 设置某个商户所有消息已读
	 * @param mid
	 * @param rid
	 */
	public void updateXmppMsgsReaded(String mid,String rid) {
		if(rid == null || rid.equals("")) {
			rid = ClientApplication.getApplication().getLoginInfo().getUserid();
		}
		open();
		// Reads the unread ids first, then updates each by msgid; the readstate=0 condition makes
		// a repeated msgid change nothing.
		Cursor returnCursor = findList("tb_merchant_xmpp_msg", null, "mid = ? and rid = ? and readstate = 0", new String[]{String.valueOf(mid), String.valueOf(rid)}, null, null, "msgtime desc", database.getDatabase());
		if(returnCursor.getCount() > 0) {
			while (returnCursor.moveToNext()) {
				String msgid = returnCursor.getString(returnCursor.getColumnIndexOrThrow("msgid"));
				ContentValues cv = new ContentValues();
				cv.put("readstate", 1);
				update("tb_merchant_xmpp_msg", cv, "msgid = ? and readstate=0", new String[]{String.valueOf(msgid)}, database.getDatabase());
			}
		}
		returnCursor.close();
		// The stored count is recomputed even when nothing was unread.
		updateMsgCenterXmppAndSystemMsgUnReadCount(mid,mid,rid);
	}
	
	/**
	 * 更新消息发送状态
	 * @param msgid
	 * @return 
	 */
	public boolean updateMsgSendStatusSuccess(String msgid,int status){
		// Writes the given status, whatever its value, to the message with this msgid.
		open();
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		return update("tb_merchant_xmpp_msg", cv, "msgid = ?", new String[]{msgid}, database.getDatabase());
	}
	
	
	/**
	 * Counts unread (readstate 0) chat messages for mid and rid, where a null or empty rid means
	 * the logged-in user's id. Returned as text because callers store it in the unreadcount column
	 * of tb_msgcenter or parse it with Integer.valueOf.
	 */
	public String getXmppMsgUnReadCount(String mid,String rid) {
		if(rid == null || rid.equals("")) {
			rid = ClientApplication.getApplication().getLoginInfo().getUserid();
		}
		open();
		int unreadCount = 0;
		Cursor returnCursor = findList("tb_merchant_xmpp_msg", null, "mid = ? and rid = ? and readstate = ?", new String []{mid,rid,String.valueOf(0)}, null, null, null, database.getDatabase());
		if(returnCursor.getCount() > 0) {
			unreadCount = returnCursor.getCount();
		}
		returnCursor.close();
		return String.valueOf(unreadCount);
	}
	/**
	 * 通过msgid删除聊天消息
	 * @return 
	 */
	public boolean deleteXmppMsgByDb_id(List<String> msgidList) {
		open();
		boolean isDeleteSuccess = false;
		// Deletes by msgid, not by _id; the return value is the last delete's outcome, and false
		// for an empty list.
		for(String msgid : msgidList) {			
			isDeleteSuccess = delete("tb_merchant_xmpp_msg", "msgid = ?", new String[]{String.valueOf(msgid)}, database.getDatabase());
		}
		return isDeleteSuccess;
	}
	
	/**
	 * 删除某商户在某需求下的所有聊天消息
	 */
	public void deleteAllXmppMsgByMidAndRid(String mid,String rid) {
		open();
		// A null or empty rid means the logged-in user's id, the same fallback the chat queries
		// use, so chats stored under the user are removed too.
		delete("tb_merchant_xmpp_msg", "mid = ? and rid = ?", new String []{mid,(rid == null || rid.equals("")?ClientApplication.getApplication().getLoginInfo().getUserid():rid)}, database.getDatabase());
		System.out.println("deleteAllXmppMsgByMidAndRid(String mid, String rid) 删除聊天信息的");
	}
	
}
