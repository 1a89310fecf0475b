/*
 * Turns incoming data (demand messages, system notices, XMPP chat packets and demand
 * confirm/verify events) into message-center rows in the local database, and notifies registered
 * listeners of each change. XMPP packets enter through the handler field and demand IQ packets
 * through demandListener; both lead into addMsgCenter or updateMerchantsStatus. Those two methods,
 * and addMsgCenterList, hold the instance monitor and then the dataBase monitor while writing.
 * Most of the remaining public methods pass straight through to the database object. Listener
 * callbacks go through trigeedMessageChanged, which works on a copy of the listener list taken
 * under that list's own lock.
 */
package com.mellalix.didi.client.msgcenter;

import android.util.Log;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.database.LHEDBOperationMethod;
import com.mellalix.didi.client.personal.MerchantDetailBean;
import com.mellalix.didi.client.personal.PersonalRequestImpl;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.xmpp.DemandIQ;
import com.mellalix.didi.client.xmpp.DemandManager;
import com.mellalix.xmpp.core.XmppMessageHandle;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

/**
 * 消息中心管理
 * 
 */
public class MsgCenterManager {

	/**
	 * Used as the log tag when the merchant-detail callback fails.
	 */
	String tag = getClass().getSimpleName();

	/**
	 * Assigned once in the constructor; it is both the data store and the lock object that the
	 * write methods synchronize on.
	 */
	private LHEDBOperationMethod dataBase = null;
	private static MsgCenterManager instance;
	
	ClientApplication mApp = ClientApplication.getApplication();

	private MsgCenterManager() {
		this.dataBase = LHEDBOperationMethod.getInstance();
	}

	/**
	 * Creates the single instance on the first call; every later call returns that same object.
	 */
	public static MsgCenterManager getInstance() {
		if (instance == null) {
			instance = new MsgCenterManager();
		}
		return instance;
	}
	
	/**
	 * Guarded by synchronizing on the list itself; it is changed only through
	 * addOnMessageChangedListener and removeOnMessageChangedListener.
	 */
	private List<OnMessageChangedListener> listeners = new ArrayList<OnMessageChangedListener>();

