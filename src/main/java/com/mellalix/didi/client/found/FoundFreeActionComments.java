/*
 * Shows the comment thread for one free action, whose id arrives as an intent extra, as an
 * expandable list: each top-level comment is a group and its replies are that group's children.
 * The user can also post a new comment or a reply. All requests go through ActionCommentsGet. List
 * responses are handled in the request callback and parsed by refreshData on the UI thread. Post
 * responses go to FreeActionCommentsHandler, which adds the new item to the list locally instead
 * of fetching the list again. parentId and commentPosition are set by a comment's reply button and
 * reset by touching the list, and they decide what the send button posts.
 */
package com.mellalix.didi.client.found;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.common.IInfoReceive.ReceiveMsgType;
import com.mellalix.didi.client.common.IInfoReceive.ResponseObj;
import com.mellalix.didi.client.didi.DidiRemarkEditText;
import com.mellalix.didi.client.found.FoundFreeActionCommentsBean.Reply;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.view.CircleImageView;
import com.mellalix.didi.client.view.TipsToast.DialogType;
import com.mellalix.didi.client.view.XExpandableListView;
import com.mellalix.didi.client.view.XExpandableListView.IXExpandableListViewListener;
import com.mellalix.xmpp.core.helper.XmppNetworkHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundFreeActionComments extends BaseActivity implements
		OnScrollListener {

	/**
	 * Set to the activity itself in initView, and must be set before initData runs, because the
	 * image loader, the network check and the adapter's inflater all read it there.
	 */
	private Context mContext;

	private XExpandableListView lvFFACComments;

	private TextView tvFFACSend;

	private DidiRemarkEditText etFFACContent;

	/**
	 * Shared loader instance. initData sets its image size to 50x50, scrolling locks and unlocks
	 * it, and onDestroy resets and releases it.
	 */
	private AsyncImageLoader loader = null;

	/**
	 * Action id taken from the intent extra "free_action_comments"; when it is null, every request
	 * sends "" in its place.
	 */
	private String fId = null;

	private FreeActionCommentsAdapter mFreeActionCommentsAdapter;

	/**
	 * Paging cursor: the id of the last comment currently in the list, sent with each list fetch.
	 * "0" asks for the first page, and pull-to-refresh resets it to that.
	 */
	private String lastCommentsId = "0";

	/**
	 * Group index of the comment being replied to, -1 until a reply button is tapped. The
	 * reply-to-reply response handler reads the list at this index to fill in the target user.
	 */
	private int commentPosition = -1;

	/**
	 * "0" means the send button posts a top-level comment; any other value is the id of the
	 * comment being replied to. It is set by a reply button and reset by a touch-down on the list.
	 */
	private String parentId = "0";

	/**
	 * Refresh makes refreshData clear the list before adding the response; More appends the
	 * response to what is already shown.
	 */
	FoundFreeActions.RequestType requestType = FoundFreeActions.RequestType.Refresh;

	/**
	 * True while a list fetch is running, so a second refresh or load-more cannot start; the list
	 * callback clears it whatever the outcome.
	 */
	private boolean isRefreshing = false;

	/**
	 * Set once a page comes back with fewer than 10 items or with no data; load-more then only
	 * stops its indicator.
	 */
	private boolean isEnd = false;

	/**
	 * Every branch of the list callback sets this to true. After the first list response of any
	 * kind, later list fetches are no longer handed the activity through setActivity.
	 */
	private boolean isSuccessGet = false;

	private FreeActionCommentsHandler mFreeActionCommentsHandler;

	/**
	 * Backing data for the adapter, one bean per group, each holding its replies. It is null
	 * before initData and after onDestroy.
	 */
	private List<FoundFreeActionCommentsBean> freeActionCommentsList;

	private FoundRequestImpl request = null;

	/**
	 * Request kinds, passed to ActionCommentsGet as type and carried to the handler in
	 * Message.arg1.
	 */
	private final static int FREE_ACTION_COMMENTS = 0;

	private final static int FREE_ACTION_COMMENT_REPLY_TO_MAIN = 1;

	private final static int FREE_ACTION_COMMENT_REPLY_TO_REPLY = 2;

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// stop may throw InterruptedException, which is only logged; the field is cleared either
		// way. Only the request created most recently is stopped here, since each call to
		// ActionCommentsGet replaces this field.
		if (request != null) {
			try {
				request.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			request = null;
		}
		// The loader is a shared instance, so the 50x50 size set in initData is reset before it is
		// released.
		loader.resetImageParms();
		loader.release();
		freeActionCommentsList = null;
		if (lvFFACComments != null) {
			lvFFACComments = null;
		}
		mFreeActionCommentsAdapter = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// The list is non-null only between initData and onDestroy. MsgCenterManager is passed
		// type 106 together with this action's id.
		if (freeActionCommentsList != null) {
			MsgCenterManager.getInstance().updateSystemMsgBySystemType(106,
					fId);
		}
		finish();
	}

	@Override
	public void initData() {
		// The handler is created before any request, so post responses always have a target. It is
		// built on the thread running initData and handles messages on that thread's looper.
		mFreeActionCommentsHandler = new FreeActionCommentsHandler();
		loader = AsyncImageLoader.getInstance(mContext);
		loader.setImageParams(50, 50);
		fId = getIntent().getStringExtra("free_action_comments");
		freeActionCommentsList = new ArrayList<FoundFreeActionCommentsBean>();
		mFreeActionCommentsAdapter = new FreeActionCommentsAdapter();
		lvFFACComments.setAdapter(mFreeActionCommentsAdapter);
		// First fetch, with the cursor at "0" and requestType at its default of Refresh, so the
		// empty list is filled with the first page.
		ActionCommentsGet(FREE_ACTION_COMMENTS, lastCommentsId, null, null);
	}

	/**
	 * Builds a new FoundRequestImpl for every call. For a list fetch, lastId is the paging cursor
	 * and parentId and content are unused. For a post, lastId is unused, content is the text, and
	 * parentId is sent only for a reply to a reply.
	 */
	private void ActionCommentsGet(final int type, String lastId,
			String parentId, String content) {
		request = new FoundRequestImpl(new IInfoReceive() {

			@Override
			public void onMsgReceiver(final ResponseObj receiveInfo) {
				// List responses are handled right here. UI work is posted with runOnUiThread, and
				// refreshData posts its own work, so this callback may run on any thread.
				if (type == FREE_ACTION_COMMENTS) {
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
								showToast("获取失败",
										DialogType.LOAD_FAILURE);
							}
						});
						isSuccessGet = true;
						break;
					case TIMEOUT:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(
										getString(R.string.time_out),
										DialogType.LOAD_FAILURE);
							}
						});
						isSuccessGet = true;
						break;
					default:
						isSuccessGet = true;
						break;
					}
				
					// Both the refresh and the load-more indicators are stopped whatever the
					// outcome, because the same fetch serves pull-to-refresh and load-more.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							lvFFACComments.stopRefresh();
							lvFFACComments.stopLoadMore();
						}
					});
				} else {
					// Post responses are passed to the handler, with arg1 telling a top-level
					// comment from a reply.
					if (mFreeActionCommentsHandler != null) {
						Message msg = mFreeActionCommentsHandler
								.obtainMessage();
						msg.arg1 = type;
						msg.obj = receiveInfo;
						mFreeActionCommentsHandler.sendMessage(msg);
					}
				}
			}
		});
		// Posts are always given the activity; list fetches get it only until the first list
		// response has arrived.
		if (type != FREE_ACTION_COMMENTS || !isSuccessGet)
			request.setActivity(this);
		if (type == FREE_ACTION_COMMENTS) {
			if (!isSuccessGet) {
				request.setDialogTitle(getString(R.string.get_ing));
			}
			// When a fetch is already running or there is no connection, nothing is sent: the
			// indicators are stopped and the time_out toast is shown, and isRefreshing is left as
			// it was.
			if (!isRefreshing
					&& XmppNetworkHelper.isConnectingToInternet(mContext)) {
				isRefreshing = true;
				request.setDialogTitle(getString(R.string.get_ing));
				request.getFreeActionComments(fId == null ? "" : fId, lastId);

			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						lvFFACComments.stopRefresh();
						lvFFACComments.stopLoadMore();
						showToast(getString(R.string.time_out),
								DialogType.LOAD_FAILURE);
					}
				});
			}
		} else if (type == FREE_ACTION_COMMENT_REPLY_TO_MAIN) {
			request.setDialogTitle(getString(R.string.submit_ing));
			// A top-level comment is sent with parent "0". A null login userid is sent as "".
			request.replyFreeActionComment(fId == null ? "" : fId,
					ClientApplication.getApplication().getLoginInfo()
							.getUserid() == null ? ""
							: ClientApplication.getApplication().getLoginInfo()
									.getUserid(), "0", content);

		} else if (type == FREE_ACTION_COMMENT_REPLY_TO_REPLY) {
			request.setDialogTitle(getString(R.string.submit_ing));
			// Sends the parentId argument, which the send button fills from the field, together
			// with the same user id fallback.
			request.replyFreeActionComment(fId == null ? "" : fId,
					ClientApplication.getApplication().getLoginInfo()
							.getUserid() == null ? ""
							: ClientApplication.getApplication().getLoginInfo()
									.getUserid(), parentId, content);

		}
	}

	/**
	 * Runs on the UI thread because it changes the list and the adapter. Example: a Refresh that
	 * returns 10 items clears the list, adds all 10, sets the cursor to the 10th item's id and
	 * enables load-more. A following More page of 4 items is appended, and isEnd becomes true,
	 * which disables load-more. On Refresh the list is cleared before parsing starts.
	 */
	private void refreshData(final String jsonstr) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					switch (requestType) {
					case Refresh:
						freeActionCommentsList.clear();
						break;
					default:
						break;
					}
					JSONObject jsonobj = new JSONObject(jsonstr);
					// getString returns the field's text even when it holds an array. That text is
					// checked against "null" and "" first, so getJSONArray is only called when the
					// field is not one of them.
					String data = jsonobj.getString("data");
					if (!data.equals("null") && !data.equals("")) {
						JSONArray jsonArray = jsonobj.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject temp = (JSONObject) jsonArray.get(i);
							FoundFreeActionCommentsBean freeAction = new FoundFreeActionCommentsBean();
							freeAction = FoundFreeActionCommentsBean
									.getFreeActionComments(temp);
							freeActionCommentsList.add(freeAction);
						}
						// The cursor moves only when the list ends up non-empty; otherwise it
						// keeps its previous value.
						if (freeActionCommentsList.size() > 0)
							lastCommentsId = freeActionCommentsList.get(
									freeActionCommentsList.size() - 1).getId();
						// A page of 10 or more items is taken to mean more may follow; a shorter
						// page ends paging.
						if (jsonArray.length() >= 10) {
							isEnd = false;
							lvFFACComments.setPullLoadEnable(true);
						} else {
							isEnd = true;
							lvFFACComments.setPullLoadEnable(false);
						}
					} else {
						isEnd = true;
						lvFFACComments.setPullLoadEnable(false);
					}

					updateCommentsAdapter();
				} catch (JSONException e) {
					// malformed response is ignored
				}
			}
		});

	}

	/**
	 * Turns a post response into a local list change. On OK it builds the new item from the login
	 * info and the text then in the input box, and takes the new id from the response's "data"
	 * field. It then clears the box and hides the keyboard.
	 */
	private class FreeActionCommentsHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case FREE_ACTION_COMMENT_REPLY_TO_MAIN:
				if (msg.obj instanceof ResponseObj) {
					ResponseObj responseObj = (ResponseObj) msg.obj;
					try {
						JSONObject json = new JSONObject(
								responseObj.getJsonStr());
						if (responseObj.getMsgType() == ReceiveMsgType.OK) {
							FoundFreeActionCommentsBean comment = new FoundFreeActionCommentsBean();
							comment.setNickname(ClientApplication
									.getApplication().getLoginInfo()
									.getNickname());
							comment.setPhoto(ClientApplication.getApplication()
									.getLoginInfo().getPhoto());
							comment.setContent(etFFACContent.getText()
									.toString().trim());
							comment.setUserid(ClientApplication
									.getApplication().getLoginInfo()
									.getUserid());
							comment.setId(json.getString("data"));
							comment.setCreatetime(TimeHelper.getStringTime());
							// A new top-level comment goes in at index 0, and the list scrolls to
							// it.
							freeActionCommentsList.add(0, comment);
							updateCommentsAdapter();
							lvFFACComments.setSelection(0);
							etFFACContent.setText(null);
							hideSoftinput();
						} else if (responseObj.getMsgType() == ReceiveMsgType.FAILED) {
							// The server's "info" text is shown for FAILED and for any other
							// non-OK, non-timeout type. If that field is missing, or the body is
							// not JSON at all, the catch below shows the exception toast.
							showToast(json.getString("info"),
									DialogType.LOAD_FAILURE);
						} else if (responseObj.getMsgType() == ReceiveMsgType.TIMEOUT) {
							showToast(getString(R.string.time_out),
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
			case FREE_ACTION_COMMENT_REPLY_TO_REPLY:
				if (msg.obj instanceof ResponseObj) {
					ResponseObj responseObj = (ResponseObj) msg.obj;
					try {
						JSONObject json = new JSONObject(
								responseObj.getJsonStr());
						if (responseObj.getMsgType() == ReceiveMsgType.OK) {
							Reply reply = new Reply();
							reply.setCreatetime(TimeHelper.getStringTime());
							reply.setUsername(ClientApplication
									.getApplication().getLoginInfo()
									.getUsername());
							reply.setNickname(ClientApplication
									.getApplication().getLoginInfo()
									.getNickname());
							reply.setContent(etFFACContent.getText().toString()
									.trim());
							reply.setPhoto(ClientApplication.getApplication()
									.getLoginInfo().getPhoto());
							reply.setId(json.getString("data"));
							reply.setUserid(ClientApplication.getApplication()
									.getLoginInfo().getUserid());

							// The reply's target is the author of the comment at commentPosition,
							// so this index must still point at the comment whose reply button was
							// tapped.
							reply.setTousername(freeActionCommentsList.get(
									commentPosition).getUsername());
							reply.setTonickname(freeActionCommentsList.get(
									commentPosition).getNickname());
							reply.setTouserid(freeActionCommentsList.get(
									commentPosition).getUserid());

							// The reply list is created on the first reply, so the adapter's null
							// checks on getReply keep working for comments without replies.
							if (freeActionCommentsList.get(commentPosition)
									.getReply() == null) {
								List<Reply> replyList = new ArrayList<Reply>();
								replyList.add(reply);
								freeActionCommentsList.get(commentPosition)
										.setReply(replyList);
							} else {
								freeActionCommentsList.get(commentPosition)
										.getReply().add(reply);
							}
							updateCommentsAdapter();
							etFFACContent.setText(null);
							hideSoftinput();
						} else if (responseObj.getMsgType() == ReceiveMsgType.FAILED) {
							showToast(json.getString("info"),
									DialogType.LOAD_FAILURE);
						} else if (responseObj.getMsgType() == ReceiveMsgType.TIMEOUT) {
							showToast(getString(R.string.time_out),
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

	/**
	 * Creates and attaches an adapter if there is none, and otherwise notifies the existing one.
	 * Every group is then expanded, because the thread is always shown expanded.
	 */
	private void updateCommentsAdapter() {
		if (mFreeActionCommentsAdapter == null) {
			mFreeActionCommentsAdapter = new FreeActionCommentsAdapter();
			lvFFACComments.setAdapter(mFreeActionCommentsAdapter);
		} else {
			mFreeActionCommentsAdapter.notifyDataSetChanged();
		}
		for (int i = 0; i < mFreeActionCommentsAdapter.getGroupCount(); i++) {
			lvFFACComments.expandGroup(i); // 逐个展开
		}
	}

	/**
	 * Reads freeActionCommentsList directly instead of a copy, so a change to that list shows
	 * after notifyDataSetChanged. Group and child ids are plain positions.
	 */
	private class FreeActionCommentsAdapter extends BaseExpandableListAdapter {

		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return freeActionCommentsList != null
					&& freeActionCommentsList.size() > 0
					&& freeActionCommentsList.get(groupPosition).getReply() != null
					&& freeActionCommentsList.get(groupPosition).getReply()
							.size() > 0
					&& freeActionCommentsList.get(groupPosition).getReply()
							.get(childPosition) != null ? freeActionCommentsList
					.get(groupPosition).getReply().get(childPosition) : null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return freeActionCommentsList != null
					&& freeActionCommentsList.size() > 0
					&& freeActionCommentsList.get(groupPosition).getReply() != null
					&& freeActionCommentsList.get(groupPosition).getReply()
							.size() > 0 ? childPosition : 0;
		}

		/**
		 * Renders one reply as a single styled line: "name" + reply_text + "target: content", or
		 * "name: content" when users reply to themselves. Masked names keep their length, so the
		 * span offsets, which are computed from the unmasked lengths, still line up.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, android.view.ViewGroup parent) {
			ChildViewHolder childViewHolder;
			if (convertView == null) {
				childViewHolder = new ChildViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.found_free_action_comments_ll_item, null);
				childViewHolder.tvFFACIFromName = (TextView) convertView
						.findViewById(R.id.tvFFACIFromName);
				convertView.setTag(childViewHolder);
			} else {
				childViewHolder = (ChildViewHolder) convertView.getTag();
			}
			if (freeActionCommentsList != null
					&& freeActionCommentsList.size() > 0
					&& freeActionCommentsList.get(groupPosition).getReply() != null
					&& freeActionCommentsList.get(groupPosition).getReply()
							.size() > 0) {
				Reply reply = freeActionCommentsList.get(groupPosition)
						.getReply().get(childPosition);
				// A null name or the literal text "null" is turned into "" on the bean itself, so
				// the checks below fall back to the username.
				if (reply.getNickname() == null
						|| reply.getNickname().equals("null"))
					reply.setNickname("");
				if (reply.getTonickname() == null
						|| reply.getTonickname().equals("null"))
					reply.setTonickname("");
				if (reply != null) {
					childViewHolder.tvFFACIFromName
							.setText(reply.getNickname() == null ? ""
									: reply.getNickname());
					ForegroundColorSpan middleblueSpan = new ForegroundColorSpan(
							getResources().getColor(R.color.middleblue));
					// The two user id fields are read directly. Equal ids mean users are replying
					// to their own comment, and only one name is shown.
					if (!reply.userid.equals(reply.touserid)) {
						String content = phoneNumberStar(reply
								.getNickname()
								.equals("") ? reply.getUsername().toString()
								.trim() : reply.getNickname().toString().trim())
								+ getString(R.string.reply_text)
								+ phoneNumberStar(reply
										.getTonickname()
										.equals("") ? reply.getTousername()
										.toString().trim() : reply
										.getTonickname().toString().trim())
								+ ": "
								+ reply.getContent().toString().trim();
						SpannableStringBuilder style_temp = new SpannableStringBuilder(
								content);
						int firstLength = 0;
						if (reply.getNickname().equals("")) {
							firstLength = reply.getUsername().toString().trim()
									.length();
						} else {
							firstLength = reply.getNickname().toString().trim()
									.length();
						}

						// The blue span runs from 0 to the sum of both name lengths plus 2, so it
						// covers both names only if the text between them is 2 characters long.
						// Example: the names "Amy" and "Bob" give a blue span over 0..8 and a
						// black span over 3..5.
						style_temp.setSpan(middleblueSpan, 0, firstLength
								+ (reply
										.getTonickname().equals("") ? reply
										.getTousername().toString().trim()
										.length() : reply.getTonickname()
										.toString().trim().length()) + 2,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						ForegroundColorSpan blackSpan = new ForegroundColorSpan(
								Color.BLACK);
						SpannableStringBuilder style_last = new SpannableStringBuilder(
								style_temp);
						style_last.setSpan(blackSpan, firstLength,
								firstLength + 2,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						childViewHolder.tvFFACIFromName.setText(style_last);
					} else {
						String content = phoneNumberStar(reply
								.getNickname()
								.equals("") ? reply.getUsername().toString()
								.trim() : reply.getNickname().toString().trim())
								+ ": " + reply.getContent().toString().trim();
						SpannableStringBuilder style_nickName = new SpannableStringBuilder(
								content);
						style_nickName.setSpan(
								new ForegroundColorSpan(getResources()
										.getColor(R.color.middleblue)),
								0,
								reply.getNickname().equals("") ? reply
										.getUsername().toString().trim()
										.length() : reply.getNickname()
										.toString().trim().length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						childViewHolder.tvFFACIFromName.setText(style_nickName);
					}
				}
			}

			return convertView;
		}

		/**
		 * Unlike getChild, this method also checks that groupPosition is in range and that the
		 * item is non-null, and returns 0 otherwise.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return (freeActionCommentsList != null
					&& freeActionCommentsList.size() > 0
					&& groupPosition < freeActionCommentsList.size()
					&& freeActionCommentsList.get(groupPosition) != null
					&& freeActionCommentsList.get(groupPosition).getReply() != null && freeActionCommentsList
					.get(groupPosition).getReply().size() > 0) ? freeActionCommentsList
					.get(groupPosition).getReply().size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return freeActionCommentsList != null
					&& freeActionCommentsList.size() > 0
					&& groupPosition < freeActionCommentsList.size() ? freeActionCommentsList
					.get(groupPosition) : null;
		}

		@Override
		public int getGroupCount() {
			return freeActionCommentsList != null
					&& freeActionCommentsList.size() > 0 ? freeActionCommentsList
					.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return freeActionCommentsList != null
					&& freeActionCommentsList.size() > 0 ? groupPosition : 0;
		}

		/**
		 * Avatar, name, friendly time and content for one comment. The name falls back to the
		 * masked username when the nickname is null, "" or "null". The divider line is shown only
		 * when the comment has replies.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder groupViewHolder;
			if (convertView == null) {
				groupViewHolder = new GroupViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.found_free_action_comments_lv_item, null);
				groupViewHolder.ivFFACIAvator = (CircleImageView) convertView
						.findViewById(R.id.ivFFACIAvator);
				groupViewHolder.tvFFACIName = (TextView) convertView
						.findViewById(R.id.tvFFACIName);
				groupViewHolder.tvFFACIDate = (TextView) convertView
						.findViewById(R.id.tvFFACIDate);
				groupViewHolder.tvFFACIContent = (TextView) convertView
						.findViewById(R.id.tvFFACIContent);
				groupViewHolder.tvFFACIReply = (TextView) convertView
						.findViewById(R.id.tvFFACIReply);
				groupViewHolder.viewLine = convertView
						.findViewById(R.id.viewLine);
				convertView.setTag(groupViewHolder);
			} else {
				groupViewHolder = (GroupViewHolder) convertView.getTag();
			}
			// The position is checked against the list size; a view for an index out of range is
			// returned without being refilled.
			if (groupPosition < freeActionCommentsList.size()) {
				final FoundFreeActionCommentsBean comment = freeActionCommentsList
						.get(groupPosition);
				if (comment.getPhoto() != null) {
					loader.addTask(comment.getPhoto(),
							groupViewHolder.ivFFACIAvator);
				} else {
					groupViewHolder.ivFFACIAvator
							.setImageResource(R.drawable.default_avator);
				}
				if (comment.getNickname() == null
						|| comment.getNickname().equals("")
						|| comment.getNickname().equals("null")) {
					groupViewHolder.tvFFACIName.setText(comment.getUsername() == null ? ""
							: phoneNumberStar(comment.getUsername().toString()
									.trim()));
				} else {
					groupViewHolder.tvFFACIName.setText(phoneNumberStar(comment
							.getNickname().toString().trim()));
				}
				groupViewHolder.tvFFACIDate.setText(TimeHelper
						.friendly_time(comment.getCreatetime()));
				groupViewHolder.tvFFACIContent.setText(comment.getContent());

				if (comment.getReply() != null && comment.getReply().size() > 0) {
					groupViewHolder.viewLine.setVisibility(View.VISIBLE);
				} else {
					groupViewHolder.viewLine.setVisibility(View.GONE);
				}
				// The listener is set again on every bind, so a recycled view captures the current
				// position and comment. Tapping it enters reply mode, which the send button reads
				// through parentId.
				groupViewHolder.tvFFACIReply
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								commentPosition = groupPosition;
								parentId = comment.getId();
								// Unlike the name shown in the row, this hint falls back to the
								// username only for a null or empty nickname, not for the text
								// "null".
								etFFACContent
										.setHint(getString(R.string.reply_text)
												+ phoneNumberStar(comment
														.getNickname() == null
														|| comment.getNickname().equals(
																"") ? comment
														.getUsername()
														: comment.getNickname()));
								showSoftinput();
								lvFFACComments.setSelectedGroup(groupPosition);
							}
						});
			}
			return convertView;
		}

		/**
		 * Ids are positions, which change when a comment is inserted at index 0, so they are not
		 * stable.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Holders cache the findViewById lookups in each row's tag so recycled rows skip them.
		 */
		class ChildViewHolder {
			TextView tvFFACIFromName;
		}

		class GroupViewHolder {
			private CircleImageView ivFFACIAvator;
			private TextView tvFFACIName;
			private TextView tvFFACIDate;
			private TextView tvFFACIContent;
			private TextView tvFFACIReply;
			private View viewLine;
		}

	}

	/**
	 * Masks an 11-digit string starting with 1 by keeping its first 3 and last 4 characters.
	 * Example: "13812345678" becomes "138****5678", still 11 characters long. Any other input,
	 * including null, is returned unchanged.
	 */
	private String phoneNumberStar(String phoneNumber) {
		if (phoneNumber != null
				&& phoneNumber.toString().trim()
						.matches("^1([0-9]{10})$")) {
			phoneNumber = phoneNumber.substring(0, 3) + "****"
					+ phoneNumber.substring(7);
		}
		return phoneNumber;
	}

	/**
	 * Wires up paging, reply-mode reset, groups that cannot collapse, and sending.
	 */
	@Override
	public void initEvent() {
		// Load-more stays off until refreshData sees a full page of 10.
		lvFFACComments.setPullLoadEnable(false);
		lvFFACComments.setOnTouchListener(new MyOnTouchListener());
		lvFFACComments.setOnScrollListener(this);
		lvFFACComments
				.setXExpandableListViewListener(new IXExpandableListViewListener() {
					@Override
					public void onRefresh() {
						// A refresh starts again from cursor "0" and replaces the list's contents.
						if (!isRefreshing) {
							requestType = FoundFreeActions.RequestType.Refresh;
							lastCommentsId = "0";
							ActionCommentsGet(FREE_ACTION_COMMENTS,
									lastCommentsId, null, null);
						}
					}

					@Override
					public void onLoadMore() {
						// While a fetch is running, load-more does nothing here, and that fetch's
						// callback stops the indicator. At the end of paging it only stops the
						// indicator.
						if (!isRefreshing && !isEnd) {
							requestType = FoundFreeActions.RequestType.More;
							ActionCommentsGet(FREE_ACTION_COMMENTS,
									lastCommentsId, null, null);
						} else if (isEnd) {
							lvFFACComments.stopLoadMore();
						}
					}
				});

		lvFFACComments.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the group click, so groups cannot be collapsed and keep
				// the expansion done by updateCommentsAdapter.
				return true;
			}
		});

		tvFFACSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty or whitespace-only input is rejected. Otherwise parentId picks a top-level
				// post or a reply, and posts pass null as the cursor.
				if (etFFACContent.getText().toString().trim().equals("")) {
					showToast(getString(R.string.input_content),
							DialogType.LOAD_FAILURE);
				} else {
					int type;
					if (parentId.equals("0")) {
						type = FREE_ACTION_COMMENT_REPLY_TO_MAIN;
					} else {
						type = FREE_ACTION_COMMENT_REPLY_TO_REPLY;
					}
					ActionCommentsGet(type, null, parentId, etFFACContent
							.getText().toString().trim());
				}
			}
		});
	}

	@Override
	public void initView() {
		// mContext is set before anything else so that initData can use it.
		mContext = this;
		setContentView(R.layout.found_free_action_comments);
		CommonTitleBar.addLeftBackAndMidTitle(this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getString(R.string.action_comment));
		lvFFACComments = (XExpandableListView) findViewById(R.id.lvFFACComments);
		lvFFACComments.setGroupIndicator(null);
		tvFFACSend = (TextView) findViewById(R.id.tvFFACSend);
		etFFACContent = (DidiRemarkEditText) findViewById(R.id.etFFACContent);
		// DidiRemarkEditText is given a limit of 120 through setMaxCount.
		etFFACContent.setMaxCount(120);
	}

	/**
	 * A touch-down anywhere on the list leaves reply mode: the hint is restored and the keyboard
	 * is hidden. commentPosition keeps its old value, which does no harm because parentId alone
	 * decides what the send button posts. Returning false lets scrolling and clicks go on as
	 * usual.
	 */
	public final class MyOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				parentId = "0";
				etFFACContent.setHint(getString(R.string.hint_comment));
				hideSoftinput();
			}
			return false;
		}
	};

	/**
	 * The keyboard is shown only when InputMethodManager reports itself active; hideSoftinput uses
	 * the same check.
	 */
	public void showSoftinput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive())
			imm.showSoftInput(etFFACContent, 0);
	}

	public void hideSoftinput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive())
			imm.hideSoftInputFromWindow(etFFACContent.getWindowToken(), 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * The image loader is locked while the list is dragged or flinging, and unlocked once
	 * scrolling is idle.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			loader.unlock();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			loader.lock();
			break;
		case SCROLL_STATE_FLING:
			loader.lock();
			break;
		default:
			break;
		}

	}

	/**
	 * Every toast in this screen goes through here, passing 0 as showTipToast's second argument.
	 */
	private void showToast(String content, DialogType type) {
		showTipToast(content, 0, type);
	}

}
