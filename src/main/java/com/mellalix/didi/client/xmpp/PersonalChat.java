/*
 * Runs a one-to-one XMPP chat screen on top of AChat. It lists messages through MessageAdapter,
 * sends typed text, hold-to-talk voice clips and picked images, and pages older history with
 * pull-to-refresh. A title-bar button either dials the peer's mobile number or, for a demand,
 * calls setDemandBusinesser through DiDiRequestInterface with the peer's id prefix; a success sets
 * hasDingOpertion, so leaving the screen returns RESULT_OK. Voice capture is driven by raw touches
 * in onTouchEvent, a delayed startRecord runnable, a 300 ms amplitude poll on the main-thread
 * handler, and a Timer that ends a clip after 59 seconds. A text, voice or image send that finds
 * the login flag false starts a fresh XMPP login instead.
 */
package com.mellalix.didi.client.xmpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.common.PhotoChoose;
import com.mellalix.didi.client.common.XMLPropertyReader;
import com.mellalix.didi.client.didi.DiDiRequestInterface;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.XmppMsg;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.view.APopupWindow;
import com.mellalix.didi.client.view.DialogForTwoButtonView;
import com.mellalix.didi.client.view.XListView;
import com.mellalix.xmpp.core.XmppLogin;
import com.mellalix.xmpp.core.helper.XmppFileHelper;
import com.mellalix.xmpp.core.helper.XmppMediaPlayHelper;
import com.mellalix.xmpp.core.helper.XmppSoundRecorderHelper;
import com.mellalix.xmpp.core.manager.ConnectionManager;
import com.mellalix.xmpp.core.manager.LoginManager;
import com.mellalix.xmpp.core.manager.MessageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalChat extends AChat implements XmppMediaPlayHelper.MediaPlayerListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	public static final String TAG = "PersonalChat";
	
	/**
	 * Shortest clip, in wall-clock milliseconds from the recorder start to release, that
	 * stopdisplayRecording will send; a shorter clip is deleted and a toast is shown.
	 */
	private static final long MINIMUM_TIME=1000;
	
	/**
	 * Delay in milliseconds between amplitude reads in mPollTask, and also before the first read
	 * in start.
	 */
	private static final int POLL_INTERVAL = 300;
	/**
	 * Delay after which MyTimerTask ends a recording by itself. A clip held for 59 seconds is
	 * stopped and sent as if the finger had been lifted.
	 */
	private static final long MAX_TIME = 59000;
	
	private MessageAdapter adapter;
	private TextView iv_voicelong;
	private RelativeLayout linear_bottom;
	
	private FrameLayout recordui;
	private LinearLayout recording, rel_del;
	private ImageView volume;
	private TextView recordTips;
	
	GridView moreGridView;
	private MyHandler myhandler;
	
	private ChatEditText edit;
	private ImageView textMore, voiceMore, iv_voice;
	private Button sendText;
	private RelativeLayout linearText;
	private LinearLayout linearVoice;
	private MyOnClickListener myoncliklistener = new MyOnClickListener();
	List<ImageView> views = null;
	boolean isLongClick = false;
	/**
	 * True while the hold-to-talk bar replaces the text row; only displayVoiceLayout and
	 * dismissVoiceLayout change it.
	 */
	boolean showVoice = false;
	/**
	 * True while the extra-actions panel (linear_bottom) is open. The voice, input, more and key
	 * handlers check it, so one tap or key closes the panel first.
	 */
	boolean mDualPane = false;
	
	private XmppSoundRecorderHelper soundRecorder;
	/**
	 * One Timer for the activity's life. Each recording schedules a fresh MyTimerTask on it, and
	 * onDestroy cancels it.
	 */
	private Timer timerRecord = new Timer();
	private MyTimerTask timerTask = null;
	
	 private boolean isSave = true;// 是否保存录音
	 /**
	  * Time of the last ACTION_DOWN inside the talk button; ACTION_UP compares against it to tell
	  * a tap from a hold.
	  */
	 private long preRecordTime;
	 /**
	  * Set only once startRecord has actually run; until then a release just cancels the pending
	  * start.
	  */
	 boolean hasStartRecord = false;
	 private long startVoiceT, endVoiceT;
	 /**
	  * Name of the clip being recorded, or null when none is pending. getRecordFilePath builds on
	  * it and deleteRecordFile clears it.
	  */
	 private String tmpRecordFileName=null;
	 private XListView listview;
	 
	 
	 /**
	  * Id already assigned to this demand, as read from MsgCenterManager. It is compared with the
	  * peer's id prefix to pick the title text and the click behaviour.
	  */
	 String dingMid = null;
	 /**
	  * Becomes true after a successful set or cancel request. It makes each exit path set
	  * RESULT_OK with the launching intent.
	  */
	 boolean hasDingOpertion = false;
	 /**
	  * Kept so onDestroy can stop the last request; each set or cancel call replaces it.
	  */
	 DiDiRequestInterface requestInterface = null;
	 TextView rightTextView;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
	 
		// listview is used right after this call, and only initView assigns it.
		super.onCreate(savedInstanceState);
		
		adapter = new MessageAdapter(this, getMessages(),listview);
		// Makes the playback callbacks below receive the bubble view to animate while a voice clip
		// plays.
		adapter.setMeidaPlayerListener(this);
		listview.setAdapter(adapter);
		adapter.refreshList(getMessages());
		   
		// 是否需要增加 定按钮
		dingMid =  MsgCenterManager.getInstance().getMidDingByMsgCenterId(demandId);
		  
		// Three title-bar variants. A non-empty demandId that is not an order gets the assign
		// button, whose text depends on whether this peer is already assigned. An order with a
		// mobile gets a dial button, and anything else gets no right-hand action. Each back
		// handler sets RESULT_OK first when an assignment changed.
		if(!"".equals(demandId) && !isOrder ){
			// 定商人按钮
			 if (dingMid.equals(toUser.split("_")[0])) {
				 CommonTitleBar.addRightTextToTitleBar(this, 0,
				    		new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									 if (hasDingOpertion) {
											PersonalChat.this.setResult(Activity.RESULT_OK, getIntent());   
									 }
									 finish();
								}
							},  toUserName, getString(R.string.publish_demand_dinged), dingListener);
				 
				    }
				    else {
				    	CommonTitleBar.addRightTextToTitleBar(this, 0,
				    		new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									 if (hasDingOpertion) {
											PersonalChat.this.setResult(Activity.RESULT_OK, getIntent());   
									 }
									 finish();
								}
							},  toUserName, getString(R.string.publish_demand_ding), dingListener);
				    	}
		}  
		
		else {
			
				 if (isOrder && null != mobile) {
					 
					 CommonTitleBar.addRightTextToTitleBar(this, 0,
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										if (hasDingOpertion) {
											PersonalChat.this.setResult(Activity.RESULT_OK, getIntent());
										}
										finish();
									}
								}, toUserName, "通话", new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										if (mobile != null ){
											 
											Intent intent = new Intent();
											// ACTION_DIAL only fills the dialer with the number;
											// the user still places the call.
											intent.setAction(Intent.ACTION_DIAL);
											String number = mobile;
											intent.setData(Uri.parse("tel:" + number));
											startActivity(intent);
										}
										else {
											showToast(
													getApplicationContext(),
												    XMLPropertyReader.
												    getString(R.string.xmpp_chat_getmobile_failuer)
												    ,0);
										}
									}
								});
					 											
				 } else {
				 
			    CommonTitleBar.addRightTextToTitleBar(this, 0,
			    		new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								 if (hasDingOpertion) {
										PersonalChat.this.setResult(Activity.RESULT_OK, getIntent());
									 }
									 finish();
							}
						}, toUserName,"",null);
			    }
		}
		
		// 标题栏右侧文字
		rightTextView = (TextView) findViewById(2);
		 
		 // For this sid value the right-hand text is hidden and its click handler removed,
		 // whichever variant was added above.
		 if (null != sid && "23".equals(sid)) {
			 rightTextView.setOnClickListener(null);
			 rightTextView.setVisibility(View.GONE);
		 }
	}
	
	
	 /**
	  * Shown only when another id is already assigned. Cancel does nothing, and confirm sends set
	  * for the new id.
	  */
	 private void showDingDialog(final String mid){
			new DialogForTwoButtonView(this, "提示", "你已选择商户进行服务，是否重新选择？", "取消", new APopupWindow.onClickItemListener() {
				
				@Override
				public void clickItem(View v) {
					 
				}
			}, "确定", new APopupWindow.onClickItemListener() {
				
				@Override
				public void clickItem(View v) {
					  
					set(mid);
				}
			});
		}
     
 	/**
 	 * Sends the assign request for mid and the logged-in user. The reply arrives through the
 	 * IInfoReceive callback, and its view changes are posted with runOnUiThread.
 	 */
 	private void set(final String mid) {
		
		String userid = ClientApplication.getApplication().getLoginInfo().getUserid() ;
	 		 
		IInfoReceive receive = new IInfoReceive(){

			@Override
			public void onMsgReceiver(
					com.mellalix.didi.client.common.IInfoReceive.ResponseObj receiveInfo){
				 
					try {			 
						JSONObject action_obj = new JSONObject(receiveInfo.getJsonStr());
						// getString throws when the reply has no info field. The JSONException is
						// only printed, so neither the success update nor the toast happens then.
						String info = action_obj.getString("info"); 
						if (receiveInfo.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
								 	 runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											 // On success the new id is stored both in dingMid and
											 // through MsgCenterManager, so later clicks and a
											 // reopened chat see it.
											 hasDingOpertion = true;
											 // 跟新 要传回聊天页面的中间值

											 dingMid  = mid;
								 			 MsgCenterManager.getInstance().updateMsgCenterMidDingBymsgCenterId(demandId, dingMid);
								 			 rightTextView.setText(getString(R.string.publish_demand_dinged));
										
										}
									});
									
								}else {
							 		runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											showToast(getApplicationContext(), info, 0);
										}
									});
								}
				
							} catch (JSONException e) {
								e.printStackTrace();
					 
				}
			};
		};
		
		requestInterface = new DiDiRequestInterface(receive);
		requestInterface.setActivity(this);
		requestInterface.setDemandBusinesser(demandId, userid,  mid,true);
	}
	
 	private void cancelset(final String mid) {
		
		String userid = ClientApplication.getApplication().getLoginInfo().getUserid() ;
	 		 
		IInfoReceive receive = new IInfoReceive(){

			@Override
			public void onMsgReceiver(
					com.mellalix.didi.client.common.IInfoReceive.ResponseObj receiveInfo){
				 
					try {			 
						JSONObject action_obj = new JSONObject(receiveInfo.getJsonStr());
						// Unlike set, a missing info field falls back to a generic error string
						// instead of throwing.
						String info = action_obj.optString("info", getString(R.string.exception)); 
						if (receiveInfo.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
								 	 runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											 hasDingOpertion = true;
											 // 跟新 要传回聊天页面的中间值
											 dingMid  = "";
								 			 MsgCenterManager.getInstance().updateMsgCenterMidDingBymsgCenterId(demandId, "");
								 			 rightTextView.setText("定Ta");
										
										}
									});
									
								}else {
							 		runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											showToast(getApplicationContext(), info, 0);
										}
									});
								}
				
							} catch (JSONException e) {
								e.printStackTrace();
					 
				}
			};
		};
		
		requestInterface = new DiDiRequestInterface(receive);
		requestInterface.setActivity(this);
		requestInterface.cancelDemandBusinesser(demandId, userid,  mid,true);
	}
	
	// 监听定商人的事件
	  
	View.OnClickListener dingListener = new  View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
					       // An empty dingMid sends set at once, a different assigned id asks
					       // first, and the same id as this peer does nothing. For example,
					       // dingMid "88" with peer "91_a@host" shows the dialog.
					       final String currMid = toUser.split("_")[0];
					        if ("".equals(dingMid)) {
					        	set(currMid);
					        }
					        // 选择了另外一个商人 询问是否重新选择
					        else if (!"".equals(dingMid) && !(currMid.equals(dingMid))) {
							showDingDialog(currMid);
						}
		} 
	}; 
 
	@Override
	protected void onPause() {
		super.onPause();
		// Stops any voice clip still playing when the screen loses focus.
		if(adapter!=null)
			adapter.mplayHelper.stop();
	}
	
	@Override
	public void initView() {
		// The keyboard starts hidden, so the message list is visible on entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.xmpp_chat_main);
		
		listview = (XListView) findViewById(R.id.list_chatactivity_listview);
		sendText = (Button) findViewById(R.id.btn_chatactivity_main_sendmsg);
		iv_voice = (ImageView) findViewById(R.id.iv_chatactivity_main_voice);
		iv_voicelong = (TextView) findViewById(R.id.iv_chatactivity_voicelong);
		textMore = (ImageView) findViewById(R.id.iv_chatactivity_main_textmore);
		voiceMore = (ImageView) findViewById(R.id.iv_chatactivity_main_voicemore);
		edit = (ChatEditText) findViewById(R.id.edit_chatacitivity_main_edittext);
		linearText = (RelativeLayout) findViewById(R.id.linear_textinput);
		linearVoice = (LinearLayout) findViewById(R.id.linear_voiceinput);
		linear_bottom = (RelativeLayout) findViewById(R.id.linear_bottom);
	 
		initRecordUi();
	}


	@Override
	public void initData() {
		createAudioFolder();
		soundRecorder = new XmppSoundRecorderHelper();
		myhandler = new MyHandler(Looper.getMainLooper());
	}

	@Override
	public void initEvent() {
		listview.setXListViewListener(this);
		// Only pull-down refresh is on; it pages older history through onRefresh.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returns false so the list still scrolls after the keyboard is dismissed.
				closeSoftKeyBoard();
				return false;
			}
		});

		sendText.setOnClickListener(myoncliklistener);
		// Send starts unclickable; afterTextChanged keeps it clickable only while the box holds
		// text.
		sendText.setClickable(false);
		textMore.setOnClickListener(myoncliklistener);
		voiceMore.setOnClickListener(myoncliklistener);
		iv_voice.setOnClickListener(myoncliklistener);
		edit.setOnClickListener(myoncliklistener);
		
		iv_voicelong.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch is not consumed here; the hold-to-talk gesture is tracked in
				// onTouchEvent against this view's window bounds.
				return false;
			}
		});

		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					sendText.setClickable(false);
				} else {
					sendText.setClickable(true);
				}
			}
		});
		initMoreModel();
	}

	/**
	 * 初始化录音布局
	 */
	private void initRecordUi() {
		
		recordui = (FrameLayout) findViewById(R.id.frame_record_recordui);
		recording = (LinearLayout) findViewById(R.id.linear_record_ing);
		volume = (ImageView) findViewById(R.id.iv_record_volume);
		 rel_del = (LinearLayout) findViewById(R.id.linear_del_re);
		 recordTips = (TextView) findViewById(R.id.tv_record_tips);
		 volume = (ImageView) findViewById(R.id.iv_record_volume);
	}

	private void initMoreModel() {
		moreGridView = (GridView) findViewById(R.id.gv_chatactivity_gridview);

		// 实例化数据集
		String[] textList = getResources().getStringArray(
				R.array.xmppchat_moremodel_textlist);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		// Order matters: grid positions 0 and 1 are passed as the same numbers to
		// openCameraOrAlbum in the click handler below.
		map.put("logo", R.drawable.selector_xmpp_picture);
		map.put("title", textList[0]);
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("logo", R.drawable.selector_xmpp_photo);
		map.put("title", textList[1]);
		data.add(map);

		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), data,
				R.layout.xmppchat_moremodel_griditem, new String[] { "logo",
						"title" }, new int[] {
						R.id.iv_chatactivity_main_moremodel_logo,
						R.id.tv_chatactivity_main_moremodel_title });
		moreGridView.setAdapter(adapter);
		moreGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The panel is closed before the picker opens.
						moreOpenState();
						switch (position) {
						case 0:
							openCameraOrAlbum(0);
							break;
						case 1:
							openCameraOrAlbum(1);
							break;
						}
					}
				});
	}


	@Override
	protected boolean shouldAccept(FileTransferRequest request) {
		return false;
	}

	@Override
	protected void receiveNewMessage(XmppMsg message) {
		
	}

	@Override
	protected void refreshMessage(List<XmppMsg> message) {
		// adapter is null before onCreate sets it and after onDestroy clears it, so refreshes
		// arriving then are dropped.
		if(adapter!=null){
			adapter.refreshList(message);
		}
	}

	@Override
	protected void refreshMessage(List<XmppMsg> message, int selectionIndex) {
		if(adapter!=null){
			adapter.refreshList(message,selectionIndex);
		}
	}

	@Override
	public boolean debug() {
		return true;
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_chatactivity_main_sendmsg) {
				// send msg
				if (!("".equals(edit.getText().toString()))
						&& edit.getText().toString() != null) {
					// When the login flag is false, the typed text is cleared and discarded, and a
					// new login is started.
					if(!LoginManager.getInstance().isIslogin()){
						Toast.makeText(getApplicationContext(), "连接异常!", Toast.LENGTH_SHORT).show();
						edit.setText("");
						reloginXmpp();
					}else{
						try {
							// The text is captured first, spans are then cleared from the editor,
							// and the plain string is sent.
							Editable etb = edit.getText();
							int length = etb.length();
							CharSequence cs = etb.subSequence(0, length);

							etb.clearSpans();

							// 发送文本
							sendText(true, cs.toString());
						} catch (IllegalStateException e) {
							e.printStackTrace();
							reloginXmpp();
						} catch (XMPPException e) {
							e.printStackTrace();
							reloginXmpp();
						}
						// 清空编辑框
						edit.setText("");
					}
					
				}
			} else if (id == R.id.iv_chatactivity_main_voice) {
				// 当点击语音按钮的时候如果显示的是语音编辑框
				if (showVoice && !mDualPane) { 
					dismissVoiceLayout();
				} else { 
					displayVoiceLayout();
					moreOpenState();
				}
			} else if (id == R.id.edit_chatacitivity_main_edittext) { //当点击输入框
				if (mDualPane) {
					moreOpenState();
				}
			} else if (id == R.id.iv_chatactivity_main_voicemore
					|| id == R.id.iv_chatactivity_main_textmore) {// 当点击更多按钮时
				if (mDualPane) {
					moreOpenState();
				} else {
					// Opening the panel hides the keyboard and switches both more icons to the
					// close image; moreOpenState reverses each step.
					mDualPane = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textMore.getWindowToken(), 0);
					textMore.setImageDrawable(getResources().getDrawable(
							R.drawable.selector_bt_chat_close));
					voiceMore.setImageDrawable(getResources().getDrawable(
							R.drawable.selector_bt_chat_close));
					linear_bottom.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 
		// Without an SD card path, the gesture is ignored and no recording starts.
		if (XmppFileHelper.getSDCardPath() == null) {
			return false;
 		}else {
			boolean result = false;    
			int [] location=new int[2];
			iv_voicelong.getLocationInWindow(location);   //获取在当前窗体内的绝对坐标
			final int btn_rc_Y = location[1];
			final int btn_rc_X = location[0];
			
			int[] del_location = new int[2];
			rel_del.getLocationInWindow(del_location);  
			final int del_Y = del_location[1];
			final int del_x = del_location[0];
 
			print("event", "btn x==" + btn_rc_X + "btn y==" + btn_rc_Y);
			print("event", "rel_Del x==" + del_x + "rel_Del y==" + del_Y);
			 
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A press inside the talk button's window rectangle schedules startRecord after
				// 600 ms, so a short tap never starts the recorder.
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X 
					&& event.getY()< iv_voicelong.getHeight()+btn_rc_Y 
					&& event.getX() < iv_voicelong.getWidth()+btn_rc_X) {
					preRecordTime = System.currentTimeMillis();
					if (!hasStartRecord) 
						myhandler.postDelayed(startRecord, 600);
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				long endRecordTime = System.currentTimeMillis();
				
				// A release within 600 ms cancels the pending start. For example, down at 10000 ms
				// and up at 10450 ms gives 450, which is under 600.
				if (endRecordTime - preRecordTime < 600) {
					myhandler.removeCallbacks(startRecord);
					hasStartRecord = false;
				}
				if (hasStartRecord) {
					// isSave here still holds the value left by the previous event, because the
					// swipe check below runs after this block.
					if (!isSave) {
						// 删除录音
						deleteRecordFile();
					}
					stopdisplayRecording();						
					hasStartRecord = false;   
					isSave = true;
					iv_voicelong.setText("按住说话");
					result = false;
				}
				 
			}
		    // While recording, a finger more than 100 px above the button's top switches to cancel
		    // mode and marks the clip not to be saved. For example, with the button top at 1500
		    // and the finger at 1390, 1390 is below 1400. Any other event, recording or not,
		    // restores the normal tips and isSave.
		    if (event.getY() < (btn_rc_Y - 100)  && hasStartRecord)  {// 当手指上滑离开录音按钮时
			      recording.setVisibility(View.GONE);
			      rel_del.setVisibility(View.VISIBLE);
			      recordTips.setText("松开手指 取消发送");
			      isSave = false;
			      float del_bot = rel_del.getWidth()+del_x;
			      float del_top = rel_del.getHeight()+del_Y;
			       
					if (event.getY() >= del_Y
							&& event.getY() <= (del_Y + rel_del.getHeight()) && event.getX() >= del_x && event.getX() <= (rel_del.getWidth()))  
					{  
					} 
				 
		    } else {
		    	//恢复原始状态
		    	recording.setVisibility(View.VISIBLE);
		    	rel_del.setVisibility(View.GONE);
		    	recordTips.setText("手指上滑 取消录音");
		    	isSave = true;
		    }

			result = super.onTouchEvent(event);
			return result;
		 
		}
	}

	
	/**
	 * Runs on myhandler 600 ms after a press. It vibrates, starts the recorder, and only then sets
	 * hasStartRecord.
	 */
	private Runnable startRecord = new Runnable() {
		public void run() {
			iv_voicelong.setText("松开发送");
			 
			ClientApplication.vibrator();
			startVoiceT = System.currentTimeMillis();
			startdisplayRecording(); 
			hasStartRecord = true;
			
		}
	};
 
	private Runnable   mSleepTask = new Runnable() { 
        public void run() {  
        	stop();
        }
    };
      
    /**
     * Reposts itself every POLL_INTERVAL until stop removes it, so the volume image follows the
     * recorder while recording.
     */
    private Runnable mPollTask = new Runnable() {  
        public void run() {  
            double amp = soundRecorder.getAmplitude(); 
            updateDisplay(amp);  
            myhandler.postDelayed(mPollTask, POLL_INTERVAL); 
        } 
    }; 
    
    /**
     * 开始录音
     */
	private void startdisplayRecording() {
		// The file name is built from the current time plus .amr and kept in tmpRecordFileName for
		// sending or deletion.
		tmpRecordFileName = TimeHelper.getFileStringTime()+".amr";
 
	 	start(tmpRecordFileName);
	 	// startVoiceT is taken again after the recorder has started, so the length check measures
	 	// from here.
	 	startVoiceT = System.currentTimeMillis();
	 	// 图片动画
	 	showImgLayout();
	}
	
	private void stopdisplayRecording() {
		// Recorder, poll and timer are stopped before the clip is checked.
		stop();
	
		hideImgLayout();  
		if(tmpRecordFileName!=null){
			endVoiceT = System.currentTimeMillis();	
			// A clip is dropped when it ran under MINIMUM_TIME or its rounded duration is 0
			// seconds. The second test also catches files MediaPlayer cannot open.
			if (endVoiceT - startVoiceT < MINIMUM_TIME || getRecordFileLength(getRecordFilePath())==0) {
				Toast.makeText(this.getApplicationContext(), "录音时间太短!", Toast.LENGTH_SHORT).show();
				deleteRecordFile();
			}else{
				if(LoginManager.getInstance().isIslogin()){
					sendAudioOrImageOrLocation(4, getRecordFilePath());
				}else{
					// If the login flag is false when recording ends, the clip is deleted rather
					// than kept, and a new login starts.
					deleteRecordFile();
					Toast.makeText(getApplicationContext(), "连接异常!", Toast.LENGTH_SHORT).show();
					reloginXmpp();
				}
			}
		}
	}

	private void start(String name) { 
		String cacheDir = getRecordDir();
		// The recorder writes to getRecordDir() plus the name, the same path getRecordFilePath
		// rebuilds later.
		soundRecorder.start(
				new StringBuilder().append(cacheDir).append(File.separator)
						.append(name).toString());
		
		myhandler.postDelayed(mPollTask, POLL_INTERVAL);
		
		timerTask = new MyTimerTask();
		// A fresh MyTimerTask is made per recording; stop cancels it, so an early release does not
		// trigger the 59 s stop.
		timerRecord.schedule(timerTask, MAX_TIME);
	}

	private void stop() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
 
		myhandler.removeCallbacks(mSleepTask);
		myhandler.removeCallbacks(mPollTask);
		soundRecorder.stop();
		
		// Resets the volume image for the next recording.
		volume.setImageResource(R.drawable.sound_0);
	}

	// 定时器
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's thread, so the work is handed to the main-looper handler. The
			// handler is rebuilt if it has been cleared.
			if (myhandler == null)
				myhandler = new MyHandler(getMainLooper());
			myhandler.sendEmptyMessage(0);
			timerTask = null;
		}
	}
	

	
	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0, sent only by MyTimerTask, ends a recording that reached MAX_TIME the way
			// a release does. The clip is checked and sent, and the gesture flags are reset.
			if (msg.what == 0) {

				stop();
				stopdisplayRecording();
				hasStartRecord = false;
				isSave = true;
				
				iv_voicelong.setText("按住说话");
				
				
			}
		}
	}
    
    private void updateDisplay(double signalEMA) {  
    	print("volume", ""+ signalEMA);
           
        // The amplitude is truncated to an int; for example, 3.7 becomes 3 and shows record2. Even
        // values from 2 to 10 leave the image unchanged, and anything below 1 or above 11 falls to
        // the default.
        switch ((int) (signalEMA)) {  
        case 1: 
        	volume.setImageResource(R.drawable.record1);
        	
            break;  
        case 2:  
        	break;
        case 3: 
        	volume.setImageResource(R.drawable.record2);
        	
            break;  
        case 4: 
        	break;  
        case 5:  
        	volume.setImageResource(R.drawable.record1);
            break;  
        case 6:
        	break;  
        case 7:
        	volume.setImageResource(R.drawable.record3);
            break;  
        case 8:
        	break;  
        case 9: 
        	volume.setImageResource(R.drawable.sound_0);
            break;  
        case 10:
        	break;  
        case 11:
        	volume.setImageResource(R.drawable.record3);
            break;  
        default:  
           volume.setImageResource(R.drawable.record2);  
           break;  
        }   
    }   

	/**
	 * 清除发送语音缓存文件
	 */
	private void deleteRecordFile() {
		// Clearing tmpRecordFileName also makes a later stopdisplayRecording skip its checks,
		// because it tests the name for null.
		File send = new File(getRecordFilePath());
		if (send.exists())
			send.delete();

		tmpRecordFileName = null;
	}

	/**
	 * Opens the file with MediaPlayer only to read its duration, returned in whole seconds rounded
	 * half up: 2600 ms gives 3 and 400 ms gives 0. Any failure returns 0, and the player is
	 * released in every case.
	 */
	private int getRecordFileLength(String recordFilePath) {

		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(recordFilePath);
			mediaPlayer.prepare();
			return Math.round(mediaPlayer.getDuration() / 1000.0f);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		return 0;
	}

	private String getRecordDir() {
		// The directory is created on demand, so start and getRecordFilePath can build paths
		// inside it.
		String sdDir = XmppCacheFile.XMPP_SEND_VOICE_CACHE;  
		File sdDirFile = new File(sdDir);
		if (!sdDirFile.exists()) 
			sdDirFile.mkdirs();
		return sdDirFile.getAbsolutePath();
	}

	private String getRecordFilePath() {
		// Returns an empty path when no clip is pending.
		return tmpRecordFileName == null ? "" : new StringBuilder()
				.append(getRecordDir()).append(File.separator)
				.append(tmpRecordFileName).toString();
	}

	/** 语音播放  刷新动画显示 */
	@Override
	public void onMediaPlayStart(Object image) {
		// MessageAdapter passes the bubble's CycleLoading view, which animates while the clip
		// plays and stops on end or error.
		CycleLoading loading = (CycleLoading) image;
		loading.start();
	}

	@Override
	public void onMediaPlayError(Object image) {
		CycleLoading loading = (CycleLoading) image;
		loading.stop();
	}

	@Override 
	public void onMediaPlayEnd(Object image) {
		CycleLoading loading = (CycleLoading) image;
		loading.stop();
	}

	public void hideImgLayout() {
		recordui.setVisibility(View.GONE);
	}

	public void showImgLayout() {
		recordui.setVisibility(View.VISIBLE);
	}
	
	public void openSoftKeyBoard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void closeSoftKeyBoard(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
	}

	public void displayVoiceLayout() {
		// Switching to voice hides the keyboard and the text row; the voice button then shows the
		// keyboard icon to switch back.
		closeSoftKeyBoard(edit);
		linearText.setVisibility(View.GONE);
		linearVoice.setVisibility(View.VISIBLE);
		iv_voice.setImageDrawable(getResources().getDrawable(R.drawable.selector_bt_chat_keyboard));
		showVoice = true;
	}

	public void dismissVoiceLayout() {
		linearVoice.setVisibility(View.GONE);
		linearText.setVisibility(View.VISIBLE);
		iv_voice.setImageDrawable(getResources().getDrawable(R.drawable.selector_bt_chat_voice));
		showVoice = false;
	}

	@Override
	public void onBackPressed() {
		// the result goes back with finish(), so it is set first
		if (hasDingOpertion) {
			PersonalChat.this.setResult(Activity.RESULT_OK, getIntent());   
		}
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// While the panel is open, any key, back included, only closes it and is consumed, so back
		// needs a second press to leave.
		if (mDualPane) {
			moreOpenState();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onPresenceChanged(String from, boolean presenceChanged) {
		// When toUser is a bare address without "/" and a presence arrives from one of its full
		// addresses, the chat is rebound to that address. The thread map is re-keyed: the old
		// entry is removed and the new thread id stored.
		if (!toUser.contains("/") && StringUtils.parseBareAddress(from).equals(toUser)) {
			// 删除旧的poolID
			ChatThreadManager.chatThreads.remove(toUser);
			toUser = from;
			try {
				chat = ConnectionManager.getConnection().getChatManager()
						.createChat(toUser, null);
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			// The new thread id is stored only if a chat was created; if creation threw, the old
			// entry stays removed.
			if (chat != null)
				ChatThreadManager.chatThreads.put(toUser, chat.getThreadID());
		}

		// Only presences for this peer's bare address update presenced. After rebinding, toUser
		// holds a full address, so its bare form is compared.
		if (StringUtils.parseBareAddress(from).equals(StringUtils.parseBareAddress(toUser))) {
			if (presenceChanged) {
				presenced = true;
			} else {
				presenced = false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter stops receiving message receipts, the last request is stopped, and the
		// adapter is released. The timer and all pending handler callbacks are then dropped, so no
		// recording task runs afterwards.
		MessageManager.getInstance(getApplicationContext()).removeOnMessageReceiptListener(adapter);
		if (requestInterface != null) {
			try {
				requestInterface.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			requestInterface = null;
		}
 	 
 		adapter.release();
 		adapter = null;
 		
		timerRecord.cancel();
		myhandler.removeCallbacksAndMessages(null);
		myhandler = null;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	private void reloginXmpp(){
		// The username is the logged-in user id with a fixed suffix. The login result is not
		// checked here, and the message that triggered it is not resent.
		String username = ClientApplication.getApplication().getLoginInfo().getUserid()+"_1_dd";
		XmppLogin.login(getApplicationContext(),username, "android", "android");
	}

	private void moreOpenState() {
		// Closes the extra-actions panel and restores both more icons, whatever its current state.
		mDualPane = false; 
		textMore.setImageDrawable(getResources().getDrawable(
				R.drawable.selector_bt_chat_open));
		voiceMore.setImageDrawable(getResources().getDrawable(
				R.drawable.selector_bt_chat_open));
		linear_bottom.setVisibility(View.GONE);
	}

	private void openCameraOrAlbum(int type) {
		Intent intent = new Intent();
		intent.setClass(this, PhotoChoose.class);
		// The picker extra is the inverse of the request code: type 0 sends 1 and type 1 sends 0.
		// onActivityResult uses the request code to choose which result shape to read.
		if (type == 0) {
			intent.putExtra("getphoto.key", 1);

		} else if (type == 1) {
			intent.putExtra("getphoto.key", 0);
		}
		startActivityForResult(intent, type);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		 
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			String imageFilePath = null;
			// Request 0 returns a list of paths and only the first is sent; request 1 returns a
			// single path.
			if (requestCode == 0) {
				List<String> pathList = data.getStringArrayListExtra("getphoto.pathkey");
				imageFilePath = pathList.get(0);
			}
			else if (requestCode == 1){
				imageFilePath = data.getStringExtra("getphoto.pathkey");
			}
			
			if (imageFilePath != null) {
				// A picked image is sent only while the login flag is true; otherwise it is
				// dropped and a login is started.
				if(LoginManager.getInstance().isIslogin()){
					sendAudioOrImageOrLocation(6, imageFilePath);
				}else{
					reloginXmpp();
					Toast.makeText(getApplicationContext(), "连接异常!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	 
	@Override
	public void onRefresh() {
		// Each pull loads one older page until IS_END. taskFinish refreshes the list 500 ms later,
		// even when nothing new was loaded.
		if(!IS_END){
			PAGE_INDEX ++;
			message_pool = getCurrentRefreshMessage();
		}
		myhandler.postDelayed(taskFinish, 500);
	}
	
	Runnable taskFinish = new Runnable() {
		@Override
		public void run() {
			// Stops the pull indicator and redraws from the saved message pool at SELECTION_INDEX.
			listview.stopRefresh();
			refreshMessage(message_pool, SELECTION_INDEX);
		}
	};

	@Override
	public void onLoadMore() {
	}
	
}
