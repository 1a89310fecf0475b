/*
 * Runs the screen that waits for merchants after a service demand is published, showing them on a
 * map and deciding where to go next. initView reads the RequestmentBeanMsg extra and either
 * rebuilds the lists from the merchants that message already carries, or registers the demand in
 * the message center and waits. The DemandManager listener turns the result, confirm and verify
 * actions for this demand id into list updates and handler messages on the main thread; confirmed
 * merchants are fetched over HTTP on a worker thread and posted to updateHandler. A 30-second
 * timer posts message 2 to jump to the recommend list unless a result with merchants cancels it
 * first. The back key opens a dialog that either keeps the demand waiting in the background or
 * ends it, and each path navigates by how many merchants were sent to and responded.
 */
package com.mellalix.didi.client.didi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.TabHome;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.Ejectwindow;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.common.XMLPropertyReader;
import com.mellalix.didi.client.database.LHEDBOperationMethod;
import com.mellalix.didi.client.msgcenter.MerchantReplyBeanMsg;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.RequestmentBeanMsg;
import com.mellalix.didi.client.msgcenter.RequestmentBeanMsg.Merchant;
import com.mellalix.didi.client.personal.MerchantDetailBean;
import com.mellalix.didi.client.personal.PersonalServiceRecord;
import com.mellalix.didi.client.view.BackstageDialog;
import com.mellalix.didi.client.view.MultiChoicDialog;
import com.mellalix.didi.client.xmpp.DemandIQ;
import com.mellalix.didi.client.xmpp.DemandManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

//发布需求后等待商家响应的页面
@SuppressLint("ShowToast")
public class MerchantsWaitingbai extends BaseActivity {

	/**
	 * intent extra key.
	 */
	public static final String MSG_ENTITY = "msg";

	/**
	 * One-shot task scheduled by startTimer; it is set to null when it runs or is cancelled, so
	 * stopTimer only cancels a task that is still pending.
	 */
	private MyTimerTask timerTask;
	/**
	 * startTimer is called only at the start of initView, before stopTimer can run; once stopTimer
	 * cancels and nulls this timer, nothing in this class schedules on it again.
	 */
	private Timer timer = new Timer();

	/**
	 * Set through setResultCallback; called with (false, null) on each resume and with the collect
	 * flag and merchant id from a RESULT_OK activity result.
	 */
	private ResultCallback callback;

	/**
	 * The msgid of the intent's message; incoming IQs are matched against it, and it is the key
	 * for message center, database and server requests.
	 */
	public String demandid;

	/**
	 * Every merchant the demand went to: online, offline and outstation from a result IQ in that
	 * order, or the converted merchant list of a reopened message.
	 */
	private ArrayList<MerchantDetailBean> totalMerchants;

	private RequestmentBeanMsg msg;
	/**
	 * Count from the result IQ, or the restored list size; 0 means nobody received the demand,
	 * which sends endDemand and endDemandJump down their empty paths.
	 */
	private int totalCount = 0;

	private Context mContext;
	/**
	 * True when the intent's message already carried merchants; the sending animation then skips
	 * the count display and the dialog's OK button goes straight to the home tab.
	 */
	private boolean isGoingfromMsgCenter = false;
	/**
	 * Cleared while delayShowSendMsg is running; BackPressedhandle, endDemand and BackgroundWait
	 * do nothing until it is true again.
	 */
	private boolean anmitaionEnd = true;

	/**
	 * Merchants that were online when the demand went out (status 1 or 2 when restored);
	 * endDemandJump lists these first.
	 */
	private ArrayList<MerchantDetailBean> onlineMerchants;

	/**
	 * Outstation merchants (status -1 when restored); endDemandJump uses them only to pad a short
	 * online list.
	 */
	private ArrayList<MerchantDetailBean> outstationMerchants;

	/**
	 * Merchants that confirmed; it enables group sending and becomes the list for
	 * DidiResponsedList and the group-send dialog.
	 */
	private ArrayList<MerchantDetailBean> responsedMerchants;

	private TextView groupSendTextView;

	private DiDiAroundBusinessMapFragment merchantsWaitiangabaiMapFragment;
	/**
	 * Holds the running end-demand or background-wait request so onDestroy can stop it.
	 */
	DiDiRequestInterface requestInterface = null;

