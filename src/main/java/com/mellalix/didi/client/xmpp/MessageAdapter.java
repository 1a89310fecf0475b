/*
 * Binds a chat's message list to a ListView and picks one of eight bubble layouts for each message
 * from its content type, then fills text, voice, picture and location rows. Incoming voice clips
 * and pictures are downloaded into a local cache by ReceiveAsyncTask. Outgoing ones are uploaded
 * over HTTP by SendAsyncTask, which then sends the returned server path as a message through the
 * PersonalChat activity. Each pending outgoing message gets a 30-second ReceiptTimerTask. A
 * delivery receipt from MessageManager, the timeout or a failed upload each reach the adapter's
 * Handler, which cancels that message's timer and upload, sets its status to 1 or -1 and rebinds
 * the list. Scrolling locks the image loaders and defers picture downloads until the list is idle,
 * and release() stops the timer and the local loader.
 */
package com.mellalix.didi.client.xmpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.common.HttpRequestImpl;
import com.mellalix.didi.client.database.LHEDBOperationMethod;
import com.mellalix.didi.client.imageBrowse.LocalImageBrose;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.imgloader.AsyncLocalImageLoader;
import com.mellalix.didi.client.imgloader.BitmapCompress;
import com.mellalix.didi.client.imgloader.ImageHelper;
import com.mellalix.didi.client.msgcenter.XmppMsg;
import com.mellalix.didi.client.personal.PersonalMerchantDetail;
import com.mellalix.xmpp.core.XmppLogin;
import com.mellalix.xmpp.core.XmppMessageReceiptListener;
import com.mellalix.xmpp.core.helper.XmppFileHelper;
import com.mellalix.xmpp.core.helper.XmppMediaPlayHelper;
import com.mellalix.xmpp.core.helper.XmppMediaPlayHelper.MediaPlayerListener;
import com.mellalix.xmpp.core.helper.XmppTimeHelper;
import com.mellalix.xmpp.core.manager.MessageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself in its constructor with MessageManager for delivery receipts and with the
 * ListView for scroll events.
 */