	/**
	 * Picks a branch by the message's runtime type. A null message returns at once with no event.
	 * Any other message fires RECEIVE_MSG at the end, even when no center row was written, such as
	 * a system type outside the four listed or an unrecognised Msg subclass.
	 */
	public synchronized void addMsgCenter(Msg mMsg) {
		if (mMsg == null) {
			return;
		}
		synchronized (dataBase) {

			MsgCenterBean mMsgCenterBean = new MsgCenterBean();
			// 需求消息
			if (mMsg instanceof RequestmentBeanMsg) {

				RequestmentBeanMsg mRequestmentBeanMsg = (RequestmentBeanMsg) mMsg;

				// The msgid serves as the center row id and is parsed with Integer.valueOf just
				// below, so a non-numeric id throws NumberFormatException before anything is
				// stored.
				mMsgCenterBean.setMsgCenterId(mRequestmentBeanMsg.getMsgid());
				mMsgCenterBean.setTitle(mRequestmentBeanMsg.getServiceName());
				// Content is the already_has text, then the number of stored merchant replies for
				// this demand, then the merchants_reply text; with 3 replies it reads already_has
				// + "3" + merchants_reply.
				mMsgCenterBean.setContent(new StringBuilder(ClientApplication.getApplication()
						.getString(R.string.already_has)).append(
						dataBase.getRMerchantReplyListByRid(
								Integer.valueOf(mRequestmentBeanMsg.getMsgid())).size()).append(
						ClientApplication.getApplication().getString(R.string.merchants_reply))
						.toString());
				mMsgCenterBean.setSendTime(mRequestmentBeanMsg.getMsgtime());
				mMsgCenterBean.setType(1);
				mMsgCenterBean.setUnReadCount("0");
				// A missing icon is stored as the literal string "null" here, while
				// addMsgCenterList stores "" in the same case.
				mMsgCenterBean.setPhoto((mRequestmentBeanMsg.getIcon() == null) ? "null"
						: mRequestmentBeanMsg.getIcon());
				mMsgCenterBean.setRequestTypeId(String
						.valueOf(mRequestmentBeanMsg.getSid()));
				mMsgCenterBean.setLon(mRequestmentBeanMsg.getLongitude());
				mMsgCenterBean.setLat(mRequestmentBeanMsg.getLatitude());

				List<RequestmentBeanMsg.Merchant> list = new ArrayList<RequestmentBeanMsg.Merchant>();
				// Merchants are saved before the center row; a null merchant list is replaced by
				// an empty one.
				dataBase.addMerchantList((mRequestmentBeanMsg.getMerchantsList() != null) ? mRequestmentBeanMsg
						.getMerchantsList() : list);

				dataBase.addMsgCenter(mMsgCenterBean);

				// 系统消息
			} else if (mMsg instanceof SystemBeanMsg) {
				SystemBeanMsg mSystemBeanMsg = (SystemBeanMsg) mMsg;
				// Every system message is stored, but only types 105, 110, 109 and 100 also write
				// a center row.
				dataBase.addSystemMsg(mSystemBeanMsg);
				if (mSystemBeanMsg.getSystemType() == 105
						|| mSystemBeanMsg.getSystemType() == 110
						|| mSystemBeanMsg.getSystemType() == 109
						|| mSystemBeanMsg.getSystemType() == 100) {
					mMsgCenterBean.setTitle(mSystemBeanMsg.getTitle());
					mMsgCenterBean.setContent(mSystemBeanMsg.getContent());
					mMsgCenterBean.setSendTime(mSystemBeanMsg.getMsgtime());
					// All of these system types share the fixed center id and type -23, and the
					// message's msgid is kept in the userid field.
					mMsgCenterBean.setType(-23);
					mMsgCenterBean.setMsgCenterId(String.valueOf(-23));
					mMsgCenterBean.setUserid((mSystemBeanMsg.getMsgid() == null ? ""
							: mSystemBeanMsg.getMsgid()));
					// The unread count is looked up by the logged-in user's id, falling back to
					// the message's own msgid when nobody is logged in.
					if (ClientApplication.getApplication().getLoginInfo() != null) {
						mMsgCenterBean.setUnReadCount(dataBase
								.getSystemMsgUnReadCount(ClientApplication.getApplication()
										.getLoginInfo().getUserid()));
					} else {
						mMsgCenterBean.setUnReadCount(dataBase
								.getSystemMsgUnReadCount(mSystemBeanMsg.getMsgid()));
					}
					mMsgCenterBean.setPhoto(mSystemBeanMsg.getPic());
					dataBase.addMsgCenter(mMsgCenterBean);
				}
				// 聊天消息
			} else if (mMsg instanceof XmppMsg) {
				XmppMsg mXmppMsg = (XmppMsg) mMsg;

				// This branch is for chat that belongs to a demand already in the center list; any
				// other chat, including one with an empty rid, takes the else branch as a plain
				// conversation.
				if (!mXmppMsg.getRid().equals("") && isRidHas(mXmppMsg.getRid())) {
					// 如果已经存在需求Id
					// 将对应商家的状态修改成REPLY
					MerchantReplyBeanMsg mMerchantReplyBeanMsg = new MerchantReplyBeanMsg();
					mMerchantReplyBeanMsg.setMid(mXmppMsg.getMid());
					mMerchantReplyBeanMsg.setRid(mXmppMsg.getRid());
					mMerchantReplyBeanMsg.setStatus(2);
					// Passing false suppresses UPDATE_MSG, because RECEIVE_MSG fires at the end of
					// this method. The nested synchronized blocks do not deadlock, because Java
					// monitors are reentrant and this thread already holds both.
					updateMerchantsStatus(mMerchantReplyBeanMsg, false);

					dataBase.addXmppMsg(mXmppMsg);

					mMsgCenterBean.setSendTime(mXmppMsg.getMsgtime());
					mMsgCenterBean.setType(1);
					mMsgCenterBean.setMsgCenterId(mXmppMsg.getRid());

					mMsgCenterBean.setUnReadCount(dataBase
							.getXmppMsgUnReadCount(mXmppMsg.getMid(), mXmppMsg.getRid()));

					// 更新该商家在本次需求中的状态
					dataBase.updateMerchantStatus(Integer.valueOf(mXmppMsg.getMid()),
							Integer.valueOf(mXmppMsg.getRid()), -23);

					// Updates rather than adds, because isRidHas has just confirmed that a center
					// row with this demand id exists.
					dataBase.updateMsgCenter(mMsgCenterBean);

					dataBase.updataMerchantItem(Integer.valueOf(mXmppMsg.getMid()),
							Integer.valueOf(mXmppMsg.getRid()), mXmppMsg.getMsgtime());
				} else {

					// 需求Id不存在时，按普通聊天消息处理
					String content;
					// Setting the rid to itself changes nothing; the point is the else branch,
					// where plain chats without a demand id are keyed by the logged-in user's id.
					if (mXmppMsg.getRid() != null && !mXmppMsg.getRid().equals("")
							&& !mXmppMsg.getRid().equals("null")) {
						mXmppMsg.setRid(mXmppMsg.getRid());
					} else {
						mXmppMsg.setRid(ClientApplication.getApplication()
								.getLoginInfo().getUserid());
					}
					dataBase.addXmppMsg(mXmppMsg);
					mMsgCenterBean.setTitle(mXmppMsg.getFromname());
					// Content types 3/4 show the voice label and 5/6 the picture label. Types 1/2
					// show the text body only when it is non-null; anything else shows the
					// no-chat-record label.
					if (mXmppMsg.getContentType() == 3
							|| mXmppMsg.getContentType() == 4) {
						content = ClientApplication.getApplication().getString(
								R.string.msg_voice);
					} else if (mXmppMsg.getContentType() == 5
							|| mXmppMsg.getContentType() == 6) {
						content = ClientApplication.getApplication().getString(
								R.string.msg_picture);
					} else if ((mXmppMsg.getContentType() == 1 || mXmppMsg
							.getContentType() == 2)
							&& mXmppMsg.getContent() != null) {
						content = mXmppMsg.getContent();
					} else {
						content = ClientApplication.getApplication().getString(
								R.string.msg_no_chat_record);
					}
					mMsgCenterBean.setContent(content);
					mMsgCenterBean.setSendTime(mXmppMsg.getMsgtime());
					// Type 2 marks a plain chat row; demand rows use type 1.
					mMsgCenterBean.setType(2);
					mMsgCenterBean.setMsgCenterId(mXmppMsg.getRid());
					mMsgCenterBean.setMid(mXmppMsg.getMid());
					mMsgCenterBean.setUnReadCount(dataBase
							.getXmppMsgUnReadCount(mXmppMsg.getMid(), mXmppMsg.getRid()));
					mMsgCenterBean
							.setPhoto((mXmppMsg.getUserlogo() == null ? "" : mXmppMsg
									.getUserlogo()));

					dataBase.addMsgCenter(mMsgCenterBean);
				}
			}
			// Listeners run on this thread while it still holds the instance and dataBase
			// monitors.
			trigeedMessageChanged(mMsg,OnMessageChangedListener.MessageEvent.RECEIVE_MSG);
		}
	}

