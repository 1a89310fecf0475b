/*
 * Runs the settings "about" screen, whose entries replay the guide, open feedback and check for a
 * new version. A version check builds a request whose receiver posts each reply to a Handler,
 * tagged with the request type; the handler then picks a dialog or toast by reply type. A "new
 * version" marker is shown in three cases: the message center has a type 100 system message with a
 * red point, a stored version number differs from the built-in one, or such a message arrives
 * while the screen is listening. The listener is registered in initData and removed in onDestroy,
 * where any pending request is also stopped.
 */
package com.mellalix.didi.client.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.DidiClientGuide;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.msgcenter.Msg;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;
import com.mellalix.didi.client.service.NewVersionService;
import com.mellalix.didi.client.view.APopupWindow;
import com.mellalix.didi.client.view.DialogForOneButtonView;
import com.mellalix.didi.client.view.DialogForTwoButtonView;
import com.mellalix.didi.client.view.TipsToast;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSettingAbout extends BaseActivity implements MsgCenterManager.OnMessageChangedListener{
	
	private FrameLayout flFunctionIntroduce, flSuggestion, flVersionsUpdate;
	private TextView tvVersionsNew;
	private Context mContext;
	private PersonalRequestImpl request = null;
	private SettingAboutHandler mSettingAboutHandler;
	/**
	 * This tag rides in Message.arg1 so the handler knows which request a reply belongs to; it is
	 * the only tag handled.
	 */
	private final static int CHECK_UPGRADE_VERSION = 0;
	
	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initData() {
		MsgCenterManager.getInstance().addOnMessageChangedListener(this);
		// Handler() binds to the looper of the thread running initData, and replies are handled on
		// that thread.
		this.mSettingAboutHandler = new SettingAboutHandler();
	}

	@Override
	protected void onResume() {
		//如果已经收到通知，或者手机当前版本和已经检查过的版本不相同
		if(MsgCenterManager.getInstance().isSystemMsgShowRedPointBySystemType(100, null) || (!"".equals(ClientApplication.getApplication().getVersionNumber()) && !ClientApplication.getApplication().getVersionNumber().equals(getResources().getString(R.string.version)))){
			tvVersionsNew.setVisibility(View.VISIBLE);
		}
		else{
			tvVersionsNew.setVisibility(View.GONE);
		}
		super.onResume();
	}
	
	//是否需要升级版本的对话框显示
	private void DialogForNewVersion(final String url, String intro){
		// The upgrade button shows a toast, then starts NewVersionService with the download URL as
		// the "url" extra; the later button closes the dialog and does nothing else.
		new DialogForTwoButtonView(mContext, getString(R.string.version_update),
				intro,
				getString(R.string.upgrade_now), new APopupWindow.onClickItemListener() {
					@Override
					public void clickItem(View v) {
						showToast(getString(R.string.download_now), TipsToast.DialogType.LOAD_SUCCESS);
						Intent intent=new Intent(mContext, NewVersionService.class);
						intent.putExtra("url", url);
		        		startService(intent);
					}
				},getString(R.string.the_next),new APopupWindow.onClickItemListener() {
					@Override
					public void clickItem(View v) {
					}
				});
	}
	
	private class SettingAboutHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			// arg1 holds the tag set in aboutOperation, and an obj that is not a ResponseObj is
			// ignored.
			switch(msg.arg1){
			case CHECK_UPGRADE_VERSION:
				if(msg.obj instanceof IInfoReceive.ResponseObj){
					IInfoReceive.ResponseObj responseObj = (IInfoReceive.ResponseObj)msg.obj;
					try {
						// The body is parsed before the reply type is checked, so a reply whose
						// body is not JSON ends in the generic exception toast whatever its type.
						JSONObject json = new JSONObject(responseObj.getJsonStr());
				    	// On OK the type 100 system message is updated before the comparison; a
				    	// server "info" that differs from the version name then opens the upgrade
				    	// dialog with data.url and data.intro.
				    	if(responseObj.getMsgType()==IInfoReceive.ReceiveMsgType.OK){
				    		//设置系统类型为100的服务器消息
				    		MsgCenterManager.getInstance().updateSystemMsgBySystemType(100 ,String.valueOf(-23));
				    		//如果版本号不一样，则弹出升级对话框
					    	if(!json.getString("info").equals(ClientApplication.getApplication().getVersionName())){
					    		// Saving the server version makes onResume show the marker later,
					    		// as long as it differs from the built-in version string.
					    		ClientApplication.getApplication().setVersionNumber(json.getString("info"));
					    		JSONObject data=json.getJSONObject("data");
					    		String url = data.getString("url");
					    		String intro = data.getString("intro");
					    		DialogForNewVersion(url, intro);
					    	}
				    	}
				    	else if(responseObj.getMsgType()==IInfoReceive.ReceiveMsgType.FAILED){
							//版本不需要更新提示框
							new DialogForOneButtonView(mContext, getString(R.string.version_update), getString(R.string.is_newest_version),
									getString(R.string.i_see),new APopupWindow.onClickItemListener() {
								@Override
								public void clickItem(View v) {
								}
							});
				    	}
				    	else if(responseObj.getMsgType()==IInfoReceive.ReceiveMsgType.TIMEOUT){
				    		showToast(getString(R.string.time_get_out), TipsToast.DialogType.LOAD_FAILURE);
				    	}
				    	else{
				    		// Any other reply type shows the server's info text as a failure
				    		// toast.
				    		showToast(json.getString("info"), TipsToast.DialogType.LOAD_FAILURE);
				    	}
				    } catch (JSONException e) {
			    		// Missing keys such as info, data, url or intro also land here, since
			    		// org.json's getString and getJSONObject throw JSONException when a key is
			    		// absent.
			    		showToast(getString(R.string.exception), TipsToast.DialogType.LOAD_FAILURE);
				    }
				}
				break;
			}
		}
	}
	
	private void aboutOperation(final int type){
		// Each tap creates a fresh request that replaces the field, so onDestroy only stops the
		// latest one.
		request = new PersonalRequestImpl(new IInfoReceive() {
			@Override
			public void onMsgReceiver(IInfoReceive.ResponseObj msg) {
				if(mSettingAboutHandler != null){
					// arg1 carries the type and obj the raw reply, so the handler can route it.
					Message msga = mSettingAboutHandler.obtainMessage();
					msga.arg1 = type;
					msga.obj = msg;
					mSettingAboutHandler.sendMessage(msga);
				}
			}
		});
		request.setActivity(PersonalSettingAbout.this);
		request.setDialogTitle(getString(R.string.get_ing));
		// The type only tags the reply; the call sent is always the version check with the
		// installed version name.
		request.upgradeVersion(ClientApplication.getApplication().getVersionName());
	}

	@Override
	public void initEvent() {
		//播放一遍功能介绍
		flFunctionIntroduce.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DidiClientGuide.class);
				startActivity(intent);
			}
		});
		
		//意见反馈
		flSuggestion.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, PersonalSettingFeedback.class));
			}
			
		});
		
		//检测版本更新
		flVersionsUpdate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				aboutOperation(CHECK_UPGRADE_VERSION);
			}
			
		});
	}

	@Override
	public void initView() {
		// mContext must be set here because the click listeners, dialogs and requests all use it.
		mContext = this;
		setContentView(R.layout.personal_setting_about);
		CommonTitleBar.addLeftBackAndMidTitle(this, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, getString(R.string.about_didi));
		
		flFunctionIntroduce = (FrameLayout) findViewById(R.id.flFunctionIntroduce);
		flSuggestion = (FrameLayout) findViewById(R.id.flSuggestion);
		flVersionsUpdate = (FrameLayout) findViewById(R.id.flVersionsUpdate);
		tvVersionsNew = (TextView) findViewById(R.id.tvVersionsNew);
	}
	
	private void showToast(String content, TipsToast.DialogType mDialogType){
		showTipToast(content, Toast.LENGTH_SHORT, mDialogType);
	}
	
	@Override
	public void onBackPressed() {
		// Back just finishes this activity, including from the title bar arrow, which calls
		// onBackPressed.
		finish();
	}
	
	@Override
	protected void onDestroy(){
		
		if(request != null){
			try {
				// stop() may throw InterruptedException; the trace is printed and the field is
				// still cleared.
				request.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			request = null;
		}
		MsgCenterManager.getInstance().removeOnMessageChangedListener(this);
		super.onDestroy();
	}

	@Override
	public void onMessageChanged(Msg msg, MsgCenterManager.OnMessageChangedListener.MessageEvent messageEvent) {
		if(msg instanceof SystemBeanMsg){
			if(messageEvent.equals(MsgCenterManager.OnMessageChangedListener.MessageEvent.RECEIVE_MSG)){
				SystemBeanMsg mSystemBeanMsg = (SystemBeanMsg)msg;
				// Only system type 100 turns the marker on; this listener never hides it, and
				// hiding waits for the next onResume check.
				if(mSystemBeanMsg.getSystemType() == 100){
					tvVersionsNew.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
