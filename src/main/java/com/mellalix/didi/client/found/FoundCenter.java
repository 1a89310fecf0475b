/*
 * Screen showing the latest "fresh" issue and the latest "free" entry fetched from the server,
 * with links to their list screens and to a detail screen. onResume starts a FoundRequestImpl
 * fetch. Its callback forwards the reply as a Message to FoundCenterHandler, which parses the
 * JSON, fills the text views and stores the entry's fid. The activity also listens to
 * MsgCenterManager from initData until onDestroy, toggling a notice image for system types 105,
 * 106 and 107. The back key needs two presses within one second to leave.
 */
package com.mellalix.didi.client.found;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.login.Login;
import com.mellalix.didi.client.msgcenter.Msg;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;
import com.mellalix.didi.client.view.NormalToast;
import com.mellalix.didi.client.view.TipsToast;

import org.json.JSONException;
import org.json.JSONObject;

public class FoundCenter extends BaseActivity implements MsgCenterManager.OnMessageChangedListener {

	private FrameLayout flFCNewPlayList;
	private FrameLayout flFCFreeActionList;
	private LinearLayout llFCLastNewPlay;
	private LinearLayout llFCLastFreeAction;
	private ImageView ivFCFreeActionNotice;

	private TextView tvFCTheme;
	private TextView tvFCKeywords;
	private TextView tvFCTermNum;
	private TextView tvFCTitle;
	private TextView tvFCMerchantName;

	private Context mContext;
	/**
	 * Set from "fid" on a successful parse and passed as "free_action_id" by the
	 * llFCLastFreeAction click; null until then.
	 */
	private String lastFreeActionId = null;

	/**
	 * Once true, onResume stops refetching for the life of this activity instance.
	 */
	private boolean isGotData = false;

	private FoundCenterHandler mFoundCenterHandler;
	/**
	 * Replaced by each fetch, so onDestroy stops and clears only the most recent request.
	 */
	private FoundRequestImpl request = null;

	/**
	 * Travels in Message.arg1, so the handler knows which request the reply belongs to.
	 */
	private static final int FOUND_CENTER_DATA = 0x00;

	@Override
	public void initData() {
		// A Handler built without a Looper binds to the calling thread's looper. The request
		// callback drops replies while this is still null.
		mFoundCenterHandler = new FoundCenterHandler();

		// Paired with the removal in onDestroy.
		MsgCenterManager.getInstance().addOnMessageChangedListener(this);
	}