	/**
	 * Scans every demand id currently in the center list and returns false when the list is empty;
	 * rid must be non-null.
	 */
	private boolean isRidHas(String rid) {
		boolean isRidHas = false;
		List<String> ridList = dataBase.getMsgCenterRequestmentIdList();
		for (String ridSec : ridList) {
			if (rid.equals(ridSec)) {
				isRidHas = true;
				break;
			}
		}
		return isRidHas;
	}

	/**
	 * Same linear scan over the merchant ids stored for demand rid; mid must be non-null.
	 */
	public boolean isMerchantHasByRid(int rid, String mid) {

		boolean isMerchantHas = false;
		List<String> midList = dataBase.getRMerchantIdByRid(rid);
		for (String midSec : midList) {
			if (mid.equals(midSec)) {
				isMerchantHas = true;
				break;
			}
		}
		return isMerchantHas;
	}

	/**
	 * Only MerchantReplyBeanMsg is acted on, but UPDATE_MSG still fires for any message when
	 * isTrigeed is true.
	 */
	public synchronized void updateMerchantsStatus(Msg mMsg, boolean isTrigeed) {
		synchronized (dataBase) {
			if (mMsg instanceof MerchantReplyBeanMsg) {
				final MerchantReplyBeanMsg o = (MerchantReplyBeanMsg) mMsg;
				// A merchant not yet listed under this demand gets no status update; instead its
				// details are requested, and a new merchant row carrying the reply's status is
				// inserted from the response.
				if (!isMerchantHasByRid(Integer.valueOf(o.getRid()), o.getMid())) {
					// 商家不在该需求的商家列表中，先获取商家详情再保存
					PersonalRequestImpl request = new PersonalRequestImpl(new IInfoReceive() {

						// The callback does not take the dataBase lock. Non-OK replies store
						// nothing, and parse or save errors are only logged.
						@Override
						public void onMsgReceiver(ResponseObj receiveInfo) {
							JSONObject json;
							JSONObject obj;
							try {
								json = new JSONObject(receiveInfo.getJsonStr());
								switch (receiveInfo.getMsgType()) {
								case OK:

									obj = json.getJSONObject("data");
									MerchantDetailBean mDetail;

									mDetail = MerchantDetailBean.getMerchantDetail(obj);

									RequestmentBeanMsg.Merchant m = new RequestmentBeanMsg.Merchant();
									m.setMid(mDetail.getMid());
									m.setStatus(o.getStatus());
									// The creation date is the time the detail reply is handled,
									// not the time of the original message.
									m.setCreateDate(TimeHelper.getStringTime());
									m.setBusinessName(mDetail.getBusinessname());
									m.setPhoto(mDetail.getPhoto());
									m.setLongitude(mDetail.getReglongitude());
									m.setLatitude(mDetail.getReglatitude());
									m.setAddress(mDetail.getAddress());
									m.setrId(o.getRid());
									m.setMobile(mDetail.getMobile());
									m.setStars(mDetail.getStars());
									m.setServicequality(mDetail.getServicequality());
									m.setIntegrityindex(mDetail.getIntegrityindex());
									m.setAttitude(mDetail.getAttitude());
									m.setAuth(mDetail.getAuth());
									m.setIsenterprise(mDetail.getIsenterprise());

									dataBase.addRMerchantItem(m);
									break;

								default:
									break;
								}
							} catch (Exception e) {
								Log.e(tag, "merchant detail not saved", e);
							}

						}
					});

					// A null user id or mid is sent as an empty string; getLoginInfo() itself must
					// be non-null here.
					request.merchantDetailGet(ClientApplication.getApplication().getLoginInfo()
							.getUserid() == null ? "" : ClientApplication.getApplication()
							.getLoginInfo().getUserid(), o.getMid() == null ? "" : o.getMid());

				} else {
					// 更新该商家在本次需求中的状态
					dataBase.updateMerchantStatus(Integer.valueOf(o.getMid()),
							Integer.valueOf(o.getRid()), o.getStatus());
				}
			}
			// The event fires right after the detail request is issued, whether or not its
			// callback has run yet.
			if (isTrigeed) {
				trigeedMessageChanged(mMsg,OnMessageChangedListener.MessageEvent.UPDATE_MSG);
			}
		}
	}

