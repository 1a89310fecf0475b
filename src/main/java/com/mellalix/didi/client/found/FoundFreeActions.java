/*
 * Shows a paged, pull-to-refresh list of free actions fetched from the server, plus a popup with
 * the action rules. ActionsGet sends both kinds of request. List replies are parsed in refreshData
 * on the UI thread, using requestType to decide between replacing the list and appending to it.
 * Rules replies go through FreeActionsHandler, which fills and shows the popup. Message-center
 * events for system types 105, 106 and 107 rebuild foundFreeActionIdList, and the adapter uses it
 * to show a notice icon on rows whose fid appears there. initView must run before initData and
 * initEvent, because they use mContext and lvFFAActions.
 */
package com.mellalix.didi.client.found;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.common.IInfoReceive.ReceiveMsgType;
import com.mellalix.didi.client.common.IInfoReceive.ResponseObj;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.login.Login;
import com.mellalix.didi.client.msgcenter.Msg;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.MsgCenterManager.OnMessageChangedListener;
import com.mellalix.didi.client.msgcenter.MsgCenterManager.OnMessageChangedListener.MessageEvent;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.view.TipsToast.DialogType;
import com.mellalix.didi.client.view.XListView;
import com.mellalix.didi.client.view.XListView.IXListViewListener;
import com.mellalix.xmpp.core.helper.XmppNetworkHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundFreeActions extends BaseActivity implements
		OnMessageChangedListener, OnScrollListener {
	/**
	 * Intent extra key under which the tapped action's fid is passed to FoundFreeActionDetail.
	 */
	public static final String FREE_ACTION_ID = "free_action_id";

	/**
	 * Request codes passed to ActionsGet; the same value goes into Message.arg1 so
	 * FreeActionsHandler can tell which reply it received.
	 */
	private final static int FREE_ACTIONS_GET = 0;
	private final static int FREE_ACTION_REGULATION = 1;
	private FreeActionsAdapter mFreeActionsAdapter = null;
	private FreeActionsHandler mFreeActionsHandler;

	private RelativeLayout rlFoundFreeActions;
	private LinearLayout llFFATranslucence;
	private PopupWindow regulationPop;
	private View regulationView;
	private TextView tvPopFFARContent;
	private TextView tvPopFFARIKonw;

	private XListView lvFFAActions;
	private Context mContext;
	private List<FoundFreeActionItemBean> freeActionsList;
	private AsyncImageLoader loader = null;
	/**
	 * Paging cursor: "0" asks for the first page, and after each parsed page it holds the fid of
	 * the last item in freeActionsList.
	 */
	private String lastActionId = "0";

	private List<String> foundFreeActionIdList = null;
	/**
	 * Set before each list request; refreshData reads it to clear the list (Refresh) or append to
	 * it (More).
	 */
	RequestType requestType = RequestType.Refresh;

	enum RequestType {
		Refresh, More
	}

	/**
	 * Guards against overlapping list requests: set when a list request is sent and cleared when
	 * any list reply arrives.
	 */
	private boolean isRefreshing = false;
	/**
	 * Becomes true when a page has fewer than 10 items or empty data, and then blocks load-more.
	 */
	private boolean isEnd = false;

	/**
	 * Set by the first list reply of any kind, so only the first list request is given the
	 * activity and dialog title.
	 */
	private boolean isSuccessGet = false;

	@Override
	public void initData() {

		// Handler() binds to the looper of the thread that calls initData, and rules replies are
		// handled there.
		mFreeActionsHandler = new FreeActionsHandler();
		loader = AsyncImageLoader.getInstance(mContext);
		freeActionsList = new ArrayList<FoundFreeActionItemBean>();
		// Creates the adapter; it is attached only if lvFFAActions already exists, which is why
		// initView must come first.
		updateActionAdapter();

		ActionsGet(FREE_ACTIONS_GET, lastActionId);

		// Paired with removeOnMessageChangedListener in onDestroy.
		MsgCenterManager.getInstance().addOnMessageChangedListener(this);
	}

	/**
	 * The first call creates and attaches the adapter; later calls only notify it that the data
	 * changed.
	 */
	private void updateActionAdapter() {
		if (mFreeActionsAdapter == null) {
			mFreeActionsAdapter = new FreeActionsAdapter();
			if (lvFFAActions != null) {
				lvFFAActions.setAdapter(mFreeActionsAdapter);
			}
		} else {
			mFreeActionsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds only the most recent request, since each ActionsGet call replaces it, so onDestroy can
	 * stop that one.
	 */
	private FoundRequestImpl request = null;

	private void ActionsGet(final int type, String lastid) {
		request = new FoundRequestImpl(new IInfoReceive() {
			@Override
			public void onMsgReceiver(ResponseObj receiveInfo) {
				// List replies are handled on the callback thread, with UI work posted through
				// runOnUiThread; every other type is forwarded to the handler.
				if (type == FREE_ACTIONS_GET) {
					isRefreshing = false;
					isSuccessGet = true;
					switch (receiveInfo.getMsgType()) {
					case OK:
						refreshData(receiveInfo.getJsonStr());
						break;
					case FAILED:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(getString(R.string.fail_get_out),
										DialogType.LOAD_FAILURE);
							}
						});
						isSuccessGet = true;
						break;
					case TIMEOUT:
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showToast(getString(R.string.time_out),
										DialogType.LOAD_FAILURE);
							}
						});
						isSuccessGet = true;
						break;
					default:
						isSuccessGet = true;
						break;
					}
					// Both list indicators are stopped after every list reply, whatever its
					// outcome.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							lvFFAActions.stopRefresh();
							lvFFAActions.stopLoadMore();
						}
					});
				} else {
					if (mFreeActionsHandler != null) {
						// The handler message carries the request type in arg1 and the ResponseObj
						// in obj.
						Message msg = mFreeActionsHandler.obtainMessage();
						msg.arg1 = type;
						msg.obj = receiveInfo;
						mFreeActionsHandler.sendMessage(msg);
					}
				}
			}
		});
		if (type == FREE_ACTIONS_GET) {
			// Only the first list request attaches the activity and dialog title.
			if (!isSuccessGet) {
				request.setActivity(this);
				request.setDialogTitle(getString(R.string.get_ing));
			}
			// A list request is sent only when none is in flight and the network is connected.
			// Otherwise the indicators are stopped and a timeout toast is shown, for example on a
			// pull-down while a request is still pending.
			if (!isRefreshing && XmppNetworkHelper.isConnectingToInternet(mContext)) {
				isRefreshing = true;
				request.getFreeActions(lastid);
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						lvFFAActions.stopRefresh();
						lvFFAActions.stopLoadMore();
						showToast(getString(R.string.time_out),
								DialogType.LOAD_FAILURE);
					}
				});
			}

		} else if (type == FREE_ACTION_REGULATION) {
			// Rules requests have no in-flight guard and always attach the activity and dialog
			// title.
			request.setActivity(this);
			request.setDialogTitle(getString(R.string.get_ing));
			request.getFreeActionRegulation();
		}
	}

	private void refreshData(final String jsonstr) {
		runOnUiThread(new Runnable() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				try {
					switch (requestType) {
					case Refresh:
						// Refresh empties the list before parsing; More keeps the existing items
						// so the new page is appended.
						freeActionsList.clear();
						break;
					case More:

						break;
					default:
						break;
					}
					JSONObject jsonobj = new JSONObject(jsonstr);
					// "data" is read as a string first, so a JSON null (read as "null") or an
					// empty string counts as no items instead of making getJSONArray throw.
					String data = jsonobj.getString("data");
					if (!data.equals("null") && !data.equals("")) {
						JSONArray jsonArray = jsonobj.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject temp = (JSONObject) jsonArray.get(i);
							FoundFreeActionItemBean freeAction = new FoundFreeActionItemBean();
							freeAction = freeAction.getFreeAction(temp);
							freeActionsList.add(freeAction);
						}
						if (freeActionsList != null
								&& freeActionsList.size() > 0) {
							// The cursor comes from the last item of the whole list, not just this
							// page. An empty list keeps the old cursor and shows a no-actions
							// toast.
							lastActionId = freeActionsList.get(
									freeActionsList.size() - 1).getFid();
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showToast(
											getString(R.string.no_free_action),
											DialogType.LOAD_FAILURE);
								}
							});
						}
						// 10 is treated as the page size: a page of 10 items keeps load-more
						// enabled, while a page of 7 sets isEnd and disables it.
						if (jsonArray.length() >= 10) {
							isEnd = false;
							lvFFAActions.setPullLoadEnable(true);
						} else {
							isEnd = true;
							lvFFAActions.setPullLoadEnable(false);
						}
					} else {
						isEnd = true;
						lvFFAActions.setPullLoadEnable(false);
					}
					// Rebuilds the notice id list, then refreshes the adapter.
					showRedPointAndUpdateAdapter();
				} catch (JSONException e) {
					// Because Refresh clears the list before parsing, a parse error leaves it
					// empty or holding only the items added before the error.
					updateActionAdapter();
					showToast(getString(R.string.exception),
							DialogType.LOAD_FAILURE);
				}
			}
		});
	}

	@Override
	public void initEvent() {
		// Load-more stays off until refreshData sees a page of at least 10 items.
		lvFFAActions.setPullLoadEnable(false);
		lvFFAActions.setPullRefreshEnable(true);
		lvFFAActions.setOnScrollListener(this);
		lvFFAActions.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				if (!isRefreshing) {
					requestType = RequestType.Refresh;
					// A refresh restarts paging from the first page.
					lastActionId = "0";
					ActionsGet(FREE_ACTIONS_GET, lastActionId);
				}
			}

			@Override
			public void onLoadMore() {
				if (!isRefreshing && !isEnd) {
					requestType = RequestType.More;
					ActionsGet(FREE_ACTIONS_GET, lastActionId);
				} else {
					if (isEnd) {
						// At the end of the data the load-more indicator is simply stopped.
						lvFFAActions.stopLoadMore();
					}
				}
			}
		});
		lvFFAActions
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Details need a logged-in user; otherwise the login screen opens and a
						// toast is shown.
						if (ClientApplication.getApplication().getLoginInfo() != null) {
							if (freeActionsList != null
									&& position - 1 < freeActionsList.size()
									&& freeActionsList.size() > 0) {
								Intent actionDetail = new Intent();
								actionDetail
										.putExtra(
												FREE_ACTION_ID,
												freeActionsList
														.get(position <= 0 ? 0
																: position - 1)
														.getFid());
								actionDetail.setClass(mContext,
										FoundFreeActionDetail.class);
								startActivity(actionDetail);
							}

						} else {
							startActivity(new Intent(mContext, Login.class));
							showToast(getString(R.string.login_first),
									DialogType.LOAD_FAILURE);
						}
					}
				});
		// The rules popup's confirm text dismisses it if it is showing.
		tvPopFFARIKonw.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (regulationPop != null && regulationPop.isShowing()) {
							regulationPop.dismiss();
						}
					}
				});

	}

	@Override
	public void initView() {
		// Set here because initData and the adapter both use mContext.
		mContext = this;
		setContentView(R.layout.found_free_actions);
		CommonTitleBar.addRightTextToTitleBar(this, 0,
				new OnClickListener() {
					@Override
					public void onClick(View v) {// 返回按钮
						onBackPressed();
					}
				}, getString(R.string.free_action_text),
				getString(R.string.free_action_rule), new OnClickListener() {

					@Override
					public void onClick(View v) {// 活动规则
						// The rules button sends a rules request with no cursor; the reply opens
						// the popup via FreeActionsHandler.
						ActionsGet(FREE_ACTION_REGULATION, null);
					}
				});
		rlFoundFreeActions = (RelativeLayout) findViewById(R.id.rlFoundFreeActions);
		llFFATranslucence = (LinearLayout) findViewById(R.id.llFFATranslucence);
		lvFFAActions = (XListView) findViewById(R.id.lvFFAActions);
		// The popup content is inflated once here and reused by the PopupWindow that is created
		// later, on the first successful rules reply.
		regulationView = getLayoutInflater().inflate(
				R.layout.pop_found_free_action_regulation, null);
		tvPopFFARContent = (TextView) regulationView
				.findViewById(R.id.tvPopFFARContent);
		tvPopFFARIKonw = (TextView) regulationView
				.findViewById(R.id.tvPopFFARIKonw);
	}

	/**
	 * 显示提示Toast
	 *
	 */
	private void showToast(String context, DialogType dialogType) {
		this.showTipToast(context, 0, dialogType);
	}

	@Override
	public boolean debug() {
		return true;
	}

	@Override
	protected void onResume() {
		// Image size is set on every resume and reset in onDestroy.
		loader.setImageParams(200, 150);
		// Recomputes the notices on resume when items are loaded, so message-center changes made
		// during the pause show up.
		if (freeActionsList != null && freeActionsList.size() > 0) {
			showRedPointAndUpdateAdapter();
		}
		super.onResume();
	}

	/** 更新红点 */
	private void showRedPointAndUpdateAdapter() {
		if (freeActionsList != null && freeActionsList.size() > 0) {
			if (foundFreeActionIdList == null) {
				foundFreeActionIdList = new ArrayList<String>();
			}
			foundFreeActionIdList.clear();

			// 免费活动相关的系统消息类型
			foundFreeActionIdList.addAll(MsgCenterManager.getInstance()
					.getSystemMsgAllIdListBySystemType(105));

			foundFreeActionIdList.addAll(MsgCenterManager.getInstance()
					.getSystemMsgAllIdListBySystemType(106));

			foundFreeActionIdList.addAll(MsgCenterManager.getInstance()
					.getSystemMsgAllIdListBySystemType(107));

			Set uniqueIdsSet = new TreeSet();
			uniqueIdsSet.addAll(foundFreeActionIdList);
			foundFreeActionIdList.clear();
			foundFreeActionIdList.addAll(uniqueIdsSet);
		}
		updateActionAdapter();
	}

	@Override
	protected void onDestroy() {
		if (request != null) {
			try {
				// Stops the outstanding request; an interruption is only logged.
				request.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			request = null;
		}
		// After these fields are cleared, the adapter reports a count of 0.
		freeActionsList = null;
		foundFreeActionIdList = null;
		if (lvFFAActions != null) {
			lvFFAActions = null;
		}
		mFreeActionsAdapter = null;
		loader.resetImageParms();
		loader.release();
		// Unregisters from the message center so it no longer calls back into this activity.
		MsgCenterManager.getInstance().removeOnMessageChangedListener(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onMessageChanged(Msg message, MessageEvent event) {
		// Only a received SystemBeanMsg of type 105, 106 or 107 triggers a notice rebuild.
		if (message instanceof SystemBeanMsg
				&& event.equals(OnMessageChangedListener.MessageEvent.RECEIVE_MSG)) {
			SystemBeanMsg m = (SystemBeanMsg) message;
			if (m.getSystemType() == 105
					|| m.getSystemType() == 106
					|| m.getSystemType() == 107) {
				this.showRedPointAndUpdateAdapter();
			}
		}
	}

	/**
	 * Reads freeActionsList and foundFreeActionIdList directly from the activity, with no copy of
	 * its own.
	 */
	private class FreeActionsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return freeActionsList != null ? freeActionsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return freeActionsList != null ? freeActionsList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		public class ActionsHolder {
			private ImageView ivFFAIActionImg;
			private ImageView ivFFAIType;
			private ImageView ivFFAINotice;
			public TextView tvFFAIPaticateCount;
			public TextView tvFFAIStartTime;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActionsHolder holder;
			// New rows cache their child views in an ActionsHolder tag; recycled rows reuse it.
			if (convertView == null) {
				holder = new ActionsHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.found_free_actions_lv_item, null);
				holder.ivFFAIActionImg = (ImageView) convertView
						.findViewById(R.id.ivFFAIActionImg);
				holder.ivFFAIType = (ImageView) convertView
						.findViewById(R.id.ivFFAIType);
				holder.ivFFAINotice = (ImageView) convertView
						.findViewById(R.id.ivFFAINotice);
				holder.tvFFAIPaticateCount = (TextView) convertView
						.findViewById(R.id.tvFFAIPaticateCount);
				holder.tvFFAIStartTime = (TextView) convertView
						.findViewById(R.id.tvFFAIStartTime);
				convertView.setTag(holder);
			} else {
				holder = (ActionsHolder) convertView.getTag();
			}

			FoundFreeActionItemBean action = freeActionsList.get(position);
			// A row with an image URL loads it asynchronously; a row without one gets the default
			// background.
			if (action.getImage() != null) {
				loader.addTask(action.getImage(), holder.ivFFAIActionImg);
			} else {
				holder.ivFFAIActionImg
						.setBackgroundResource(R.drawable.found_action_list_default_img);
			}

			// The service name is matched against three fixed strings to pick the type icon, and
			// any other name falls back to the first one.
			if (action.getServicename().equals("汽车服务")) {
				holder.ivFFAIType
						.setImageResource(R.drawable.found_action_list_rt_car);
			} else if (action.getServicename().equals("生活")) {
				holder.ivFFAIType
						.setImageResource(R.drawable.found_action_list_rt_live);
			} else if (action.getServicename().equals("吃喝玩乐")) {
				holder.ivFFAIType
						.setImageResource(R.drawable.found_action_list_rt_play);
			} else {
				holder.ivFFAIType
						.setImageResource(R.drawable.found_action_list_rt_car);
			}

			// The notice is hidden first because a recycled row may still show it, then shown only
			// if this action's fid is in the id list.
			holder.ivFFAINotice.setVisibility(View.GONE);
			if (foundFreeActionIdList != null
					&& foundFreeActionIdList.size() > 0) {
				for (int i = 0; i < foundFreeActionIdList.size(); i++) {
					if (foundFreeActionIdList.get(i).equals(action.getFid())) {
						holder.ivFFAINotice.setVisibility(View.VISIBLE);
						break;
					}
				}
			}

			// Shows the participant count and the start date followed by a fixed start label.
			holder.tvFFAIPaticateCount
					.setText("报名人数：" + action.getCount());
			holder.tvFFAIStartTime.setText(TimeHelper.toDateYYYYMMDD5(action
					.getStarttime())
					+ " "
					+ getString(R.string.action_start));

			return convertView;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Image loading is locked during touch scrolling and flinging and unlocked when scrolling
		// stops.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// 开启
			loader.unlock();
			break;

		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// 锁定
			loader.lock();
			break;

		case OnScrollListener.SCROLL_STATE_FLING:
			// 锁定
			loader.lock();
			break;
		default:
			break;
		}
	}

	private class FreeActionsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			print("xlistview", "handler msg");
			// Only rules replies are handled; other codes are ignored.
			switch (msg.arg1) {
			case FREE_ACTION_REGULATION:
				if (msg.obj instanceof ResponseObj) {
					ResponseObj responseObj = (ResponseObj) msg.obj;
					try {
						// The body is parsed before the status is checked, so an unparsable body
						// shows the exception toast whatever the status.
						JSONObject json = new JSONObject(
								responseObj.getJsonStr());
						if (responseObj.getMsgType() == ReceiveMsgType.OK) {
							String content = json.getString("data");
							tvPopFFARContent.setText(content);
							// The popup is built only once; being focusable and having a
							// background lets a touch outside dismiss it, and dismissing it hides
							// the translucent overlay.
							if (regulationPop == null) {
								regulationPop = new PopupWindow(
										regulationView,
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								regulationPop.setFocusable(true);
								regulationPop
										.setBackgroundDrawable(new BitmapDrawable());// 点击空白得到消失
								regulationPop
										.setOnDismissListener(new OnDismissListener() {

											@Override
											public void onDismiss() {
												llFFATranslucence
														.setVisibility(View.GONE);
											}
										});
							}
							// The overlay is shown first, then the popup is centred over the root
							// layout.
							llFFATranslucence.setVisibility(View.VISIBLE);
							regulationPop.showAtLocation(rlFoundFreeActions,
									Gravity.CENTER, 0, 0);
						} else if (responseObj.getMsgType() == ReceiveMsgType.FAILED) {
							// FAILED and unknown statuses show the server's "info" text; TIMEOUT
							// shows a fixed message.
							showToast(json.getString("info"),
									DialogType.LOAD_FAILURE);
						} else if (responseObj.getMsgType() == ReceiveMsgType.TIMEOUT) {
							showToast(getString(R.string.time_get_out),
									DialogType.LOAD_FAILURE);
						} else {
							showToast(json.getString("info"),
									DialogType.LOAD_FAILURE);
						}
					} catch (JSONException e) {
						showToast(getString(R.string.exception),
								DialogType.LOAD_FAILURE);
					}
				}
				break;
			default:
				break;
			}
		}
	}

}