	@Override
	public void initView() {
		// The countdown starts before anything else; it is cancelled in the reopen branch below,
		// by a result IQ with a positive count, or in onDestroy.
		startTimer();
		mContext = this;
		msg = getIntent()
				.getParcelableExtra(MerchantsWaitingbai.MSG_ENTITY);
		setContentView(R.layout.merchantswaitingbai);
		// The left click goes to the same back handling as the back key; the right "群发" text opens
		// GroupSend only after at least one merchant has responded.
		CommonTitleBar.addRightTextToTitleBar(this,
				0,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BackPressedhandle();
					}
				}, msg == null ? "未知服务名称" : msg.getServiceName(), "群发",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != responsedMerchants
								&& responsedMerchants.size() > 0)
							GroupSend();
					}
				});
		groupSendTextView = (TextView) findViewById(2);
		// Group sending starts disabled and is enabled by a confirm IQ or by a restored list that
		// already has responses.
		setGroupTextUnEnable();
		demandid = msg.getMsgid();
		merchantsWaitiangabaiMapFragment = (DiDiAroundBusinessMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.merchantsWaitiangabaiMapFragmentMap);

		/* 设置需求id和SID */
		merchantsWaitiangabaiMapFragment.setCurrenDemandId(demandid);
		// The sid is handed to the map as a string by concatenation.
		merchantsWaitiangabaiMapFragment.setCurrenSid(msg.getSid() + "");
		merchantsWaitiangabaiMapFragment.setDingMid(MsgCenterManager
				.getInstance().getMidDingByMsgCenterId(demandid));

		// A message that already carries merchants means an existing demand is being reopened: the
		// timer is stopped, the lists are rebuilt locally, and message 3 draws them with no
		// animation.
		if (msg.getMerchantsList() != null && msg.getMerchantsList().size() > 0) {
			isGoingfromMsgCenter = true;
			stopTimer();
			totalMerchants = ChantToDetail(msg.getMerchantsList());
			// Online keeps status 1 and 2, outstation keeps -1, and responded merchants are read
			// from the database by demand id rather than from this list.
			onlineMerchants = getlocalSendedList(msg.getMerchantsList());
			outstationMerchants = getOutStationList(msg.getMerchantsList());
			responsedMerchants = getlocalResponsedList(msg.getMerchantsList());
			totalCount = totalMerchants.size();
			handler.sendEmptyMessage(3);
		} else {
			// A new demand is added to the message center so it is listed while waiting.
			MsgCenterManager.getInstance().addMsgCenter(msg);
		}

	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {
		// Removed again in onDestroy, so IQs stop arriving once the activity is gone.
		DemandManager.getInstance().addDemandEventListener(demandListener);
	}

	DemandManager.OnDemandEventListener demandListener = new DemandManager.OnDemandEventListener() {

		@Override
		public void onReceive(DemandIQ iq) {

			print("cc", "------receive demand iq------");

			// Each action is handled only when the IQ id equals demandid, so events for other
			// demands are ignored.
			if (iq.getAction() == DemandIQ.DemandAction.ACTION_RESULTDEMAND) {
				// 群发回来
				if (demandid.equals(iq.getId())) {
					// Integer.valueOf throws NumberFormatException on a count that is not a
					// number.
					totalCount = Integer.valueOf(iq.getCount());
					onlineMerchants = (ArrayList<MerchantDetailBean>) iq
							.getInstation().onlines;
					// A count of 0 leaves the timer running, so 30 seconds later message 2 jumps
					// to the recommend list.
					if (totalCount > 0) {
						stopTimer();
					}
					// The online, offline, outstation order fixes the index delayShowSendMsg uses
					// to update each marker.
					totalMerchants = new ArrayList<MerchantDetailBean>();
					totalMerchants.addAll(iq.getInstation().onlines);
					totalMerchants.addAll(iq.getInstation().offlines);
					totalMerchants.addAll(iq.getOutstaion().merchants);
					outstationMerchants = (ArrayList<MerchantDetailBean>) iq
							.getOutstaion().merchants;
					// The handler belongs to the main thread where the activity was built, so the
					// map is touched there and not on the listener's thread.
					handler.sendEmptyMessage(1);

					// 插入数据库
					LHEDBOperationMethod db = LHEDBOperationMethod.getInstance();
					// All merchants are saved with rid set to demandid, and only the online ones
					// are then marked as received.
					db.addMerchantList(DetailToChant(totalMerchants));
					// 修改状态为1(已收到)
					updateMerchantsStatus(onlineMerchants);
				}
			} else if (iq.getAction() == DemandIQ.DemandAction.ACTION_CONFIRM) {
				if (demandid.equals(iq.getId())) {
					if (responsedMerchants == null) {
						responsedMerchants = new ArrayList<MerchantDetailBean>();
					}
					// The merchant id is the sender's local part up to the first underscore; for
					// example "123_x@host/res" gives "123".
					String bid = iq.getFrom().split("@")[0].split("_")[0];

					final String businessId = bid;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (businessId != null) {
								String businessTips = XMLPropertyReader
										.getString(R.string.publish_demand_businesstip);
								String getdemandTips = XMLPropertyReader
										.getString(R.string.publish_demand_getdemandtip);
								showToast(getApplicationContext(),
										businessTips + businessId
												+ getdemandTips, 0);
								setGroupTextEnable();
								// isYao stays true when the merchant was not in the online list;
								// each branch starts exactly one download, and the flag tells
								// updateHandler whether to add a new marker or recolour an
								// existing one.
								boolean isYao = true;
								if (onlineMerchants == null) {
									onlineMerchants = new ArrayList<MerchantDetailBean>();
								}
								for (MerchantDetailBean bean : onlineMerchants) {
									if (bean.getMid().equals(businessId)) {
										isYao = false;
										new downloadBusinessInfoThread(
												businessId, isYao).start();
										break;
									}
								}
								if (isYao) {
									new downloadBusinessInfoThread(businessId,
											isYao).start();
								}
							}
						}
					});

				}
			} else if (iq.getAction() == DemandIQ.DemandAction.ACTION_VERIFY) {
				// A verify action shows its content, opens PersonalServiceRecord flagged as coming
				// from this screen, and finishes this activity.
				if (demandid.equals(iq.getId())) {
					final String content = iq.getContent();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Ejectwindow.toservice(MerchantsWaitingbai.this,
									CommonTitleBar
											.getTitleLayout(MerchantsWaitingbai.this),
									"" + content);

							Intent orderIntent = new Intent();
							orderIntent.putExtra("isformWaitingbar", true);
							orderIntent
									.setClass(getApplicationContext(),
											PersonalServiceRecord.class);
							startActivity(orderIntent);
							finish();
						}
					});
				}
			}

		}
	};

	/*
	 * 接收动画，填充数据
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Message 1 is a result that arrived (draw, recenter, animate), 2 is the timeout
			// (recommend list), and 3 is a reopened demand (draw sent and responded merchants at
			// once).
			Log.i("qq", "msg.what=" + msg.what);
			/*
			 * 逐个逐个的加入并显示.
			 */

			if (msg.what == 1) {
				Log.i("qq", "totalMerchants=" + totalMerchants);
				merchantsWaitiangabaiMapFragment
						.addAllSendedBusinessCount(totalMerchants);

				/* 重新添加和居中 */
				merchantsWaitiangabaiMapFragment.addLocationCenterOvelay(true,
						MerchantsWaitingbai.this.msg.getLatitude(),
						MerchantsWaitingbai.this.msg.getLongitude());
				merchantsWaitiangabaiMapFragment.refreshLocationCenterOvelay();

				delayShowSendedMsg();

			} else if (msg.what == 2) {

				jumpRecomandList();

			} else if (msg.what == 3) {
				showSendedAndResponsedMerchant();

				/* 重新添加和居中 */
				merchantsWaitiangabaiMapFragment.addLocationCenterOvelay(true,
						MerchantsWaitingbai.this.msg.getLatitude(),
						MerchantsWaitingbai.this.msg.getLongitude());
				merchantsWaitiangabaiMapFragment.refreshLocationCenterOvelay();
			}

		};
	};

	/**
	 * anmitaionEnd is cleared before the first tick, 200 ms out, so back handling is blocked for
	 * the whole animation.
	 */
	private void delayShowSendedMsg() {
		anmitaionEnd = false;
		print("back", "total count==" + totalCount);
		handler.postDelayed(delayShowSendMsg, 200);

	}

	/**
	 * SendCountTmp is the next index into totalMerchants for the animation.
	 */
	int SendCountTmp = 0;
	int SendedCountTmp = 0;

	Runnable delayShowSendMsg = new Runnable() {

		@Override
		public void run() {
			// Trace with totalCount 3: ticks 0, 1 and 2 each update a marker, tick 3 only shows
			// the count, and tick 4 stops the loop and sets anmitaionEnd, so there are totalCount
			// + 1 ticks 50 ms apart.
			if (SendCountTmp > totalCount) {
				handler.removeCallbacks(this);
				anmitaionEnd = true;
			} else {
				anmitaionEnd = false;

				if (!isGoingfromMsgCenter)// 表示不是从消息中心进入详情页面
					merchantsWaitiangabaiMapFragment
							.ShowSendedMsg(SendCountTmp);

				// SendCountTmp reaches totalCount on the last tick, so this bound keeps get()
				// inside the list.
				if (SendCountTmp <= totalCount - 1) {
					MerchantDetailBean bean = totalMerchants.get(SendCountTmp);
					merchantsWaitiangabaiMapFragment
							.updateSendedBusiness(bean.getMid());
				}

				SendCountTmp = SendCountTmp + 1;
				SendedCountTmp = SendedCountTmp + 1;
				handler.postDelayed(this, 50);

			}
		}
	};

	/**
	 * Used only for reopened demands, where getlocalResponsedList always supplies a list, even an
	 * empty one.
	 */
	private void showSendedAndResponsedMerchant() {
		merchantsWaitiangabaiMapFragment.addAllSendedBusinesserFromMap(totalMerchants);

		for (MerchantDetailBean bean : responsedMerchants) {
			merchantsWaitiangabaiMapFragment.updateResponesedBusiness(bean,
					false);
		}
		if (responsedMerchants.size() > 0)
			setGroupTextEnable();
	}

	@Override
	public boolean debug() {
		return true;
	}

	private void setGroupTextEnable() {
		groupSendTextView.setEnabled(true);
		groupSendTextView.setTextColor(XMLPropertyReader
				.getColor(R.color.common_enable_color));
	}

	private void setGroupTextUnEnable() {
		groupSendTextView.setEnabled(false);
		groupSendTextView.setTextColor(XMLPropertyReader
				.getColor(R.color.common_unenable_color));
	}

	/**
	 * The back key is consumed and routed to the dialog, so the activity is not finished by
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean isConsum = false;
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			BackPressedhandle();
			isConsum = true;
		} else {
			isConsum = super.onKeyDown(keyCoder, event);
		}
		return isConsum;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 刷新主页面数据
		if (callback != null)
			callback.onCallbackResult(false, null);
	}

	@Override
	protected void onDestroy() {
		// The listener is removed first so no IQ arrives into torn-down state; both handlers lose
		// their pending work, and downloadBusinessInfoThread checks updateHandler for null before
		// posting.
		super.onDestroy();
		// Unregister demand listener
		DemandManager.getInstance().removeDemandEventListener(demandListener);

		stopTimer();

		handler.removeCallbacksAndMessages(null);
		handler = null;

		updateHandler.removeCallbacksAndMessages(null);
		updateHandler = null;
		
		if (requestInterface != null) {
			try {
				requestInterface.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			requestInterface = null;
		}
		if (totalMerchants != null)
			totalMerchants.clear();
		if(onlineMerchants!=null)
			onlineMerchants.clear();
		if(outstationMerchants!=null)
			outstationMerchants.clear();
		
		merchantsWaitiangabaiMapFragment = null;
		callback = null;
	}

	/**
	 * 申请收藏和添加定向商家回调
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (arg1 == RESULT_OK) {
			boolean isCollected = arg2.getBooleanExtra("isCollect", false);
			String mid = arg2.getStringExtra("collectMid");

			if (callback != null)
				callback.onCallbackResult(isCollected, mid);

		}

	}

	/*
	 * 进入群发页面
	 */
	MultiChoicDialog mMultiChoicDialog;

	/**
	 * The selection array starts all false and lines up index for index with responsedMerchants;
	 * OK sends the chosen ones to DidiMsgGroupSend with the demand id, and an empty choice shows a
	 * prompt instead.
	 */
	private void GroupSend() {

		boolean[] booleans = new boolean[responsedMerchants.size()];

		mMultiChoicDialog = new MultiChoicDialog(this, responsedMerchants,
				booleans);

		mMultiChoicDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean[] selItems = mMultiChoicDialog.getSelectItem();

				int size = selItems.length;
				ArrayList<Merchant> sendlist = new ArrayList<Merchant>();
				for (int i = 0; i < size; i++) {
					if (selItems[i]) {
						MerchantDetailBean bean = responsedMerchants.get(i);
						sendlist.add(DetailToChant(bean));
					}
				}
				if (sendlist.size() > 0) {
					Intent groupSend = new Intent();
					groupSend.putParcelableArrayListExtra("list", sendlist);
					groupSend.putExtra("demandid", demandid);
					groupSend
							.setClass(getApplicationContext(),
									DidiMsgGroupSend.class);
					startActivity(groupSend);
				} else {
					Ejectwindow.stopshow(MerchantsWaitingbai.this);
					Ejectwindow.toservice(
							MerchantsWaitingbai.this,
							CommonTitleBar
									.getTitleLayout(MerchantsWaitingbai.this),
							getString(R.string.publish_groupsend_nochoice));
				}
			}

		});
		mMultiChoicDialog.show();
	}

	/**
	 * With no merchants sent, the entry is deleted and the home tab opens; with responses,
	 * DidiResponsedList gets the list, demand id and sid; otherwise the server is asked to end the
	 * demand.
	 */
	private void endDemand() {
		print("send", "anmitaionEnd==" + anmitaionEnd);
		if (anmitaionEnd) {
			if (totalCount == 0) {
				print("send", "send count==" + totalCount);
				MsgCenterManager.getInstance().deleteMsgCenterById(demandid,
						1, false);
				jumpTabHomeMsgCenter();
			} else if (responsedMerchants != null
					&& responsedMerchants.size() > 0) {
				Intent responsed = new Intent();
				responsed.putParcelableArrayListExtra("list",
						responsedMerchants);
				responsed.putExtra("demandid", demandid);
				print("sid", msg.getSid() + "");
				responsed.putExtra("sid", msg.getSid() + "");
				responsed
						.setClass(getApplicationContext(),
								DidiResponsedList.class);
				startActivity(responsed);
				finish();
			} else {
				/*
				 * 调用结束需求接口，然后跳转到发送列表
				 */

				requestInterface = new DiDiRequestInterface(
						new IInfoReceive() {
							@Override
							public void onMsgReceiver(
									ResponseObj receiveInfo) {
								// On OK the message center entry is deleted and on FAILED the info
								// text is shown; endDemandJump follows for every type, but not
								// when the response is not valid JSON.
								try {
									JSONObject json = new JSONObject(
											receiveInfo.getJsonStr());
									if (receiveInfo.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
										MsgCenterManager
												.getInstance()
												.deleteMsgCenterById(demandid,
														1,
														false);
									}

									if (receiveInfo.getMsgType() == IInfoReceive.ReceiveMsgType.FAILED) {
										final String info = json
												.getString("info");

										MerchantsWaitingbai.this
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Ejectwindow
																.toservice(
																		MerchantsWaitingbai.this,
																		CommonTitleBar
																				.getTitleLayout(MerchantsWaitingbai.this),
																		"" + info);
													}
												});
									}
									endDemandJump();
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
				requestInterface.setActivity(this);
				Map<String, String> params = new HashMap<String, String>();
				String userid = ClientApplication.getApplication()
						.getLoginInfo().getUserid();
				String demanid = demandid;
				params.put("demandid", demanid);
				params.put("userid", userid);
				Ejectwindow.stopshow(this);
				requestInterface.setDialogTitle("结束需求");
				requestInterface.sendendDemand(params, true);
			}

		}
	}

	/**
	 * Runs on the main thread because it is reached from the request callback.
	 */
	private void endDemandJump() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With merchants sent but none responded, the sent list is padded to 8 from
				// outstation: 5 online and 10 outstation give 5 + 3 = 8; 9 online keep all 9 with
				// no outstation; an empty result goes to the home tab.
				if (totalCount > 0
						&& (responsedMerchants == null || responsedMerchants
								.size() == 0)) {
					ArrayList<MerchantDetailBean> list = new ArrayList<MerchantDetailBean>();
					list.addAll(onlineMerchants);
					if (onlineMerchants.size() < 8) {
						int extenal = 8 - onlineMerchants.size();
						for (int index = 0; index < outstationMerchants.size(); index++) {
							if (index == extenal)
								break;
							list.add(outstationMerchants.get(index));
						}
					}
					if (list.size() > 0) {
						Intent sended = new Intent();
						sended.putParcelableArrayListExtra("list", list);
						sended.putExtra("demandid", demandid);
						sended.setClass(getApplicationContext(),
								DidiSendedList.class);
						startActivity(sended);
						finish();
					} else {
						jumpTabHomeMsgCenter();
					}
				} else if (totalCount == 0) {
					jumpRecomandList();
				}
			}
		});
	}

	/*
	 * 返回处理，弹出BackstageDialog
	 */
	private void BackPressedhandle() {
		print("back", "anmitaionEnd==" + anmitaionEnd);
		// Nothing happens while the animation runs; OK keeps the demand waiting (or just leaves
		// when reopened from the message center), and cancel ends it.
		if (anmitaionEnd) {
			BackstageDialog backstageDialog = new BackstageDialog(mContext);

			backstageDialog.setOnOKButtonListener(
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// 显示消息中心Tab
							if (isGoingfromMsgCenter) {
								jumpTabHomeMsgCenter();
							} else {
								BackgroundWait();
							}
						}

					});

			backstageDialog.setOnCancelButtonListener(
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							endDemand();
						}
					});

			backstageDialog.show();
		}
	}

	/**
	 * Opens TabHome with jump_index 1 and finishes this screen.
	 */
	private void jumpTabHomeMsgCenter() {
		Intent tabHome = new Intent(getApplicationContext(), TabHome.class);
		tabHome.putExtra("jump_index", 1);
		startActivity(tabHome);
		finish();
	}

	private void jumpRecomandList() {
		Intent recomand = new Intent();
		// Without merchants there is nothing to recommend, so TabHome opens instead.
		if (totalMerchants == null || totalMerchants.size() == 0) {
			recomand.setClass(getApplicationContext(), TabHome.class);
		} else {
			recomand.putParcelableArrayListExtra("list", totalMerchants);
			recomand.putExtra("demandid", demandid);
			recomand.setClass(getApplicationContext(), DidiRecomandList.class);
		}
		startActivity(recomand);
		finish();
	}

	/**
	 * Sends did and userid as a background-wait request; the response is read on the request's
	 * callback and UI work is posted to the main thread.
	 */
	private void BackgroundWait() {
		if (anmitaionEnd) {
			requestInterface = new DiDiRequestInterface(
					new IInfoReceive() {

						@Override
						public void onMsgReceiver(
								ResponseObj receiveInfo) {
							try {
								JSONObject json = new JSONObject(
										receiveInfo.getJsonStr());
								// getString throws JSONException when "info" is missing, so such a
								// response is dropped before any branch runs.
								final String info = json
										.getString("info");
								// ok 跳转到消息中心
								if (receiveInfo.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
									MerchantsWaitingbai.this
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// The kept-for time comes from DidiRule for this sid
													// and is formatted into the message shown before
													// moving to the home tab.
													String saveTime = DidiRule
															.getSaveTime(""
																	+ msg.getSid());
													String content = String
															.format("您的%s需求后台将为您保留%s",
																	msg.getServiceName(),
																	""
																			+ saveTime);
													Ejectwindow
															.toservice(
																	MerchantsWaitingbai.this,
																	CommonTitleBar
																			.getTitleLayout(MerchantsWaitingbai.this),
																	content);

													jumpTabHomeMsgCenter();
												}
											});
								} else if (receiveInfo.getMsgType() == IInfoReceive.ReceiveMsgType.TIMEOUT) {
									MerchantsWaitingbai.this
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Ejectwindow
															.toservice(
																	MerchantsWaitingbai.this,
																	CommonTitleBar
																			.getTitleLayout(MerchantsWaitingbai.this),
																	info);
												}
											});
								} else {
									MerchantsWaitingbai.this
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Ejectwindow
															.toservice(
																	MerchantsWaitingbai.this,
																	CommonTitleBar
																			.getTitleLayout(MerchantsWaitingbai.this),
																	"需求已结束啦!");
												}
											});

									// Any other result deletes the entry with the last flag true
									// and finishes.
									MsgCenterManager
											.getInstance()
											.deleteMsgCenterById(demandid,
													1,
													true);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			requestInterface.setActivity(this);
			// 发送后台等待
			Map<String, String> params = new HashMap<String, String>();
			String userid = ClientApplication
					.getApplication().getLoginInfo()
					.getUserid();
			String demanid = demandid;
			params.put("did", demanid);
			params.put("userid", userid);

			Ejectwindow.stopshow(MerchantsWaitingbai.this);
			requestInterface.setDialogTitle("正在处理");
			requestInterface
					.sendBackgroundWait(params, true);

		}
	}

	/**
	 * 将商家状态改为1(已收到)
	 */
	private void updateMerchantsStatus(List<MerchantDetailBean> list) {
		// Each merchant gets a reply record with rid set to demandid and status 1, passed to the
		// message center.
		for (MerchantDetailBean bean : list) {
			MerchantReplyBeanMsg mMerchantReplyBeanMsg = new MerchantReplyBeanMsg();
			mMerchantReplyBeanMsg.setMid(bean.getMid());
			mMerchantReplyBeanMsg.setRid(demandid);
			mMerchantReplyBeanMsg.setStatus(1);
			MsgCenterManager.getInstance().updateMerchantsStatus(
					mMerchantReplyBeanMsg, true);
		}
	}

	/**
	 * detail转化为Merchant的list
	 */
	private ArrayList<Merchant> DetailToChant(List<MerchantDetailBean> source) {
		// Null beans become null entries, because the single-item overload returns null for them.
		ArrayList<Merchant> result = new ArrayList<Merchant>();
		for (MerchantDetailBean bean : source) {
			Merchant chant = DetailToChant(bean);
			result.add(chant);
		}
		return result;
	}

	/**
	 * Merchant的list转化为detail
	 */
	private ArrayList<MerchantDetailBean> ChantToDetail(List<Merchant> source) {
		ArrayList<MerchantDetailBean> result = new ArrayList<MerchantDetailBean>();
		for (Merchant chant : source) {
			MerchantDetailBean bean = ChantToDetailBean(chant);
			result.add(bean);
		}
		return result;
	}

	/**
	 * 将本地标志为1,2的商家取出来
	 */
	private ArrayList<MerchantDetailBean> getlocalSendedList(
			List<Merchant> list) {
		ArrayList<MerchantDetailBean> tmp = new ArrayList<MerchantDetailBean>();
		for (Merchant chant : list) {
			// The status string is parsed each time; a non-numeric or null status throws, and only
			// 1 and 2 are kept.
			if (Integer.valueOf(chant.getStatus()) > 0
					&& Integer.valueOf(chant.getStatus()) < 3) {
				MerchantDetailBean bean = ChantToDetailBean(chant);
				tmp.add(bean);
			}
		}

		return tmp;
	}

	/**
	 * 从数据库里获取已响应的商家
	 */
	private ArrayList<MerchantDetailBean> getlocalResponsedList(
			List<Merchant> list) {
		// The list parameter is not read; responses come from the database by rid, so demandid
		// must parse as an int.
		ArrayList<MerchantDetailBean> tmp = new ArrayList<MerchantDetailBean>();
		LHEDBOperationMethod db = LHEDBOperationMethod.getInstance();
		List<Merchant> responsedList = db
				.getRMerchantReplyListByRid(Integer.valueOf(demandid));
		for (Merchant chant : responsedList) {
			MerchantDetailBean bean = ChantToDetailBean(chant);
			tmp.add(bean);
		}
		return tmp;
	}

	private ArrayList<MerchantDetailBean> getOutStationList(List<Merchant> list) {
		ArrayList<MerchantDetailBean> tmp = new ArrayList<MerchantDetailBean>();
		for (Merchant chant : list) {
			// Only status -1 counts as outstation.
			if (Integer.valueOf(chant.getStatus()) == -1) {
				MerchantDetailBean bean = ChantToDetailBean(chant);
				tmp.add(bean);
			}
		}

		return tmp;
	}

	/**
	 * DetailBean转为chant
	 */
	private Merchant DetailToChant(MerchantDetailBean bean) {
		// Copies the shown fields and stamps rId with the current demandid; null input gives null.
		Merchant chant = null;
		if (bean == null) {
			chant = null;
		} else {
			chant = new Merchant();
			chant.setBusinessName(bean.getBusinessname());
			chant.setAddress(bean.getAddress());
			chant.setMid(bean.getMid());
			chant.setPhoto(bean.getPhoto());
			chant.setLatitude(bean.getLatitude());
			chant.setLongitude(bean.getLongitude());
			chant.setrId(demandid);
			chant.setMobile(bean.getMobile());
			chant.setStars(bean.getStars());
			chant.setAttitude(bean.getAttitude());
			chant.setServicequality(bean.getServicequality());
			chant.setIntegrityindex(bean.getIntegrityindex());
			chant.setIsenterprise(bean.getIsenterprise());
			chant.setAuth(bean.getAuth());
		}
		return chant;
	}

	/**
	 * Merchant转为MerchantDetailBean
	 */
	private MerchantDetailBean ChantToDetailBean(Merchant chant) {
		// The reverse copy, without rId; null input gives null.
		MerchantDetailBean bean = null;
		if (chant == null) {
			bean = null;
		} else {
			bean = new MerchantDetailBean();
			bean.setMid(chant.getMid());
			bean.setPhoto(chant.getPhoto());
			bean.setMobile(chant.getMobile());
			bean.setLatitude(chant.getLatitude());
			bean.setLongitude(chant.getLongitude());
			bean.setAddress(chant.getAddress());
			bean.setStars(chant.getStars());
			bean.setBusinessname(chant.getBusinessName());
			bean.setAttitude(chant.getAttitude());
			bean.setServicequality(chant.getServicequality());
			bean.setIntegrityindex(chant.getIntegrityindex());
			bean.setAuth(chant.getAuth());
			bean.setIsenterprise(chant.getIsenterprise());
		}
		return bean;
	}

	private MerchantDetailBean getBusinessInfo(String mid) throws Exception {
		String userid = ClientApplication.getApplication().getLoginInfo()
				.getUserid();
		// Both query values are URL-encoded as UTF-8; String.valueOf turns a null id into the text
		// "null".
		String spec = "http://merchant-api.example/api/demand/merchantinfo?" + "userid="
				+ URLEncoder.encode(String.valueOf(userid), "UTF-8") + "&mid="
				+ URLEncoder.encode(String.valueOf(mid), "UTF-8");
		URL url = new URL(spec);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
		// Only the read has a 5-second timeout; the connect timeout is left at its default.
		connection.setReadTimeout(5 * 1000);
		connection.connect();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int length;
		// A non-200 reply, or a body whose status is not 1, gives null; the body is decoded with
		// the platform default charset by toString().
		if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream is = connection.getInputStream();
			while ((length = is.read(buff)) != -1) {
				baos.write(buff, 0, length);
				baos.flush();
			}
			String str = baos.toString();
			MerchantDetailBean bean = null;
			JSONObject jo = new JSONObject(str);
			if (jo.getInt("status") == 1) {
				JSONObject data = jo.getJSONObject("data");
				bean = MerchantDetailBean.getMerchantDetail(data);
				return bean;
			}
		}
		return null;
		} finally {
			connection.disconnect();
		}
	}

	public interface ResultCallback {
		/**
		 * 结果回调，用于刷新
		 * 
		 * @param isConllect
		 * @param mid
		 */
		public void onCallbackResult(boolean isConllect, String mid);

	}

	/**
	 * Runs getBusinessInfo off the main thread and posts the result to updateHandler.
	 */
	class downloadBusinessInfoThread extends Thread {

		private String mid;
		private boolean isYao;

		public downloadBusinessInfoThread(String mid, boolean isYao) {
			this.mid = mid;
			this.isYao = isYao;
		}

		@Override
		public void run() {
			super.run();
			// Null, empty and "null" ids are skipped, so no request is made for them.
			if (mid != null && !"".equals(mid) && !"null".equals(mid)) {
				try {
					MerchantDetailBean bean = getBusinessInfo(mid);
					if (updateHandler != null) {
						android.os.Message msg = updateHandler
								.obtainMessage();
						msg.obj = bean;
						msg.what = 0;
						// arg1 is 0 for a merchant that needs a new marker and 1 for one already
						// on the map; a null bean is still posted and ignored by the handler.
						if (isYao) {
							msg.arg1 = 0;
						} else {
							msg.arg1 = 1;
						}
						updateHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler() {
		// Runs on the main thread, which owns the map fragment and responsedMerchants.
		public void handleMessage(android.os.Message msg) {
			MerchantDetailBean bean = (MerchantDetailBean) msg.obj;
			int arg1 = msg.arg1;
			// The merchant is saved to the message center and added to responsedMerchants in both
			// cases; only the marker call differs.
			if (bean != null) {
				// 保存商家信息
				MsgCenterManager.getInstance().updateMerchantData(
						DetailToChant(bean));
				if (arg1 == 0) {
					responsedMerchants.add(bean);
					merchantsWaitiangabaiMapFragment
							.addResponsedBusinesser(bean);
				} else {
					// 商家已经存在，所以需要换色
					responsedMerchants.add(bean);
					merchantsWaitiangabaiMapFragment.updateResponesedBusiness(
							bean, true);
				}
				print("bean", "bean a=" + bean.getIntegrityindex() + "b=="
						+ bean.getAttitude() + "c==" + bean.getServicequality());
			}
		};

	};

	/**
	 * Runs on the Timer thread, so it only posts message 2 and leaves the navigation to the
	 * main-thread handler.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			handler.sendEmptyMessage(2);
			timerTask = null;
		}

	}

	/**
	 * 30 seconds, in milliseconds.
	 */
	public static final long DELAY_RECOMAND_TIMEOUT = 30 * 1000l;

	private void startTimer() {
		timerTask = new MyTimerTask();
		timer.schedule(timerTask, DELAY_RECOMAND_TIMEOUT);
	}

	/**
	 * Cancelling the Timer also discards any scheduled task and ends its thread, so a later call
	 * finds both fields null and does nothing.
	 */
	private void stopTimer() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void setResultCallback(ResultCallback callback) {
		this.callback = callback;
	}

}