	/**
	 * The list is treated as demand messages only when its first element is one; in that case
	 * every element is cast, so a mixed list throws ClassCastException. No listener event is fired
	 * by this method.
	 */
	public synchronized void addMsgCenterList(List<Msg> mMsgList) {
		if (mMsgList == null || mMsgList.isEmpty()) {
			return;
		}
		synchronized (this.dataBase) {
			List<MsgCenterBean> mMsgCenterBeanList = new ArrayList<MsgCenterBean>();

			// 判定消息的类型，防止重复的需求
			if (mMsgList.get(0) instanceof RequestmentBeanMsg) {

				for (Msg r : mMsgList) {
					// Demands already in the center list are skipped. New rows are only written
					// after the loop ends, so two entries with the same id in one batch both pass
					// this check.
					if (!isRidHas(r.getMsgid())) {
						RequestmentBeanMsg mRequestmentBeanMsg = (RequestmentBeanMsg) r;

						List<RequestmentBeanMsg.Merchant> list = new ArrayList<RequestmentBeanMsg.Merchant>();

						// 防止重复的需求商家
						if (mRequestmentBeanMsg.getMerchantsList() != null
								&& mRequestmentBeanMsg.getMerchantsList().size() > 0
								&& !isRidHas(mRequestmentBeanMsg.getMsgid())) {
							// 只考虑每次都存在商家列表的情况
							dataBase.addMerchantList((mRequestmentBeanMsg.getMerchantsList() != null) ? mRequestmentBeanMsg
									.getMerchantsList() : list);
						}

						MsgCenterBean mMsgCenterBean = new MsgCenterBean();
						mMsgCenterBean.setMsgCenterId(mRequestmentBeanMsg.getMsgid());

						mMsgCenterBean.setTitle(mRequestmentBeanMsg.getServiceName());

						mMsgCenterBean.setRequestTypeId(String.valueOf(mRequestmentBeanMsg
								.getSid()));

						mMsgCenterBean.setContent(new StringBuilder(ClientApplication
								.getApplication().getString(R.string.already_has))
								.append(dataBase.getRMerchantReplyListByRid(
										Integer.valueOf(mRequestmentBeanMsg.getMsgid())).size())
								.append(ClientApplication.getApplication().getString(
										R.string.merchants_reply)).toString());
						mMsgCenterBean.setSendTime(mRequestmentBeanMsg.getMsgtime());
						mMsgCenterBean.setType(1);
						mMsgCenterBean
								.setPhoto((mRequestmentBeanMsg.getIcon() == null) ? ""
										: mRequestmentBeanMsg.getIcon());
						// getMidDing() must be non-null; the literal string "null" is stored as
						// "".
						mMsgCenterBean.setMidDing(mRequestmentBeanMsg.getMidDing().equals("null") ? "" : mRequestmentBeanMsg.getMidDing());

						mMsgCenterBean.setLon(mRequestmentBeanMsg.getLongitude());
						mMsgCenterBean.setLat(mRequestmentBeanMsg.getLatitude());

						mMsgCenterBeanList.add(mMsgCenterBean);

					}
				}

			}
			// Written as one batch; when nothing qualified, an empty list is passed.
			dataBase.addMsgCenterList(mMsgCenterBeanList);
		}
	}