	@Override
	public void initEvent() {

		flFCNewPlayList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, FoundNewPlays.class));
			}
		});

		flFCFreeActionList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, FoundFreeActions.class));
			}
		});

		llFCLastNewPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent playDetail = new Intent();
				// Login is checked at click time, so a user who has logged in since the screen
				// opened goes straight to the guide.
				if (ClientApplication.getApplication().getLoginInfo() != null) {
					// Without a term the guide shows the newest issue, the one shown here.
					playDetail.setClass(mContext, FoundNewPlaysGuide.class);
				} else {
					// 跳转到登录页面
					playDetail.setClass(mContext, Login.class);
				}
				startActivity(playDetail);
			}
		});

		llFCLastFreeAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent actionDetail = new Intent();
				if (ClientApplication.getApplication().getLoginInfo() != null) {
					// Still null if no fetch has parsed successfully yet.
					actionDetail.putExtra("free_action_id", lastFreeActionId);
					actionDetail.setClass(mContext, FoundFreeActionDetail.class);

				} else {
					// 跳转到登录页面
					actionDetail.setClass(mContext, Login.class);
				}
				startActivity(actionDetail);
			}
		});
	}

	@Override
	public void initView() {
		mContext = this;
		setContentView(R.layout.found_center);
		flFCNewPlayList = (FrameLayout) findViewById(R.id.flFCNewPlayList);
		flFCFreeActionList = (FrameLayout) findViewById(R.id.flFCFreeActionList);

		llFCLastNewPlay = (LinearLayout) findViewById(R.id.llFCLastNewPlay);
		llFCLastFreeAction = (LinearLayout) findViewById(R.id.llFCLastFreeAction);
		ivFCFreeActionNotice = (ImageView) findViewById(R.id.ivFCFreeActionNotice);

		tvFCTheme = (TextView) findViewById(R.id.tvFCTheme);
		tvFCKeywords = (TextView) findViewById(R.id.tvFCKeywords);
		tvFCTermNum = (TextView) findViewById(R.id.tvFCTermNum);
		tvFCTitle = (TextView) findViewById(R.id.tvFCTitle);
		tvFCMerchantName = (TextView) findViewById(R.id.tvFCMerchantName);
	}

	@Override
	public boolean debug() {
		return true;
	}

	private void foundCenterGet(final int type) {
		// The callback does not touch views; it hands the response and its type to the handler.
		request = new FoundRequestImpl(new IInfoReceive() {
			@Override
			public void onMsgReceiver(IInfoReceive.ResponseObj receiveInfo) {
				if (mFoundCenterHandler != null) {
					Message msg = mFoundCenterHandler.obtainMessage();
					msg.arg1 = type;
					msg.obj = receiveInfo;
					mFoundCenterHandler.sendMessage(msg);
				}
			}
		});
		request.setActivity(this);
		request.setDialogTitle(getString(R.string.get_ing));
		request.foundCenter();
	}

	private class FoundCenterHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.arg1;
			switch (type) {
				case FOUND_CENTER_DATA:
					if (msg.obj instanceof IInfoReceive.ResponseObj) {
						IInfoReceive.ResponseObj responseObj = (IInfoReceive.ResponseObj) msg.obj;
						try {
							// Parsed before the status check so the FAILED and fallback branches
							// can read "info"; a body that is not valid JSON goes to the catch and
							// no branch runs.
							JSONObject json = new JSONObject(responseObj.getJsonStr());
							if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
								// isGotData is set only after every field is parsed. A JSONException
								// part-way through, which getString throws on a missing key, leaves
								// it false, so onResume will fetch again.
								JSONObject obj = json.getJSONObject("data");

								// Expected shape: data.fresh holds term, theme and keywords;
								// data.free holds title, merchantname and fid.
								JSONObject objFresh = obj.getJSONObject("fresh");
								tvFCTermNum.setText(objFresh.getString("term") == null ? "0" : objFresh
										.getString("term"));
								tvFCTheme.setText(objFresh.getString("theme") == null ? "" : objFresh
										.getString("theme"));
								tvFCKeywords.setText(objFresh.getString("keywords") == null ? "" : objFresh
										.getString("keywords"));

								JSONObject objFree = obj.getJSONObject("free");
								tvFCTitle.setText(objFree.getString("title") == null ? "" : objFree
										.getString("title"));
								tvFCMerchantName.setText(objFree.getString("merchantname") == null ? "" : objFree
										.getString("merchantname"));

								lastFreeActionId = objFree.getString("fid");
								isGotData = true;
							} else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.FAILED) {
								showToast(json.getString("info"), TipsToast.DialogType.LOAD_FAILURE);
							} else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.TIMEOUT) {
								// Uses a local string instead of the server's "info".
								showToast(getString(R.string.time_out), TipsToast.DialogType.LOAD_FAILURE);
							} else {
								// Any other status falls back to the server's "info", as FAILED
								// does.
								showToast(json.getString("info"), TipsToast.DialogType.LOAD_FAILURE);
							}

						} catch (JSONException e) {
						}
					}
					break;

				default:
					break;
			}
		}
	}

	private void showToast(String content, TipsToast.DialogType type) {
		showTipToast(content, 0, type);
	}

	@Override
	protected void onDestroy() {
		// The request is stopped before its reference is dropped.
		if (request != null) {
			try {
				request.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			request = null;
		}
		MsgCenterManager.getInstance().removeOnMessageChangedListener(this);
		recyleBackgroundMemory(flFCNewPlayList);
		recyleBackgroundMemory(flFCFreeActionList);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// For example, the first resume fetches. After a successful parse, coming back from a
		// detail screen does not fetch again. If the parse failed, every resume retries.
		if (!isGotData) {
			foundCenterGet(FOUND_CENTER_DATA);
		}
		// The red point is recomputed on each resume, as well as on RECEIVE_MSG events in
		// onMessageChanged.
		showRedPoint();
		super.onResume();
	}

	private void showRedPoint() {
		// The notice shows if any of system types 105, 106 or 107 reports a red point.
		if (MsgCenterManager.getInstance().isSystemMsgShowRedPointBySystemType(105, null)
				|| MsgCenterManager.getInstance().isSystemMsgShowRedPointBySystemType(106, null)
				|| MsgCenterManager.getInstance().isSystemMsgShowRedPointBySystemType(107, null)) {
			ivFCFreeActionNotice.setVisibility(View.VISIBLE);
		} else {
			ivFCFreeActionNotice.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMessageChanged(Msg message, MsgCenterManager.OnMessageChangedListener.MessageEvent event) {
		// Only received SystemBeanMsg messages of the same three types trigger an update here;
		// other events are picked up by the next onResume.
		if (message instanceof SystemBeanMsg
				&& event.equals(MsgCenterManager.OnMessageChangedListener.MessageEvent.RECEIVE_MSG)) {// 收到系統消息
			SystemBeanMsg m = (SystemBeanMsg) message;
			if (m.getSystemType() == 105
					|| m.getSystemType() == 106
					|| m.getSystemType() == 107) {
				showRedPoint();
			}
		}
	}

	/**
	 * True during the one second after a first back press.
	 */
	private boolean flags = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 0 ms sets flags; a second press at 600 ms finishes. A second
			// press at 1200 ms finds flags reset and shows the toast again.
			if (flags) {
				NormalToast.dismiss();
				finish();
			} else {
				flags = true;
				NormalToast.showToast(this, getString(R.string.again_to_exit), Toast.LENGTH_SHORT);
				Handler handler = new Handler(getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						flags = false;
					}
				}, 1000);
			}
			// Consuming the key keeps the default back handling from finishing the activity on the
			// first press.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