public class MessageAdapter extends BaseAdapter implements
		XmppMessageReceiptListener, OnScrollListener {

	public final static String TAG = "ImMessageAdapter";
	/**
	 * These values are both XmppMsg content types and adapter view types: getItemViewType maps
	 * each known content type to the same number and any other to 0.
	 */
	public static interface ViewType {
		int COM_RECEIVE_TEXT = 1;
		int COM_SEND_TEXT = 2;
		int COM_RECEIVE_VOICE = 3;
		int COM_SEND_VOICE = 4;
		int COM_RECEIVE_PICTURE = 5;
		int COM_SEND_PICTURE = 6;
		int COM_RECEIVE_LOCATION = 7;
		int COM_SEND_LOCATION = 8;
	}
	FrameLayout frame = null;
	ProgressBar bar = null;
	private Context mContext;
	private LayoutInflater mInflater;
	private List<XmppMsg> items;
	private ListView adapterList;
	/**
	 * One player shared by every voice row; each play click stops it before starting the tapped
	 * clip.
	 */
	public XmppMediaPlayHelper mplayHelper = new XmppMediaPlayHelper();
	private XmppMediaPlayHelper.MediaPlayerListener listener = null;

	PersonalChat chat;
	AsyncImageLoader imageLoader;
	AsyncLocalImageLoader localimageLoader;

	private LHEDBOperationMethod db;
	/**
	 * Three animation frames each for incoming (left) and outgoing (right) voice bubbles, loaded
	 * once and handed to every row's CycleLoading.
	 */
	private Drawable[] leftDrawables = new Drawable[3];
	private Drawable[] rightDrawables = new Drawable[3];
	/**
	 * Pending 30-second delivery timeouts keyed by message id; getView adds one for a status-0
	 * outgoing message only if none exists, and the handler removes it on receipt or failure.
	 */
	private Map<String, ReceiptTimerTask> updateReceiptstask = new HashMap<String, ReceiptTimerTask>();
	/**
	 * Running uploads keyed by message id, so rebinding a pending voice or picture row does not
	 * execute a second upload; the handler cancels and removes the entry once the message is
	 * settled.
	 */
	private Map<String, SendAsyncTask> asynctaskStack = new HashMap<String, MessageAdapter.SendAsyncTask>();
	/**
	 * Single timer thread that runs every ReceiptTimerTask; after release() cancels it,
	 * Timer.schedule throws IllegalStateException.
	 */
	private Timer receiptTimer = new Timer();
	/**
	 * Own avatar URL, read once at construction and used as the head image of every outgoing row.
	 */
	private String mylogo = ClientApplication.getApplication().getLoginInfo().getPhoto();
	/**
	 * While true, getView shows the default image instead of starting downloads of incoming
	 * pictures.
	 */
	private boolean islock = false;// list滑动回弹 true:锁住 false:解锁
	/**
	 * Milliseconds an outgoing message may stay at status 0 before it is marked failed (30000).
	 */
	final static int UPDATE_RECEIPT_TIMEOUT = 30 * 1000;
	/**
	 * The context must be a PersonalChat activity: it is cast here for sending and starting
	 * activities, and getScreenWidth casts it to Activity. Avatars are requested at 80x80 and
	 * local pictures at 100x100.
	 */
	public MessageAdapter(Context context, List<XmppMsg> items, ListView list) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.items = items;
		this.adapterList = list;
		adapterList.setSelection(items.size() - 1);
		adapterList.setOnScrollListener(this);

		initVoicePlayResouce();

		chat = ((PersonalChat) context);
		this.imageLoader = AsyncImageLoader.getInstance(mContext);
		imageLoader.setImageParams(80, 80);
		this.localimageLoader = new AsyncLocalImageLoader(mContext);
		localimageLoader.setImageParams(100, 100);

		// Receipts come in through onreceiptReceived, which only forwards the id to handler rather
		// than touching views.
		MessageManager.getInstance(context).addOnMessageReceiptListener(MessageAdapter.this);

		db = LHEDBOperationMethod.getInstance();
	}

	private void initVoicePlayResouce() {
		leftDrawables[0] = mContext.getResources().getDrawable(
				R.drawable.chatfrom_voice_playing_f1);
		leftDrawables[1] = mContext.getResources().getDrawable(
				R.drawable.chatfrom_voice_playing_f2);
		leftDrawables[2] = mContext.getResources().getDrawable(
				R.drawable.chatfrom_voice_playing_f3);
		rightDrawables[0] = mContext.getResources().getDrawable(
				R.drawable.chatto_voice_playing_f1);
		rightDrawables[1] = mContext.getResources().getDrawable(
				R.drawable.chatto_voice_playing_f2);
		rightDrawables[2] = mContext.getResources().getDrawable(
				R.drawable.chatto_voice_playing_f3);
	}

	/**
	 * Swaps in the new list and scrolls to its last row 10 ms later on the handler's thread; it
	 * does not call notifyDataSetChanged itself.
	 */
	public void refreshList(List<XmppMsg> items) {
		this.items = items;
		handler.postDelayed(new DelayTask(items.size() - 1), 10);

	}

	/**
	 * Same as above, but scrolls to the given position instead of the last row.
	 */
	public void refreshList(List<XmppMsg> items, int post) {
		this.items = items;
		handler.postDelayed(new DelayTask(post), 10);
	}

	/**
	 * Carries a row index so the selection is applied when the delayed post runs.
	 */
	class DelayTask implements Runnable {
		int selection;

		public DelayTask(int selection) {
			this.selection = selection;
		}

		@Override
		public void run() {
			adapterList.setSelection(selection);
		}

	}

	public void setMeidaPlayerListener(MediaPlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * Known content types map to themselves and anything else to 0, which stays inside the 0..8
	 * range ListView requires for getViewTypeCount() of 9.
	 */
	public int getItemViewType(int position) {
		XmppMsg message = items.get(position);
		int viewtype = 0;
		switch (message.getContentType()) {
		case ViewType.COM_RECEIVE_TEXT:
			viewtype = ViewType.COM_RECEIVE_TEXT;
			break;
		case ViewType.COM_RECEIVE_VOICE:
			viewtype = ViewType.COM_RECEIVE_VOICE;
			break;
		case ViewType.COM_RECEIVE_PICTURE:
			viewtype = ViewType.COM_RECEIVE_PICTURE;
			break;
		case ViewType.COM_RECEIVE_LOCATION:
			viewtype = ViewType.COM_RECEIVE_LOCATION;
			break;
		case ViewType.COM_SEND_TEXT:
			viewtype = ViewType.COM_SEND_TEXT;
			break;
		case ViewType.COM_SEND_VOICE:
			viewtype = ViewType.COM_SEND_VOICE;
			break;
		case ViewType.COM_SEND_PICTURE:
			viewtype = ViewType.COM_SEND_PICTURE;
			break;
		case ViewType.COM_SEND_LOCATION:
			viewtype = ViewType.COM_SEND_LOCATION;
			break;
		default:
			break;
		}
		return viewtype;
	}

	@Override
	public int getViewTypeCount() {
		// Nine slots: 0 for unknown content plus the eight ViewType values 1 to 8.
		return 9;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView only when its stored view type matches; otherwise it inflates this type's
	 * layout, storing the ViewHolder under the content id key and the type under the send-time id
	 * key. It then fills the type's content, name, avatar and time header. For outgoing text,
	 * voice and picture it also shows the delivery state, starting the upload and the 30-second
	 * timeout for pending messages.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final XmppMsg message = items.get(position);
		SendAsyncTask asyncTask = null;
		final int viewType = getItemViewType(position);
		ViewHolder leftTextHolder = null;
		ViewHolder rightTextHolder = null;
		ViewHolder leftSoundHolder = null;
		ViewHolder rightSoundHolder = null;
		ViewHolder leftPictureHolder = null;
		ViewHolder rightPictureHolder = null;
		ViewHolder viewholder = null;
		// The stored type is an Integer unboxed for the comparison, so a recycled view of another
		// bubble layout is dropped and a fresh one inflated.
		if (convertView == null
				|| (Integer) convertView.getTag(R.id.txt_chatactivity_item_msg_text_sendtime) != viewType) {
			if (viewType == ViewType.COM_SEND_TEXT) {
				rightTextHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.xmpp_chat_item_msg_text_right, null);
				rightTextHolder.content = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_chatcontent);
				rightTextHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_chatactivity_receipt);
				rightTextHolder.receipt = (ImageView) convertView.findViewById(R.id.iv_chatactivity_receipt);
				rightTextHolder.sendfailuerLayout = (LinearLayout) convertView.findViewById(R.id.linear_xmpp_chat_item_failuer);
				rightTextHolder.name = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_username);
				rightTextHolder.time = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_sendtime);
				rightTextHolder.img = (ImageView) convertView
						.findViewById(R.id.iv_chatactivity_item_msg_text_userhead);
				viewholder = rightTextHolder;
				convertView.setTag(R.id.txt_chatactivity_item_msg_text_chatcontent,
						rightTextHolder);
			} else if (viewType == ViewType.COM_RECEIVE_TEXT) {
				leftTextHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.xmpp_chat_item_msg_text_left, null);
				leftTextHolder.content = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_chatcontent);
				leftTextHolder.name = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_username);
				leftTextHolder.time = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_sendtime);
				leftTextHolder.img = (ImageView) convertView
						.findViewById(R.id.iv_chatactivity_item_msg_text_userhead);
				viewholder = leftTextHolder;
				convertView.setTag(R.id.txt_chatactivity_item_msg_text_chatcontent,
						leftTextHolder);
			} else if (viewType == ViewType.COM_SEND_VOICE) {
				rightSoundHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.xmpp_chat_item_msg_sound_right, null);
				rightSoundHolder.voiceplay = (CycleLoading) convertView
						.findViewById(R.id.iv_chatactivity_msg_sound_play);
				rightSoundHolder.voicelong = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_msg_sound_timelong);
				rightSoundHolder.player = (LinearLayout) convertView
						.findViewById(R.id.linear_player);
				rightSoundHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_chatactivity_receipt);
				rightSoundHolder.receipt = (ImageView) convertView.findViewById(R.id.iv_chatactivity_receipt);
				rightSoundHolder.sendfailuerLayout = (LinearLayout) convertView.findViewById(R.id.linear_xmpp_chat_item_failuer);
				rightSoundHolder.name = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_username);
				rightSoundHolder.time = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_sendtime);
				rightSoundHolder.img = (ImageView) convertView
						.findViewById(R.id.iv_chatactivity_item_msg_text_userhead);
				viewholder = rightSoundHolder;
				convertView.setTag(R.id.txt_chatactivity_item_msg_text_chatcontent,
						rightSoundHolder);
			} else if (viewType == ViewType.COM_RECEIVE_VOICE) {
				leftSoundHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.xmpp_chat_item_msg_sound_left, null);
				leftSoundHolder.voiceplay = (CycleLoading) convertView
						.findViewById(R.id.iv_chatactivity_msg_sound_play);
				leftSoundHolder.voicelong = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_msg_sound_timelong);
				leftSoundHolder.player = (LinearLayout) convertView
						.findViewById(R.id.linear_player);
				leftSoundHolder.receive_pb = (ProgressBar) convertView
						.findViewById(R.id.pb_chatactivity_msg_progressbar);
				leftSoundHolder.receive_sound = (LinearLayout) convertView
						.findViewById(R.id.linear_chatactivity_msg_sound);
				leftSoundHolder.name = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_username);
				leftSoundHolder.time = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_sendtime);
				leftSoundHolder.img = (ImageView) convertView
						.findViewById(R.id.iv_chatactivity_item_msg_text_userhead);
				viewholder = leftSoundHolder;
				convertView.setTag(R.id.txt_chatactivity_item_msg_text_chatcontent,
						leftSoundHolder);
			} else if (viewType == ViewType.COM_SEND_PICTURE) {
				rightPictureHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.xmpp_chat_item_msg_picture_right, null);
				rightPictureHolder.pic = (ImageView) convertView
						.findViewById(R.id.iv_chatactivity_msg_picture);
				rightPictureHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_chatactivity_receipt);
				rightPictureHolder.receipt = (ImageView) convertView.findViewById(R.id.iv_chatactivity_receipt);
				rightPictureHolder.pb.setTag("pb" + message.getMsgid());
				rightPictureHolder.receipt.setTag("iv" + message.getMsgid());
				rightPictureHolder.sendfailuerLayout = (LinearLayout) convertView.findViewById(R.id.linear_xmpp_chat_item_failuer);
				rightPictureHolder.sendfailuerLayout.setTag("sendfailuer" + message.getMsgid());
				rightPictureHolder.name = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_username);
				rightPictureHolder.time = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_sendtime);
				rightPictureHolder.img = (ImageView) convertView
						.findViewById(R.id.iv_chatactivity_item_msg_text_userhead);
				viewholder = rightPictureHolder;
				convertView.setTag(R.id.txt_chatactivity_item_msg_text_chatcontent,
						rightPictureHolder);
			} else if (viewType == ViewType.COM_RECEIVE_PICTURE) {
				leftPictureHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.xmpp_chat_item_msg_picture_left, null);
				leftPictureHolder.receive_pb = (ProgressBar) convertView
						.findViewById(R.id.pb_chatactivity_msg_progressbar);
				leftPictureHolder.pic = (ImageView) convertView
						.findViewById(R.id.iv_chatactivity_msg_picture);
				leftPictureHolder.name = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_username);
				leftPictureHolder.time = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_sendtime);
				leftPictureHolder.img = (ImageView) convertView
						.findViewById(R.id.iv_chatactivity_item_msg_text_userhead);
				viewholder = leftPictureHolder;
				convertView.setTag(R.id.txt_chatactivity_item_msg_text_chatcontent,
						leftPictureHolder);
			} else if (viewType == ViewType.COM_SEND_LOCATION) {
				ViewHolder rightLocationHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.xmpp_chat_item_msg_location_right, null);
				rightLocationHolder.sendfailuerLayout = (LinearLayout) convertView.findViewById(R.id.linear_xmpp_chat_item_failuer);
				rightLocationHolder.sendfailuerLayout.setTag("sendfailuer" + message.getMsgid());
				rightLocationHolder.name = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_username);
				rightLocationHolder.time = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_sendtime);
				rightLocationHolder.img = (ImageView) convertView
						.findViewById(R.id.iv_chatactivity_item_msg_text_userhead);
				viewholder = rightLocationHolder;
				convertView.setTag(R.id.txt_chatactivity_item_msg_text_chatcontent,
						rightLocationHolder);
			} else if (viewType == ViewType.COM_RECEIVE_LOCATION) {
				ViewHolder leftLocationHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.xmpp_chat_item_msg_location_left, null);
				leftLocationHolder.name = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_username);
				leftLocationHolder.time = (TextView) convertView
						.findViewById(R.id.txt_chatactivity_item_msg_text_sendtime);
				leftLocationHolder.img = (ImageView) convertView
						.findViewById(R.id.iv_chatactivity_item_msg_text_userhead);
				viewholder = leftLocationHolder;
				convertView.setTag(R.id.txt_chatactivity_item_msg_text_chatcontent,
						leftLocationHolder);
			}
			// Written after every inflate so that the reuse check above can compare types on later
			// calls.
			convertView.setTag(R.id.txt_chatactivity_item_msg_text_sendtime, viewType);
		} else {
			/* recycled view of the same type: reuse its holder */
			if (viewType == ViewType.COM_SEND_TEXT) {
				rightTextHolder = (ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent);
				viewholder = rightTextHolder;
			} else if (viewType == ViewType.COM_RECEIVE_TEXT) {
				leftTextHolder = (ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent);
				viewholder = leftTextHolder;
			} else if (viewType == ViewType.COM_SEND_VOICE) {
				rightSoundHolder = (ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent);
				viewholder = rightSoundHolder;
			} else if (viewType == ViewType.COM_RECEIVE_VOICE) {
				leftSoundHolder = (ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent);
				viewholder = leftSoundHolder;
			} else if (viewType == ViewType.COM_SEND_PICTURE) {
				rightPictureHolder = (ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent);
				viewholder = rightPictureHolder;
			} else if (viewType == ViewType.COM_RECEIVE_PICTURE) {
				leftPictureHolder = (ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent);
				viewholder = leftPictureHolder;
			} else if (viewType == ViewType.COM_SEND_LOCATION) {
				ViewHolder rightLocationHolder = (ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent);
				viewholder = rightLocationHolder;
			} else if (viewType == ViewType.COM_RECEIVE_LOCATION) {
				ViewHolder leftLocationHolder = (ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent);
				viewholder = leftLocationHolder;
			}
		}
		/* leftTextHolder represents left also is receive layout */
		if (message.getContentType() == ViewType.COM_RECEIVE_TEXT) {
			// Caps the bubble width using integer division: on a 1080 px wide screen, 1080 - 180*2
			// - 150 = 570 px.
			int maxLength = getScreenWidth() - (getScreenWidth() / 6) * 2 - 150;
			leftTextHolder.content.setMaxWidth(maxLength);
			leftTextHolder.content.setText(message.getContent());
		} else if (message.getContentType() == ViewType.COM_SEND_TEXT) {
			int maxLength = getScreenWidth() - (getScreenWidth() / 6) * 2 - 150;
			rightTextHolder.content.setMaxWidth(maxLength);
			rightTextHolder.content.setText(message.getContent());
		} else if (message.getContentType() == ViewType.COM_RECEIVE_VOICE) {
			final String receive = getlocalPath(message.getContent());
			leftSoundHolder.voiceplay.setDrawables(leftDrawables);
			leftSoundHolder.player.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mplayHelper.stop();
					CycleLoading play = (CycleLoading)v.findViewById(R.id.iv_chatactivity_msg_sound_play);
					mplayHelper.addMediaPlayerListener(listener, play);
					mplayHelper.start(receive);
				}
			});
			// Uses the cached clip or downloads it, showing receive_pb in place of the sound row
			// while running, then writes the clip's duration into the row.
			new ReceiveAsyncTask(leftSoundHolder.receive_pb,
					leftSoundHolder.receive_sound).execute(message
					.getContent());
		} else if (message.getContentType() == ViewType.COM_SEND_VOICE) {
			final String send = message.getContent();
			rightSoundHolder.voiceplay.setDrawables(rightDrawables);
			// Reads the local recording's duration with a throwaway MediaPlayer released in
			// finally: 3499 ms gives 3.499, rounded to 3 and shown as 3". Any failure shows 0".
			MediaPlayer mplayer = new MediaPlayer();
			try {
				mplayer.reset();
				mplayer.setDataSource(send);
				mplayer.prepare();
				rightSoundHolder.voicelong
						.setText(String
								.format("%d\"",
										Math
												.round((mplayer.getDuration() / 1000.00f))));
			} catch (Exception e) {
				e.printStackTrace();
				rightSoundHolder.voicelong.setText(String.format("%d\"", 0));
			} finally {
				mplayer.release();
			}
			// Only a pending (status 0) message gets an upload task, and it is executed below only
			// if no task is registered yet for this id.
			if (message.getStatus() == 0) {
				asyncTask = new SendAsyncTask(null);
			}
			 rightSoundHolder.player.setOnClickListener(new OnClickListener() {
				
				 @Override
				 public void onClick(View v) {
				 mplayHelper.stop();
				 CycleLoading play = (CycleLoading)v.findViewById(R.id.iv_chatactivity_msg_sound_play);
				 mplayHelper.addMediaPlayerListener(listener, play);
				 mplayHelper.start(send);
				 }
			 });
		} else if (message.getContentType() == ViewType.COM_RECEIVE_PICTURE) {
			// No download starts while the list is dragged or flung; the idle scroll state calls
			// notifyDataSetChanged, which rebinds this row and starts it then.
			if (!islock) {
				new ReceiveAsyncTask(leftPictureHolder.receive_pb,
						leftPictureHolder.pic).execute(message.getContent());
			} else {
				leftPictureHolder.pic.setImageResource(R.drawable.image_browse_default_img);
			}
		} else if (message.getContentType() == ViewType.COM_SEND_PICTURE) {
			// Outgoing pictures load from the local file through the local loader, which is also
			// locked during scrolling.
			localimageLoader.addTask(message.getContent(),
					rightPictureHolder.pic);
			if (message.getStatus() == 0) {
				asyncTask = new SendAsyncTask(null);
			}
			rightPictureHolder.pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent();
					i.setClass(chat, LocalImageBrose.class);
					ArrayList<String> path = new ArrayList<String>();
					path.add(message.getContent());
					i.putExtra("singlepicture", true);
					i.putStringArrayListExtra("imagePath", path);
					chat.startActivity(i);
				}
			});
		}

		((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).name
				.setText(message.getFromname() + "");
		// Incoming rows show the sender's avatar from the message, and outgoing rows show the
		// user's own photo.
		if (message.getContentType() == ViewType.COM_RECEIVE_TEXT
				|| message.getContentType() == ViewType.COM_RECEIVE_VOICE
				|| message.getContentType() == ViewType.COM_RECEIVE_LOCATION
				|| message.getContentType() == ViewType.COM_RECEIVE_PICTURE) {
			imageLoader.addTask(message.getUserlogo(),
			((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).img);
		} else {
			imageLoader.addTask(mylogo,
			((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).img);
		}
		// Only incoming avatars are clickable; they open the merchant detail with the part of
		// getFromSubJid before the first underscore, e.g. "42_shop" gives "42".
		if (message.getContentType() == ViewType.COM_RECEIVE_TEXT
				|| message.getContentType() == ViewType.COM_RECEIVE_VOICE
				|| message.getContentType() == ViewType.COM_RECEIVE_LOCATION
				|| message.getContentType() == ViewType.COM_RECEIVE_PICTURE) {
			((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).img
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent info = new Intent();
							info.setClass(mContext, PersonalMerchantDetail.class);
							info.putExtra("merchant_id",message.getFromSubJid().split("_")[0]);
							info.putExtra("isfromchat", true);
							mContext.startActivity(info);
						}
					});
		}
		// The time header shows only on the first row or when this message is at least 3 minutes
		// (180000 ms) after the previous one; 150000 ms apart hides it.
		if (position - 1 >= 0) {
			XmppMsg item = items.get(position - 1);
			if (XmppTimeHelper.getStringtoLong(message.getMsgtime()) - XmppTimeHelper.getStringtoLong(item.getMsgtime()) < 3 * 60 * 1000) {
				((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).time
						.setVisibility(View.GONE);
			} else {
				((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).time
						.setText(message.getMsgtime());
				((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).time
						.setVisibility(View.VISIBLE);
			}
		} else {
			((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).time
					.setText(message.getMsgtime());
			((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).time
					.setVisibility(View.VISIBLE);
		}
		// Delivery state is shown for outgoing text, voice and picture only; outgoing location
		// holders have no pb or receipt views.
		if (message.getContentType() == ViewType.COM_SEND_TEXT
				|| message.getContentType() == ViewType.COM_SEND_VOICE
				|| message.getContentType() == ViewType.COM_SEND_PICTURE) {
			// Status 1 means a receipt arrived, -1 that sending failed or timed out, and 0 that it
			// is still pending.
			if (message.getStatus() == 1) {
				((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).pb.setVisibility(View.GONE);
				((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).receipt.setVisibility(View.VISIBLE);
				((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).receipt.setImageResource(R.drawable.send_succeed);
				((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).sendfailuerLayout.setVisibility(View.GONE);
			} else if (message.getStatus() == -1) {
				((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).pb.setVisibility(View.GONE);
				((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).receipt.setImageResource(R.drawable.send_error_ico);
				((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).receipt.setVisibility(View.VISIBLE);
				// Also sets up the retry click for this message id.
				showSendfailuerLayout(((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).sendfailuerLayout, message.getMsgid());
			} else if (message.getStatus() == 0) {
				((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).receipt.setVisibility(View.GONE);
				((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).pb.setVisibility(View.VISIBLE);
				((ViewHolder) convertView.getTag(R.id.txt_chatactivity_item_msg_text_chatcontent)).sendfailuerLayout
						.setVisibility(View.GONE);
				// The first argument tells SendAsyncTask whether to compress a picture or post an
				// audio file; the map entry keeps later rebinds of this row from executing another
				// task.
				if (asyncTask != null && !asynctaskStack.containsKey(message.getMsgid())) {
					if (message.getContentType() == ViewType.COM_SEND_VOICE) {
						asyncTask.execute("audio/amr\r\n\r\n", message
								.getContent(), message.getMsgid());
					} else if (message.getContentType() == ViewType.COM_SEND_PICTURE) {
						asyncTask.execute("image/jpeg\r\n\r\n", message
								.getContent(), message.getMsgid());
					}
					asynctaskStack.put(message.getMsgid(), asyncTask);
				}
				// At most one timeout is scheduled per id; after a failure the handler has removed
				// the old entry, so when a retry resets the status to 0 the rebind schedules a
				// fresh one.
				if (!updateReceiptstask.containsKey(message.getMsgid())) {
					ReceiptTimerTask task = new ReceiptTimerTask(message
							.getMsgid());
					updateReceiptstask.put(message.getMsgid(), task);
					receiptTimer.schedule(task, UPDATE_RECEIPT_TIMEOUT); // 客户端数据发送到服务端的超时时间
				}
			}
		}
		return convertView;
	}

	/**
	 * Requires mContext to be an Activity and returns the default display's width in pixels.
	 */
	private int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		return screenW;
	}

	/**
	 * One holder class for all eight layouts; each getView branch fills only the views its layout
	 * has, and the rest stay null for that row.
	 */
	private class ViewHolder {
		TextView name;
		TextView time;
		ImageView img;
		TextView content;
		TextView voicelong;
		CycleLoading voiceplay;
		ImageView pic;
		ProgressBar pb;
		LinearLayout player;
		LinearLayout receive_sound;
		ProgressBar receive_pb;
		ImageView receipt;
		LinearLayout sendfailuerLayout;
	}

	/**
	 * Posts the id to handler with what 0, so the status change and list refresh run on the
	 * handler's thread.
	 */
	@Override
	public void onreceiptReceived(String messageId) {
		Message msg = handler.obtainMessage();
		msg.obj = messageId;
		msg.what = 0;
		handler.sendMessage(msg);
	}

	/**
	 * Shows the failure bar and sets the retry click. Retry finds the message by id in the current
	 * items. It resends text straight through the chat, or starts and registers a new upload for
	 * voice and picture. It then resets the status to 0, so the next bind shows the spinner and
	 * schedules a new timeout.
	 */
	private synchronized void showSendfailuerLayout(final View sendfailuerLayout,final String messageid) {
		Log.d("xxx", "get tv for tag id==" + messageid);
		sendfailuerLayout.setVisibility(View.VISIBLE);
		TextView retryText = (TextView) sendfailuerLayout
				.findViewById(R.id.tv_xmpp_chat_item_sendfailuer_retry);
		// If the layout has no retry view, the bar is shown without a click handler.
		if (retryText != null) {
			retryText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Iterator<XmppMsg> iterator = items.iterator();
					while (iterator.hasNext()) {
						XmppMsg msg = iterator.next();
						if (!msg.getMsgid().equals(messageid)) {
							continue;
						}
						if (msg.getContentType() == ViewType.COM_SEND_TEXT) {
							try {
								chat.sendAudioOrImageOrLocation("text", msg.getContent(), messageid);
							} catch (XMPPException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
								// XmppLogin.cancel runs with an empty second argument; the status
								// is still reset to 0 below.
								XmppLogin.cancel(mContext, "");
							}
						} else if (msg.getContentType() == ViewType.COM_SEND_VOICE) {
							SendAsyncTask asyncTask = new SendAsyncTask(null);
							// Registered before execute, so binding the row now back at status 0
							// finds the id and does not start a second upload.
							asynctaskStack.put(messageid, asyncTask);
							asyncTask.execute("audio/amr\r\n\r\n", msg.getContent(),messageid);
						} else if (msg.getContentType() == ViewType.COM_SEND_PICTURE) {
							SendAsyncTask asyncTask = new SendAsyncTask(null);
							asynctaskStack.put(messageid, asyncTask);
							asyncTask.execute("image/jpeg\r\n\r\n", msg.getContent(),messageid);
						}
						updateLocalReceiptValue(messageid, 0);
						break;
					}
					sendfailuerLayout.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Sets the status of the first item with this id and rebinds the list; nothing is written to
	 * the database here.
	 */
	private synchronized void updateLocalReceiptValue(String messageid,int status) {
		Iterator<XmppMsg> iterator = items.iterator();
		while (iterator.hasNext()) {
			XmppMsg msg = iterator.next();
			if (msg.getMsgid().equals(messageid)) {
				msg.setStatus(status);
				break;
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Runs on the timer's thread 30 s after scheduling unless cancelled: marks the message failed
	 * in MessageManager, then posts what 1 so the handler records -1 in the database and the list.
	 */
	class ReceiptTimerTask extends TimerTask {
		private String messageid;

		public ReceiptTimerTask(String messageId) {
			this.messageid = messageId;
		}

		@Override
		public void run() {
			MessageManager.getInstance(mContext).updateReceipt(messageid, -1, false);
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = messageid;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created during construction, so it is bound to the Looper of the thread that builds the
	 * adapter; receipts, timeouts and failed uploads all reach the list through it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String messageid = (String) msg.obj;
			// Whichever outcome comes first, the id's timeout and upload are dropped, so a
			// cancelled timeout does not fire afterwards.
			synchronized (updateReceiptstask) {
				ReceiptTimerTask task = updateReceiptstask.get(messageid);
				if (task != null) {
					task.cancel();
					updateReceiptstask.remove(messageid);
				}
			}
			synchronized (asynctaskStack) {
				SendAsyncTask asyncktask = asynctaskStack.get(messageid);
				if (asyncktask != null) {
					// Cancelling a finished task has no effect; cancelling a running upload leads
					// to onCancelled, which posts another what 1 for the same id and sets -1
					// again.
					if(!asyncktask.isCancelled()){
						asyncktask.cancel(true);
					}
					asynctaskStack.remove(messageid);
				}
			}
			// what 0 is a receipt and sets status 1 in the list only; what 1 is a failure and sets
			// -1 in both database and list.
			switch (msg.what) {
			case 0:
				updateLocalReceiptValue(messageid, 1);
				break;
			case 1:
				updateDatabaseReceiptValue(messageid, -1);
				updateLocalReceiptValue(messageid, -1);
				break;
			default:
				break;
			}
		}
	};

	private synchronized void updateDatabaseReceiptValue(String messageid,
			int receiptValue) {
		db.updateMsgSendStatusSuccess(messageid, receiptValue);
	}

	/**
	 * Rounds to two decimals half-up through BigDecimal: 0.4567 becomes 0.46, which the download
	 * loop turns into 46 percent.
	 */
	private float getScaleFloat(float f) {
		BigDecimal bg = new BigDecimal(f);
		float newf = bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		return newf;
	}

	/**
	 * Resolves a server path to its cached file, downloading it if absent, then fills showView: an
	 * ImageView for pictures or the sound row for clips. The result is the local path, or null
	 * without an SD card, on an exception or when the server does not answer 200.
	 */
	private class ReceiveAsyncTask extends AsyncTask<String, Integer, String> {
		private ProgressBar bar;
		private View showView;
		private String serverPath;

		public ReceiveAsyncTask(ProgressBar bar, View showView) {
			this.bar = bar;
			this.showView = showView;
		}

		@Override
		protected String doInBackground(String... arg0) {
			serverPath = arg0[0];
			String finalPath = null;
			if (!serverPath.contains("http")) {
				serverPath = "http://im.example:8090" + serverPath;
			}
			// Without external storage there is no cache location, so nothing is downloaded and
			// the result is null.
			if (XmppFileHelper.getSDCardPath() == null) {
				return finalPath;
			}
			// A cached file is reused as it is, with no progress published.
			if (isNotNeedDownload(serverPath)) {
				finalPath = getlocalPath(serverPath);
			} else {
				int progress = 0;
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					publishProgress(progress);
					// Connecting times out after 5 s and each read after 3 s; the body is buffered
					// whole in memory before it is written to the cache file.
					URL url = new URL(serverPath);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(3000);
					conn.setRequestMethod("GET");
					conn.connect();

					int code = conn.getResponseCode();

					int readLength = 0;
					byte[] buff = new byte[256];
					int len = 0;
					// Any other response code leaves finalPath null, so the row gets the default
					// picture or "0s".
					if (code == 200) {
						is = conn.getInputStream();
						int responLength = conn.getContentLength();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						while ((len = is.read(buff)) != -1) {
							readLength += len;
							baos.write(buff, 0, len);
							// Progress is bytes read over Content-Length: 1024 of 4096 gives 0.25,
							// shown as 25 percent.
							float pro = (float) readLength / responLength;
							pro = getScaleFloat(pro);
							progress = (int) (pro * 100);
							publishProgress(progress);
						}

						// The cache file is created only after the whole body has arrived, so a
						// connection dropped mid-download does not create it.
						byte[] result = baos.toByteArray();
						fos = new FileOutputStream(new File(
								getlocalPath(serverPath)));
						fos.write(result);
						fos.flush();
						fos.close();
						baos.close();
						is.close();
						finalPath = getlocalPath(serverPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
			return finalPath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Every progress update hides showView and shows bar, so the bar replaces the picture
			// or sound row during the download.
			if (bar != null) {
				bar.setVisibility(View.VISIBLE);
				bar.setProgress(values[0]);
			}
			if (showView != null) {
				showView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (bar != null) {
				bar.setVisibility(View.GONE);
			}
			if (showView != null) {
				showView.setVisibility(View.VISIBLE);
			}
			// The branch is chosen by the path text, not the content type: any path containing
			// jpg, jpeg or png is treated as a picture.
			if (serverPath != null) {
				if (serverPath.contains("jpg") || serverPath.contains("jpeg")
						|| serverPath.contains("png")) {
					try {
						ImageView view = (ImageView) showView;
						if (result == null) {
							view.setImageResource(R.drawable.image_browse_default_img);
						} else {
							// Decodes at 100x100, the same size the local loader requests for
							// outgoing pictures.
							Bitmap bmp = getBitmap(result);
							view.setImageBitmap(bmp);
						}
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// The click checks again that a cache path exists; getlocalPath
								// returns an empty string only without an SD card or for a null
								// url.
								if (!"".equals(getlocalPath(serverPath)) && serverPath != null) {
									Intent i = new Intent();
									i.setClass(chat, LocalImageBrose.class);
									ArrayList<String> path = new ArrayList<String>();
									path.add(getlocalPath(serverPath));
									i.putStringArrayListExtra("imagePath", path);
									chat.startActivity(i);
								}
							}
						});
					} catch (Exception e) {
						e.toString();
					}

				} else {
					// For voice, the duration is read from the local file; a null result shows
					// "0s".
					TextView tv = (TextView) ((LinearLayout) showView).findViewById(R.id.txt_chatactivity_msg_sound_timelong);
					String length = getRecordTimeLength(result);
					tv.setText(length);
				}
			}
		}
	}

	/**
	 * Returns "0s" for a null path, 0" when the file cannot be prepared, and otherwise the rounded
	 * whole seconds.
	 */
	private String getRecordTimeLength(String path) {
		String time = "0s";
		if (path == null) {
			return time;
		}
		MediaPlayer mplayer = new MediaPlayer();
		try {
			mplayer.reset();
			mplayer.setDataSource(path);
			mplayer.prepare();
			time = String.format("%d\"",
					Math.round((mplayer.getDuration() / 1000.00f)));
		} catch (Exception e) {
			e.printStackTrace();
			time = String.format("%d\"", 0);
		} finally {
			mplayer.release();
		}

		return time;
	}

	private Bitmap getBitmap(String path) {
		Bitmap bmp = null;
		if (path == null) {
			return null;
		}
		bmp = ImageHelper.getBitmapFromPath(path, 100, 100);
		return bmp;
	}

	/**
	 * Maps a URL or server path to its cache file. Pictures (a path containing jpg, jpeg or png)
	 * go to the image cache, everything else to the voice cache, under the name built by
	 * convertUrlToFileName. Returns an empty string without an SD card or for a null url.
	 */
	private String getlocalPath(String url) {
		String path = "";
		String basePath = "";
		if (XmppFileHelper.getSDCardPath() == null) {
			return path;
		}
		if (url != null) {
			if (url.contains("jpg") || url.contains("jpeg")
					|| url.contains("png")) {
				basePath = getReceiveImageDirectory();
			} else {
				basePath = getReceiveAudioDirectory();
			}
			path = basePath + convertUrlToFileName(url);
			File file = new File(path);
			path = file.getAbsolutePath();
		}
		return path;
	}

	private boolean isNotNeedDownload(String url) {
		boolean isExisted = false;
		String basePath = "";
		String filename = "";
		if (XmppFileHelper.getSDCardPath() == null) {
			return isExisted;
		}
		if (url != null && url.startsWith("http://")) {
			if (url.contains("jpg") || url.contains("jpeg")
					|| url.contains("png")) {
				basePath = getReceiveImageDirectory();
			} else {
				basePath = getReceiveAudioDirectory();
			}
			filename = convertUrlToFileName(url);
			String path = basePath + filename;
			File file = new File(path);
			isExisted = file.exists();
		}
		return isExisted;
	}

	private String convertUrlToFileName(String url) {
		String basePath = url;
		String newName = "";
		String[] strs = basePath.split("/");
		newName = strs[strs.length - 2] + strs[strs.length - 1] + ".cach";
		return newName;
	}

	/**
	 * The directory is the XmppCacheFile constant; the getSDCardPath result is not used here.
	 */
	private String getReceiveAudioDirectory() {
		XmppFileHelper.getSDCardPath();
		String dir = XmppCacheFile.XMPP_RECEIVE_VOICE_CACHE;
		return dir;
	}

	private String getReceiveImageDirectory() {
		XmppFileHelper.getSDCardPath();
		String dir = XmppCacheFile.XMPP_IMAGE_CACHE;
		return dir;
	}

	/**
	 * Uploads a local voice or picture file, taking type, local path and message id as its three
	 * arguments, and on success sends the returned server path through the chat. A missing result
	 * or a cancellation marks the message failed, the same way the timeout does.
	 */
	private class SendAsyncTask extends AsyncTask<String, Integer, String> {

		private ProgressBar bar;
		private String formDataType;
		private String messageId;
		private String localpath;

		public SendAsyncTask(ProgressBar bar) {
			this.bar = bar;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;
			formDataType = arg0[0];
			localpath = arg0[1];
			messageId = arg0[2];
			// A null argument ends the task with a null result, which onPostExecute treats as a
			// failure for messageId.
			if (formDataType == null || localpath == null || messageId == null) {
				return result;
			}
			String e = null;
			if (!this.isCancelled()) {
				if (formDataType.equals("image/jpeg\r\n\r\n")) {
					// Pictures are compressed to bytes and posted under a generated name such as
					// file<millis>.jpg; audio is posted from its path. The 30 s timeout is a
					// static field of HttpRequestImpl, so it applies to every later request made
					// through it.
					byte[] sendBytes = BitmapCompress.compressForIm(localpath);
					HttpRequestImpl.CONNECTION_TIMEOUT = 1000 * 30;
					e = HttpRequestImpl
							.doPost("http://im.example:8090/plugins/chat/upload", new HashMap<String, String>(), sendBytes, "file" + System.currentTimeMillis() + ".jpg", formDataType);
				} else {
					HttpRequestImpl.CONNECTION_TIMEOUT = 1000*30;
					e = HttpRequestImpl.doPost("http://im.example:8090/plugins/chat/upload", new HashMap<String, String>(), localpath, formDataType);
				}
			}
			try {
				JSONObject json = new JSONObject(e);
				// Success requires the status field to parse as 1, and its path becomes the
				// result; a non-numeric status throws and leaves the result null.
				if (json.getString("status") != null) {
					int status = Integer.valueOf(json.getString("status")).intValue();
					if (status == 1) {
						String url = json.getString("path");
						result = url;
					}
				}
			} catch (Exception e1) {
				// no answer (cancelled, failed upload) or no JSON: result stays null
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Every SendAsyncTask in this class is created with a null bar, so these updates touch
			// no view.
			if (bar != null) {
				bar.setVisibility(View.GONE);
				bar.setProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (bar != null) {
				bar.setVisibility(View.GONE);
			}
			// The server path, not the local file, is what gets sent; the receipt or the 30 s
			// timeout then settles the status.
			if (result != null && !"".equals(result)) {
				if (localpath != null
						&& formDataType.equals("image/jpeg\r\n\r\n")) {
					try {
						chat.sendAudioOrImageOrLocation("image", result, messageId);
					} catch (XMPPException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				} else if (localpath != null
						&& formDataType.equals("audio/amr\r\n\r\n")) {
					try {
						chat.sendAudioOrImageOrLocation("audio", result, messageId);
					} catch (XMPPException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Failure follows ReceiptTimerTask: record -1 with MessageManager, then let the
				// handler drop the timer and set -1 in the database and the list.
				MessageManager.getInstance(mContext).updateReceipt(messageId, -1, false);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = messageId;
				handler.sendMessage(msg);
			}
		}

		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
			MessageManager.getInstance(mContext).updateReceipt(messageId, -1, false);
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = messageId;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Only scroll state changes matter; position updates are ignored.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	/**
	 * scrollState = SCROLL_STATE_IDLE标识滚动停止状态
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Dragging and flinging lock both loaders and set islock; idle unlocks them and rebinds
		// the visible rows, so work skipped in the meantime starts.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:// 屏幕滚动开始,手指离开屏幕产生惯性滑动
			imageLoader.lock();
			localimageLoader.lock();
			islock = true;
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:// 屏幕停止滚动
			imageLoader.unlock();
			localimageLoader.unlock();
			islock = false;
			notifyDataSetChanged();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 正在滚动
			imageLoader.lock();
			localimageLoader.lock();
			islock = true;
			break;
		}
	}
	
	/**
	 * After this, any getView that schedules a timeout throws on the cancelled Timer, and
	 * localimageLoader is null, so no row may be bound afterwards.
	 */
	public void release(){
		receiptTimer.cancel();
		if(localimageLoader != null) {
			localimageLoader.shutdown();
			localimageLoader = null;
		}
	}
}