	public String getAllMsgCenterUnreadCount() {
		return dataBase.getAllMsgCenterUnreadCount();
	}

	public void updateXmppMsgsReaded(String mid, String rid) {
		dataBase.updateXmppMsgsReaded(mid, rid);
	}

	public void updateAllSystemMsgReaded() {
		dataBase.updateAllSystemMsgReaded();
	}

	public void addRequestmentDetail(RequestmentBeanMsg mRequestmentBeanMsg) {
		dataBase.addRequirementDetail(mRequestmentBeanMsg);
	}

	public RequestmentBeanMsg getRequestmentDetail(String rid) {
		return dataBase.getRequestmentDetailById(rid);
	}

	public List<String> getSystemMsgAllIdListBySystemType(int systemType) {
		return dataBase.getSystemMsgAllIdListBySystemType(systemType);
	}

	public boolean isSystemMsgShowRedPointBySystemType(int systemType, String id) {
		return dataBase.isSystemMsgShowRedPointBySystemType(systemType, id);
	}

	public void updateSystemMsgBySystemType(int systemType, String id) {
		dataBase.updateSystemMsgRedPointBysystemType(systemType, id);
	}

	public int getCountOfImMessages(String mid, String rid) {

		return dataBase.getXmppMsgCountByMidAndRid(mid, rid);
	}

	public boolean updateMerchantData(RequestmentBeanMsg.Merchant mMerchant) {
		return (dataBase.updateMerchantData(mMerchant) ? true : false);
	}

	/**
	 * 删除消息、撤销需求
	 */
	public boolean deleteMsgCenterById(String db_id, int msgType, boolean isKeepMidDing) {
		// On success, listeners receive REMOVE_MSG with a null message, so they must not
		// dereference it for this event.
		Boolean result = dataBase.deleteMsgCenterById(db_id, msgType, isKeepMidDing);
		if(result){
			trigeedMessageChanged(null,OnMessageChangedListener.MessageEvent.REMOVE_MSG);
		}
		return result;

	}

	public List<XmppMsg> getImMessagesByMidAndRid(String mid, String rid, final int startIndex,
			final int pageCount) {

		return dataBase.getXmppMsgByMidAndRid(mid, rid, startIndex, pageCount);
	}

	public void updateXmppStatusRead(List<String> msgidList, String mid, String rid) {
		dataBase.updateXmppMsgRead(msgidList, mid, rid);
	}

	public void updateXmppStatusRead(String msgid, String mid, String rid) {
		dataBase.updateXmppMsgRead(msgid, mid, rid);
	}

	/**
	 * A missing value comes back as "" instead of null.
	 */
	public String getMidDingByMsgCenterId(String demandid) {
		String midDing = dataBase.getMidDingByDId(demandid);
		return ((midDing == null) ? "" : midDing);
	}

	public boolean updateMsgCenterMidDingBymsgCenterId(String demandid, String midDing) {
		return dataBase.updateMsgCenterMidDingBymsgCenterId(demandid, midDing);
	}
	
	/**
	 * Callbacks from the XMPP layer: delivery receipts update a stored message's send status, and
	 * incoming packets become XmppMsg rows or merchant status changes.
	 */
	public XmppMessageHandle handler = new XmppMessageHandle(){
		
		@Override
		public boolean updateReceipt(String arg0, int arg1, boolean arg2) {
			
			return dataBase.updateMsgSendStatusSuccess(arg0, arg1);
		}
		
		@Override
		public void addXmppMessage(Message msg) {
			// Vibration and sound happen for every incoming packet, including demand events,
			// before any parsing.
			ClientApplication.vibrator();
			ClientApplication.bell();
			
			Log.d("msg", "add xmpp receive...");
			
			XmppMsg xmppMsg = new XmppMsg();
			// packetId用以作为消息的Id
			xmppMsg.setMsgid(msg.getPacketID());
			xmppMsg.setMsgtime(msg.getTime());
			xmppMsg.setContent(msg.getBody());
			// The resource after "/" is dropped, and the mid is the part before the first "_"; for
			// "57_u@host/phone" this gives "57_u@host" and mid "57".
			xmppMsg.setFromSubJid(msg.getFrom().split("/")[0]);
			xmppMsg.setToSubJid(msg.getTo().split("/")[0]);
			xmppMsg.setMid(msg.getFrom().split("_")[0]);
			MerchantReplyBeanMsg mMerchantReplyBeanMsg = new MerchantReplyBeanMsg();

			// Confirm sets merchant status 2. Verify sets status 4 and first deletes the demand
			// row while keeping its midDing, so REMOVE_MSG fires before UPDATE_MSG. Any other
			// action leaves mid null, so nothing is updated.
			if (msg.getDemand() != null) {

				if (msg.getDemand().getAction() == Message.Demand.DemandMessageAction.ACTION_CONFIRM) {
					mMerchantReplyBeanMsg.setMid((msg.getFrom().split("@")[0])
							.split("_")[0]);
					mMerchantReplyBeanMsg.setRid(msg.getDemand().getId());
					mMerchantReplyBeanMsg.setStatus(2);

				} else if (msg.getDemand().getAction() == Message.Demand.DemandMessageAction.ACTION_VERIFY) {

					mMerchantReplyBeanMsg.setMid((msg.getFrom().split("@")[0])
							.split("_")[0]);

					mMerchantReplyBeanMsg
							.setRid(msg.getDemand().getId());
					mMerchantReplyBeanMsg
							.setStatus(4);

					// 直接删除这个需求消息
					deleteMsgCenterById(msg.getDemand().getId(), 1, true);

				}
				if (mMerchantReplyBeanMsg.getMid() != null) {
					updateMerchantsStatus(mMerchantReplyBeanMsg, true);
				}
				// A demand event is no chat message: nothing more is stored.
				return;
			} else {
				// LOCATION and unlisted content types set nothing, so the XmppMsg keeps whatever
				// content type it starts with.
				if (msg.getContentType().type == Message.ContentType.ContentTypeEnum.TEXT) {
					xmppMsg.setContentType(1);
				} else if (msg.getContentType().type == Message.ContentType.ContentTypeEnum.AUDIO) {
					xmppMsg.setContentType(3);
				} else if (msg.getContentType().type == Message.ContentType.ContentTypeEnum.IMAGE) {
					xmppMsg.setContentType(5);
				} else if (msg.getContentType().type == Message.ContentType.ContentTypeEnum.LOCATION) {
				}

				xmppMsg.setFromname(msg.getInfo().nickName);
				xmppMsg.setUserlogo(msg.getInfo().logoUrl);

				String rid = msg.getContentType().demandId;

				// A null or "0" demand id becomes "", which sends the message down addMsgCenter's
				// plain-chat branch, keyed by the user id.
				if (rid == null || "0".equals(rid)) {
					rid = "";
				}
				xmppMsg.setRid(rid);
			}
			// Only chat messages reach this point, because demand events return early.
			xmppMsg.setStatus(1);
			addMsgCenter(xmppMsg);

		}
	};
	
	/**
	 * Handles demand IQ packets with the same confirm/verify rules as the handler's demand branch,
	 * but without vibration or sound.
	 */
	public DemandManager.OnDemandEventListener demandListener = new DemandManager.OnDemandEventListener() {

		@Override
		public void onReceive(DemandIQ iq) {
			
			MerchantReplyBeanMsg mMerchantReplyBeanMsg = new MerchantReplyBeanMsg();
			if (iq.getAction() == DemandIQ.DemandAction.ACTION_CONFIRM) {
				mMerchantReplyBeanMsg.setMid((iq.getFrom().split("@")[0])
						.split("_")[0]);
				mMerchantReplyBeanMsg.setRid(iq.getId());
				mMerchantReplyBeanMsg.setStatus(2);

			} else if (iq.getAction() == DemandIQ.DemandAction.ACTION_VERIFY) {
				mMerchantReplyBeanMsg.setMid((iq.getFrom().split("@")[0])
						.split("_")[0]);
				mMerchantReplyBeanMsg.setRid(iq.getId());
				mMerchantReplyBeanMsg
						.setStatus(4);

				// 直接删除这个需求消息
				deleteMsgCenterById(iq.getId(), 1, true);
			}

			if (mMerchantReplyBeanMsg.getMid() != null) {
				updateMerchantsStatus(mMerchantReplyBeanMsg, true);
			}
		}
	};
	
	/**
	 * Copies the listeners under the lock and calls them outside it, so a listener can add or
	 * remove listeners during its callback without a ConcurrentModificationException. Listeners
	 * run on the caller's thread.
	 */
	public void trigeedMessageChanged(Msg message, OnMessageChangedListener.MessageEvent event){
		OnMessageChangedListener[] listenerArray;
		synchronized(listeners){
			listenerArray = new OnMessageChangedListener[listeners.size()];
			listeners.toArray(listenerArray);
		}
		for(int i=0;i<listenerArray.length;i++){
			listenerArray[i].onMessageChanged(message, event);
		}
	}
	
	/**
	 * 当消息的状态发生变化时，将触发通知
	 */
	public interface OnMessageChangedListener{

		public enum MessageEvent{
			RECEIVE_MSG,REMOVE_MSG,UPDATE_MSG,CANCEL_LOGIN
		}
		
		public void onMessageChanged(Msg message,MessageEvent event);
		
	}
	
	/**
	 * Null is ignored. Duplicates are kept, so a listener added twice is called twice, and each
	 * remove call takes out only one occurrence.
	 */
	public void addOnMessageChangedListener(OnMessageChangedListener listener){
		if(listener != null){
			synchronized(listeners){
				listeners.add(listener);
			}
		}
	}
	
	public void removeOnMessageChangedListener(OnMessageChangedListener listener){
		if(listener != null){
			synchronized(listeners){
				listeners.remove(listener);
			}
		}
	}

}
