/*
 * Serves as an abstract base for demand-publishing screens, adding hold-to-record voice notes,
 * picker launchers and a publish pipeline. A subclass supplies the container view and the record
 * button. onCreate either sends the user to Login or builds the recording overlay, handler and
 * XMPP status receiver. A press on the button starts recording after 600 ms, sliding up marks the
 * recording for discard, and release stops it and shows a playback row. publish checks the network
 * and XMPP login, logging in again and waiting on a broadcast if needed, then uploads the voice,
 * each picture in turn, and finally the demand before opening the waiting screen.
 */
package com.mellalix.didi.client.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.autoselect.CarSelectList;
import com.mellalix.didi.client.common.CommonTips;
import com.mellalix.didi.client.common.Ejectwindow;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.common.LocationActivity;
import com.mellalix.didi.client.common.PhotoChoose;
import com.mellalix.didi.client.didi.DiDiRequestInterface;
import com.mellalix.didi.client.didi.DidiBaoxianGongsi;
import com.mellalix.didi.client.didi.DidiBaoxianThird;
import com.mellalix.didi.client.didi.DidiBaoxianType;
import com.mellalix.didi.client.didi.DidiCarBuyFor;
import com.mellalix.didi.client.didi.DidiCarTypeForSelect;
import com.mellalix.didi.client.didi.DidiCarsSelectAndEdit;
import com.mellalix.didi.client.didi.DidiCitySelectList;
import com.mellalix.didi.client.didi.DidiGoCarfuikuan;
import com.mellalix.didi.client.didi.DidiPurchaseacarbudget;
import com.mellalix.didi.client.didi.DidiRule;
import com.mellalix.didi.client.didi.DidiTruckType;
import com.mellalix.didi.client.didi.DidiTruckTypeBeen;
import com.mellalix.didi.client.didi.MerchantsWaitingbai;
import com.mellalix.didi.client.login.Login;
import com.mellalix.didi.client.msgcenter.RequestmentBeanMsg;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.view.APopupWindow;
import com.mellalix.didi.client.view.DialogLoading;
import com.mellalix.didi.client.view.PopupWindowSelectPhoto;
import com.mellalix.didi.client.xmpp.CycleLoading;
import com.mellalix.xmpp.core.XmppLogin;
import com.mellalix.xmpp.core.helper.XmppFileHelper;
import com.mellalix.xmpp.core.helper.XmppMediaPlayHelper;
import com.mellalix.xmpp.core.helper.XmppNetworkHelper;
import com.mellalix.xmpp.core.helper.XmppSoundRecorderHelper;
import com.mellalix.xmpp.core.manager.LoginManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses provide the two abstract views and call the protected select, selectPhoto and publish
 * methods. Picker results come back through onActivityResult, keyed by the request codes below.
 */
public abstract class AudioRecordActivity extends BaseActivity {

    /**
     * Request codes that the select methods pass to startActivityForResult, one per picker, so
     * results can be told apart; the gallery and the camera both use PHOTO_REQUEST_CODE.
     */
    protected static final int PHOTO_REQUEST_CODE =0;//拍照功能
    protected static final int LOCATION_REQUEST_CODE = 1;//位置选取
    protected static final int CARCHOICE_REQUEST_CODE = 2;//选车辆
    protected static final int CITYINFO_REQUEST_CODE = 3;//选城市
    protected static final int TRUCK_TYPE_REQUEST_CODE = 4;//选卡车车载重
    protected static final int CAR_TYPE_REQUEST_CODE = 5;//选车型
    protected static final int BUDGET_REQUEST_CODE = 6;//选购车预算
    protected static final int BUY_PURPOSE_REQUEST_CODE = 7;//选购车用途
    protected static final int PAYMENT_METHOD_REQUEST_CODE = 8;
    protected static final int INSURANCE_COMPANY_REQUEST_CODE = 9;//车险公司
    protected static final int THIRD_PARTY_REQUEST_CODE = 10;
    protected static final int INSURANCE_TYPE_REQUEST_CODE = 20;//车险类型
    protected static final int CAR_SELECT_AND_EDIT_REQUEST_CODE = 30;//车辆选择
    /**
     * Hard cap on one recording: start() schedules MyTimerTask this many milliseconds (60 s) later
     * to stop it.
     */
    private static final long MAX_TIME = 60*1000;
    private static final long MINIMUM_TIME = 1000;

    /**
     * Bound to the main looper in init, so tasks that run on the Timer thread hand their work to
     * the UI thread through it.
     */
    private MyHandler myhandler;
    /**
     * One Timer serves both the recording cap and the connection-check timeout; onDestroy cancels
     * it, and a cancelled Timer accepts no further tasks.
     */
    private Timer timerRecord = new Timer();
    private MyTimerTask timerTask = null;
    /**
     * Delay before ConnectionTimerTask stops waiting for a status broadcast and shows the network
     * error tip.
     */
    private static final long CHECK_CONN_TIMEOUT = 10 * 1000;//检测xmpp连接超时时间
    private ConnectionTimerTask connTimerTask = null;
    /**
     * Set once the delayed startRecord runnable has begun a recording; ACTION_UP reads it to
     * decide whether there is a recording to stop.
     */
    boolean hasStartRecord = false;// 表示开始录音
    /**
     * startVoiceT and endVoiceT bracket the recording for the length check. preRecordTime is when
     * the finger went down on the button; release compares it against the 600 ms hold delay.
     */
    private long startVoiceT,endVoiceT,preRecordTime;
    /**
     * File name only, not a path; getRecordFilePath turns it into the full path, and null means no
     * recording is kept.
     */
    private String tmpRecordFileName = null;//录音文件
    /**
     * Cleared only when a new recording starts, so publishing the same recording again reuses this
     * server path instead of uploading the file again.
     */
    private String uploadVoicePath = null;//音频上传后得到的服务器path
    /**
     * Set false while the finger is more than 150 px above the button; a release in that state
     * deletes the new recording.
     */
    private boolean isSave = true;
    private List<String> uploadBmpList = null;//图片列表
    /**
     * Index of the next picture to upload, which is also the count of finished uploads; postPic
     * reads uploadBmpList at this index.
     */
    private int mhasUploadPicCount = 0;
    /**
     * True only when the last recording passed the one-second minimum.
     */
    private boolean isRecord =false;
    /**
     * Milliseconds between amplitude samples taken by mPollTask.
     */
    private static final int POLL_INTERVAL = 300;
    /**
     * Comma-joined server paths of uploaded pictures, each followed by a comma that postTotal
     * trims at the end; null until the first picture upload succeeds.
     */
    private StringBuilder mPicSB;
    /**
     * Three voice-playing frames loaded by initVoicePlayResouce and handed to voiceplay in
     * addListener.
     */
    private Drawable[] leftDrawables = new Drawable[3];// // 动画时用于显示正在显示的是哪一个
    private XmppMediaPlayHelper.MediaPlayerListener listener = null;
    /**
     * Plays the recorded file for review; the registered listener starts and stops the voiceplay
     * view.
     */
    public XmppMediaPlayHelper mplayHelper =new XmppMediaPlayHelper();
    private DialogLoading checkConnDialog = null;//连接断开后重启检测连接 的圈圈
    private XmppConnectStatusReceiver connReceiver = null;
    /**
     * True only between startcheckConn and either stopcheckConn or the timeout; the broadcast
     * receiver ignores status changes at any other time.
     */
    private boolean isReconningXmpp = false;
    /**
     * The tmp fields keep the arguments of the last publish call, so handler message 2 can resend
     * them after the XMPP login broadcast arrives.
     */
    private List<String> tmpUploadList = null;//暂时保存图片列表
    private Map<String ,String> tmpParams = null;//暂时保存用于发布的参数
    private boolean tmpShowDialog = false;//暂时保存是否显示发标提示
    private boolean tmpUploadRecord = true;
    /**
     * The same map object the caller passed to publish; the remark, voice and image entries are
     * written into it before it is sent.
     */
    private Map<String, String> params;
    private PopupWindowSelectPhoto popwindow;
    private TextView tvRecordTime,recordTips;
    private ImageView volume;
    private LinearLayout rel_del;
    /**
     * Holds the request for the current upload step and is replaced at each step; onDestroy stops
     * it.
     */
    protected DiDiRequestInterface requestInterface = null;

    private LinearLayout recording;
    private CycleLoading voiceplay;
    private FrameLayout recordui;
    private LinearLayout recordbackLayout;
    private Button recorddelBtn;
    private LinearLayout rebackLayout;
    private View recordBtn;

    /**
     * Without login info the activity opens Login and finishes before any view, handler or
     * receiver is set up, which is why onDestroy checks myhandler and recordui for null. Otherwise
     * createView must find the views before addListener uses them, and init creates the handler
     * and recorder that touch handling needs.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在onCreate里初始化
        if (ClientApplication.getApplication().getLoginInfo() == null) {
            startActivity(new Intent(getApplicationContext(), Login.class));
            finish();
        } else {
            // Keeps the soft keyboard hidden on entry and lets the window resize when the keyboard
            // does appear.
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            createView();
            init();
            addListener();
            registerXmppConnAction();
        }
    }
    /**
     * Must run before addListener, which hands these three frames to voiceplay.
     */
    private void initVoicePlayResouce() {
        this.leftDrawables[0] = getResources().getDrawable(R.drawable.chatfrom_voice_playing_f1);
        this.leftDrawables[1] = getResources().getDrawable(R.drawable.chatfrom_voice_playing_f2);
        this.leftDrawables[2] = getResources().getDrawable(R.drawable.chatfrom_voice_playing_f3);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Tears down in this order: stop listening for XMPP broadcasts, cancel the shared Timer along
     * with any pending cap or timeout task, remove a delayed start still waiting, stop an active
     * recording, then stop the request in flight.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterXmppConnAction();
        timerRecord.cancel();
        if (myhandler != null) {
            myhandler.removeCallbacks(startRecord);
        }
        if (hasStartRecord) {
            stop();
            hasStartRecord = false;
        }
        // An InterruptedException from stop() is only printed, and requestInterface is cleared
        // either way.
        if (requestInterface != null) {
            try {
                requestInterface.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            requestInterface = null;
        }
        if(recordui != null)
        {
            recordui.setBackgroundResource(0);
        }
    }

    protected void showlocationFaliuer() {
        showToast(getApplicationContext(), "定位获取失败,请于2s后重试", 1);
    }

    /**
     * 滚动内容至指定位置
     * @param scroll	滚动控件
     * @param subView	需要展示的目标子控件
     */
    protected void scrollToPosition(final View scroll, final View subView) {
        // A Handler built without a looper uses the calling thread's looper, so the scroll runs
        // later on that thread rather than immediately.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                if (scroll != null && subView != null) {
                    // Scrolls just far enough to bring the bottom of subView to the bottom of
                    // scroll. For example, a bottom of 1800 and a height of 1200 give 600, while a
                    // subView that already fits gives a negative offset that is clamped to 0.
                    int offset = subView.getBottom() - scroll.getHeight();
                    if (offset < 0) {
                        offset = 0;
                    }
                    scroll.scrollTo(0, offset);
                }
            }
        });
    }

    /**
     * 时间比较
     * @param _date1
             * @param _date2
             * @return date1早于date2返回true, 否则
     */
    @SuppressLint("SimpleDateFormat")
    protected boolean compareDateDiff(String _date1, String _date2) {
        // Returns true when date1 falls on the same day as date2 or earlier; time of day is not
        // parsed. A null argument or a string not in yyyy-MM-dd form returns false, and the parse
        // error is only logged.
        boolean result = false;
        if (_date1 != null && _date2 != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
            try {
                Date date1 = sdf.parse(_date1);
                Date date2 = sdf.parse(_date2);
                if (date1.getTime() <= date2.getTime()) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (ParseException e) {
                print("AudioRecordActivity", e.getMessage());
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 时间比较
     * @param _date1
     * @param _date2
     * @return date1早于date2返回true, 否则
     */
    @SuppressLint("SimpleDateFormat")
    protected boolean compareDateDiff_(String _date1, String _date2) {
        // Same comparison at minute precision with yyyy-MM-dd HH:mm: equal minutes give true, and
        // a null or badly formed string gives false.
        boolean result = false;
        if (_date1 != null && _date2 != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
            try {
                Date date1 = sdf.parse(_date1);
                Date date2 = sdf.parse(_date2);
                if (date1.getTime() <= date2.getTime()) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (ParseException e) {
                print("AudioRecordActivity", e.getMessage());
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Opens the photo source popup at the bottom of the container unless it is already showing;
     * popwindow exists once init has run.
     */
    protected void selectPhoto() {
        if (popwindow != null && !popwindow.isShowing()) {
            popwindow.showAtLocation(getContainerView(), Gravity.BOTTOM, 0, 0);
        }
    }

    protected void selectModel(boolean noshowCommit) {
        Intent i = new Intent(this, CarSelectList.class);
        if (noshowCommit)
            i.putExtra("noShowUnlimited", !noshowCommit);
        startActivityForResult(i, CARCHOICE_REQUEST_CODE);
    }

    protected void selectPosition() {
        startActivityForResult(new Intent(this, LocationActivity.class), LOCATION_REQUEST_CODE);
    }
    protected void selectCarTypeForSelect() {
        startActivityForResult(new Intent(this, DidiCarTypeForSelect.class), CAR_TYPE_REQUEST_CODE);
    }

    protected void selectDidiTruck() {
        startActivityForResult(new Intent(this, DidiTruckType.class), TRUCK_TYPE_REQUEST_CODE);
    }


    /**
     * Passes the chosen truck's values to the picker as extras; with null it starts the picker
     * exactly like selectDidiTruck().
     */
    protected void selectDidiTruck(DidiTruckTypeBeen _truckBean) {
        Intent it = new Intent(this, DidiTruckType.class);
        if (_truckBean != null) {
            it.putExtra("checkID", _truckBean.getCheckBoxid());
            it.putExtra("cLength", _truckBean.getLength());
            it.putExtra("cWidth", _truckBean.getInnerwidth());
            it.putExtra("cHight", _truckBean.getHigh());
            it.putExtra("cWeight", _truckBean.getBearingweight());
        }
        startActivityForResult(it, TRUCK_TYPE_REQUEST_CODE);
    }

    /**
     * onlyShowCity is forwarded to the city picker as only_show_city.
     */
    protected void selectCity(boolean onlyShowCity) {
        Intent i = new Intent(this, DidiCitySelectList.class);
        i.putExtra("only_show_city", onlyShowCity);
        startActivityForResult(i, CITYINFO_REQUEST_CODE);
    }
    protected void selectCity2(String onlyShowCity,boolean onlyShowCity2) {
        Intent i = new Intent(this, DidiCitySelectList.class);
        i.putExtra("show_city", onlyShowCity);
        i.putExtra("only_show_city", onlyShowCity2);
        startActivityForResult(i, CITYINFO_REQUEST_CODE);
    }

    protected void selectPurchas() {
        startActivityForResult(new Intent(this,DidiPurchaseacarbudget.class), BUDGET_REQUEST_CODE);
    }
    protected void setecltCarBusFor() {

        startActivityForResult(new Intent(this,DidiCarBuyFor.class), BUY_PURPOSE_REQUEST_CODE);
    }
    //选付款方式
    protected void selecltGoCarfuikuan() {
        startActivityForResult(new Intent(this,DidiGoCarfuikuan.class), PAYMENT_METHOD_REQUEST_CODE);
    }

    protected void selecltBaoxianGongsi() {
        startActivityForResult(new Intent(this,DidiBaoxianGongsi.class), INSURANCE_COMPANY_REQUEST_CODE);
    }

    protected void selecltBaoxianThird() {
        startActivityForResult(new Intent(this,DidiBaoxianThird.class), THIRD_PARTY_REQUEST_CODE);
    }
    protected void selecltBaoxianType() {
        startActivityForResult(new Intent(this,DidiBaoxianType.class), INSURANCE_TYPE_REQUEST_CODE);
    }

    /**
     * 车辆选择 并编辑
     */
    protected void selecltAndEdit(String checkBoxId ) {
        // A null or empty id opens the picker with nothing preselected; any other id is sent as
        // checkboxId.
        if(checkBoxId == null || "".equals(checkBoxId)){
            startActivityForResult(new Intent(this,DidiCarsSelectAndEdit.class), CAR_SELECT_AND_EDIT_REQUEST_CODE);
        }else {
            Intent intent = new Intent(this,DidiCarsSelectAndEdit.class);
            intent.putExtra("checkboxId",checkBoxId);
            startActivityForResult(intent, CAR_SELECT_AND_EDIT_REQUEST_CODE);
        }

    }


    /**
     * Maps the popup choice to the extra PhotoChoose reads: gallery (0) sends getphoto.key 1 and
     * camera (1) sends 0, while any other type sends no key. Both results return under
     * PHOTO_REQUEST_CODE.
     */
    private void openCameraOrAlbum(int getType) {
        Intent photo = new Intent();
        photo.setClass(this,PhotoChoose.class);
        if(getType == 0){
            photo.putExtra("getphoto.key",1);
        }else if(getType == 1){
            photo.putExtra("getphoto.key",0);
        }
        startActivityForResult(photo, PHOTO_REQUEST_CODE);
    }

    /**
     * Receives the recording overlay and anchors the photo popup; it is called during onCreate, so
     * it must already return the view by then.
     */
    protected abstract FrameLayout getContainerView();
    /**
     * Its window bounds decide where a press starts a recording and where the cancel zone begins;
     * it is read once, in createView.
     */
    protected abstract View getRecordBtnView();

    /**
     * The common_record overlay is added on top of the container. The playback row views are
     * looked up in the activity's own content view, so that layout must already be set and hold
     * those ids when this runs, or the tvRecordTime lookup fails.
     */
    private void createView() {
        recordBtn = getRecordBtnView();
        View parent = getLayoutInflater().inflate(R.layout.common_record, null);
        recordui = (FrameLayout)parent.findViewById(R.id.frame_record_recordui);//录音窗口
        recording =(LinearLayout)parent.findViewById(R.id.linear_record_ing);//动画
        volume = (ImageView)parent.findViewById(R.id.iv_record_volume);//声音
        rel_del=(LinearLayout)parent.findViewById(R.id.linear_del_re);//删除动画
        recordTips = (TextView)parent.findViewById(R.id.tv_record_tips);//说话
        rebackLayout =(LinearLayout)findViewById(R.id.record_back);
        recorddelBtn = (Button)findViewById(R.id.btn_record_del);
        recordbackLayout = (LinearLayout)findViewById(R.id.btn_record_back);
        voiceplay = (CycleLoading)findViewById(R.id.iv_record_back);
        tvRecordTime = (TextView)recordbackLayout.findViewById(R.id.tv_recoid_lenght);
        getContainerView().addView(parent);
    }

    // 初始化底栏弹出窗口--发送照片
    private void initPhotoPopupWindow() {
        // The gallery and camera items call openCameraOrAlbum with 0 and 1; the cancel item has an
        // empty handler.
        popwindow = new PopupWindowSelectPhoto(this, 0, getContainerView());
        popwindow.addItem("图库", new APopupWindow.onClickItemListener() {
            @Override
            public void clickItem(View v) {
                openCameraOrAlbum(0);
            }
        });
        popwindow.addItem("拍照", new APopupWindow.onClickItemListener() {
            @Override
            public void clickItem(View v) {
                openCameraOrAlbum(1);
            }
        });
        popwindow.addCancelItem("取消", new APopupWindow.onClickItemListener() {
            @Override
            public void clickItem(View v) {
            }
        });
    }
    /**
     * Creates the recorder and the main-looper handler that start(), stop() and onTouchEvent rely
     * on; the drawables must load before addListener gives them to voiceplay.
     */
    private void init() {
        soundRecorder = new XmppSoundRecorderHelper();
        myhandler = new MyHandler(Looper.getMainLooper());
        initVoicePlayResouce();
        initPhotoPopupWindow();
    }

    /**
     * voiceplay is registered together with the listener, and MyMediaPlayerListener casts the
     * object it receives back to CycleLoading.
     */
    private void addListener()
    {
        voiceplay.setDrawables(leftDrawables);
        listener = new MyMediaPlayerListener();
        mplayHelper.addMediaPlayerListener(listener,voiceplay);
        recordbackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag holds the file path set for the last accepted recording; a click pauses
                // playback if it is running, otherwise starts that path.
                String path =(String)recordbackLayout.getTag();
                if(mplayHelper.isPlaying())
                {
                    mplayHelper.papuse();
                }else
                {
                    mplayHelper.start(path);
                }
            }
        });

        recorddelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the playback row and deletes the file; if the file existed,
                // tmpRecordFileName is cleared, so a later publish sends no voice.
                rebackLayout.setVisibility(View.GONE);
                deleteRecordFile();
            }
        });
    }


    private void hideImgLayout()
    {
        recordui.setVisibility(View.GONE);
    }
    /**
     * Resets the overlay to its recording state, since the previous press may have ended in the
     * cancel state.
     */
    private void showImgLayout()
    {
        recordui.setVisibility(View.VISIBLE);

        recording.setVisibility(View.VISIBLE);
        rel_del.setVisibility(View.GONE);
        recordTips.setText("手指上滑 取消录音");
    }
    // 录音相关例味代码开始---------------------------------------------------------------------------------
    private String getRecordFilePath()
    {
        // Empty string when no recording is kept; getMediaPlayerLenght then fails to open it and
        // reports 0.
        return tmpRecordFileName == null ? "" : XmppFileHelper.getSDCardPath()+ File.separator +"htCache/VoiceCache/"+ File.separator+tmpRecordFileName;
    }

    /**
     * The name is cleared only when the file existed and deletion was attempted; a missing file
     * leaves tmpRecordFileName set.
     */
    private void deleteRecordFile()
    {
        File send = new File(getRecordFilePath());
        if(send.exists())
        {
            send.delete();
            tmpRecordFileName = null;
        }
    }
    private void startdisplayRecording()
    {
        // Each recording gets a fresh time-based name, and clearing uploadVoicePath makes the next
        // publish upload this file.
        tmpRecordFileName = TimeHelper.getFileStringTime()+".amr";
        uploadVoicePath = null;
        start(tmpRecordFileName);
        startVoiceT = System.currentTimeMillis();
        showImgLayout();
    }

    /**
     * Recordings under 1000 ms are deleted: an 800 ms recording fails 800 < 1000 and shows a
     * toast, while 1500 ms sets isRecord.
     */
    private void stopdisplayRecording()
    {
        stop();
        endVoiceT = System.currentTimeMillis();
        hideImgLayout();
        print("event", "record time=="+String.valueOf(endVoiceT - startVoiceT));
        System.out.println("String.valueOf(endVoiceT - startVoiceT)="+String.valueOf(endVoiceT - startVoiceT));
        if(endVoiceT - startVoiceT < 1000)
        {
            deleteRecordFile();
            isRecord =false;
            showToast(getApplicationContext(), "录音时间太短!", 0);
        }else
        {
            isRecord = true;
        }
    }
    private XmppSoundRecorderHelper soundRecorder;
    /**
     * Records into the voice cache directory, starts amplitude polling and schedules the 60 s cap;
     * stop() cancels the polling and the cap.
     */
    private void start(String name)
    {
        String cacheDir = createCacheVoiceDir();
        soundRecorder.start(cacheDir+ File.separator+name);
        myhandler.postDelayed(mPollTask, POLL_INTERVAL);
        timerTask = new MyTimerTask();
        timerRecord.schedule(timerTask, MAX_TIME);
    }

    /**
     * Cancels the cap task and both handler callbacks before stopping the recorder, then resets
     * the volume icon to its idle image.
     */
    private void stop()
    {
        if(timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }
        myhandler.removeCallbacks(mSleepTask);
        myhandler.removeCallbacks(mPollTask);
        soundRecorder.stop();
        volume.setImageResource(R.drawable.sound_0);
    }
    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };
    /**
     * Reposts itself every POLL_INTERVAL ms on the main thread until stop() removes it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = soundRecorder.getAmplitude();
            updateDisplay(amp);
            myhandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };
    /**
     * The amplitude is truncated to an int to choose an icon. Even values from 2 to 10 leave the
     * current icon unchanged, and values outside 1 to 11 show record2; for example, 7.8 becomes 7
     * and shows record3.
     */
    private void updateDisplay(double signalEMA)
    {
        print("volume",signalEMA+"");
        switch ((int)signalEMA)
        {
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
     * The result of mkdirs is not checked; the directory's absolute path is returned for start()
     * to build the file path.
     */
    private	String createCacheVoiceDir(){
        File dir = new File(XmppFileHelper.getSDCardPath() + File.separator + "htCache/VoiceCache/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
    /**
     * Posted 600 ms after a press on the button; a release less than 600 ms after the press
     * removes it, so it runs only on a longer hold.
     */
    private Runnable startRecord = new Runnable()
    {

        @Override
        public void run() {
            ClientApplication.vibrator();
            startVoiceT = System.currentTimeMillis();
            startdisplayRecording();
            hasStartRecord = true;
        }
    };
    /**
     * Activity.onTouchEvent sees only touches that no view consumed, so the record button must let
     * its touches through for this to run.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an SD card path there is nowhere to record, so the touch is left unhandled.
        if(XmppFileHelper.getSDCardPath() == null)
        {
            return false;
        }
        int []location = new int[2];
        recordBtn.getLocationInWindow(location);
        int btn_rc_Y =location[1];
        int btn_rc_X = location[0];
        int []del_location = new int[2];
        //获取删除动画的坐标
        rel_del.getLocationInWindow(del_location);
        int del_Y = del_location[1];
        int del_x = del_location[0];
        print("event","btn x=="+btn_rc_X+"btn y=="+btn_rc_Y);
        print("event","rel_Del x=="+del_x+"rel_Del y=="+del_Y);
        //判断手指长按时间
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            //判断手指距离按钮距离，否则录制无效
            if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X
                    && event.getY()< btn_rc_Y+recordBtn.getHeight()
                    && event.getX()< btn_rc_X+recordBtn.getWidth()) {

                // Only presses strictly inside the button's bounds count; the press time is kept
                // so that a release within 600 ms can cancel the delayed start.
                preRecordTime = System.currentTimeMillis();
                if (!hasStartRecord) {

                    myhandler.postDelayed(startRecord, 600);

                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // A release less than 600 ms after the press drops the pending start, so a short tap
            // records nothing.
            long endRecordTime =System.currentTimeMillis();
            if (endRecordTime - preRecordTime < 600) {
                myhandler.removeCallbacks(startRecord);
                hasStartRecord = false;
            }
            if(hasStartRecord){

                stopdisplayRecording();

                hasStartRecord = false;
                // isSave still holds the result of the slide check from the previous touch event,
                // because the check for this event runs only after this block.
                if(!isSave)
                {
                    deleteRecordFile();
                }
                isSave = true;
                String recordFilePath= getRecordFilePath();
                // Length in whole seconds followed by a quote mark: 2499 ms rounds to 2 and gives
                // 2". A deleted or missing file gives 0", which keeps the playback row hidden.
                String time = getMediaPlayerLenght(recordFilePath);
                if(!"0\"".equals(time) && isRecord)
                {
                    // Shows the playback row, then scrolls the first of the listed scroll
                    // containers that the subclass layout contains so the row comes into view.
                    rebackLayout.setVisibility(View.VISIBLE);
                    //需要滚动到底部
                    if(getContainerView() .findViewById(R.id.scrolls_sell_car)!=null && rebackLayout !=null){
                        View scroll =getContainerView().findViewById(R.id.scrolls_sell_car);
                        scrollToPosition(scroll, rebackLayout);
                    }else if(getContainerView().findViewById(R.id.scrolls_airplane_ticket)!=null && rebackLayout !=null){
                        View scroll =getContainerView().findViewById(R.id.scrolls_airplane_ticket);
                        scrollToPosition(scroll, rebackLayout);
                    }else if(getContainerView().findViewById(R.id.scrolls_hotel)!=null && rebackLayout !=null){
                        View scroll =getContainerView().findViewById(R.id.scrolls_hotel);
                        scrollToPosition(scroll, rebackLayout);
                    }
                    else if(getContainerView().findViewById(R.id.scrolls_movie_ticket)!=null && rebackLayout !=null){
                        View scroll =getContainerView().findViewById(R.id.scrolls_movie_ticket);
                        scrollToPosition(scroll, rebackLayout);
                    }
                    else if(getContainerView().findViewById(R.id.scrolls_vocalconcent_ticket)!=null && rebackLayout !=null){
                        View scroll =getContainerView().findViewById(R.id.scrolls_vocalconcent_ticket);
                        scrollToPosition(scroll, rebackLayout);
                    }
                    else if(getContainerView().findViewById(R.id.scrolls_viewport_ticket)!=null && rebackLayout !=null){
                        View scroll =getContainerView().findViewById(R.id.scrolls_viewport_ticket);
                        scrollToPosition(scroll, rebackLayout);
                    }
                    recordbackLayout.setTag(recordFilePath);
                    // Strips the quote mark and appends a suffix, so 2" is shown as 2 's.
                    tvRecordTime.setText(new StringBuilder(time.substring(0, time.indexOf("\""))) +" 's");
                }

            }
        }

        // While recording, a finger more than 150 px above the button's top switches the overlay
        // to the cancel state. Any other position, including the moment after release, restores
        // the normal tip and sets isSave back to true.
        if(event.getY() < btn_rc_Y-150 && hasStartRecord)
        {
            recording.setVisibility(View.GONE);
            rebackLayout.setVisibility(View.GONE);
            rel_del.setVisibility(View.VISIBLE);
            recordTips.setText("松开手指 取消发送");
            isSave = false;
            print("event","event X=="+event.getX()+"event Y=="+event.getY());
            float add_x = del_x + rel_del.getWidth();
            float add_Y = del_Y + rel_del.getHeight();
            print("event","rel_Del add x=="+add_x+"rel_Del add y=="+add_Y);
            if(event.getY() >= del_Y && event.getY() <=(del_Y+rel_del.getHeight()) &&
                    event.getX()>= del_x && event.getX() <=(del_x+rel_del.getWidth()))
            {

            }


        }else
        {
            recording.setVisibility(View.VISIBLE);
            rel_del.setVisibility(View.GONE);
            recordTips.setText("手指上滑 取消录音");
            isSave = true;
        }
        return super.onTouchEvent(event);
    }
    /**
     * Opens the file only to read its duration and releases the player in every case; milliseconds
     * are divided by 1000 and rounded, so 1500 ms gives 2.
     */
    private String getMediaPlayerLenght(String path) {
        MediaPlayer mediaPlayer =new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            return String.format("%d\"", Math.round(mediaPlayer.getDuration() / 1000f));
        } catch (Exception e) {
            e.printStackTrace();
            return String.format("%d\"", 0);
        } finally {
            mediaPlayer.release();
        }
    }

    /**
     * The object passed to each callback is the voiceplay view registered in addListener.
     */
    class MyMediaPlayerListener implements XmppMediaPlayHelper.MediaPlayerListener
    {

        @Override
        public void onMediaPlayStart(Object object) {

            CycleLoading cycle = (CycleLoading) object;
            cycle.start();
        }

        @Override
        public void onMediaPlayError(Object object) {
            CycleLoading cycle = (CycleLoading) object;
            cycle.stop();

        }

        @Override
        public void onMediaPlayEnd(Object object) {
            CycleLoading cycle = (CycleLoading) object;
            cycle.stop();
        }

    }

    // 录音相关例味代码结束---------------------------------------------------------------------------------
    class MyHandler extends Handler {

        public MyHandler(Looper loop){
            super(loop);
        }

        /**
         * Message 0 means the 60 s cap expired, so the recording stops and is checked like a
         * release. Message 1 means the connection check timed out. Message 2 resends the stored
         * publish after login.
         */
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if(msg.what == 0){
                stop();
                stopdisplayRecording();

            }else if(msg.what == 1){
                hideCheckConnDialog();
                Ejectwindow.toservice(AudioRecordActivity.this, findViewById(R.id.loPSCTop), CommonTips.getNetworkErrorTip());
            }else if(msg.what == 2){
                publish(tmpParams ,tmpUploadList	);
            }
        }
    }
    /**
     * 音频定时录制任务,到时间时自动停止
     */
    class MyTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread, so it only signals the handler. hasStartRecord stays true, so
         * the release that follows still goes through the ACTION_UP branch that shows the playback
         * row.
         */
        public void run() {
            myhandler.sendEmptyMessage(0);
            hasStartRecord = true;
            timerTask = null;
        }
    }
    /**
     * 检测xmpp连接超时
     */
    class ConnectionTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread after CHECK_CONN_TIMEOUT unless stopcheckConn cancelled it
         * first; clearing isReconningXmpp makes the receiver ignore later status broadcasts.
         */
        public void run() {
            myhandler.sendEmptyMessage(1);
            isReconningXmpp = false;
            connTimerTask = null;
        }
    }
    private void postVoice(){
        // The voice is uploaded only if it is wanted, a recording exists and has not been uploaded yet.
        // uploadVoicePath is reset only by a new recording, so a later publish reuses the server path from an
        // earlier attempt.
        if(tmpUploadRecord && tmpRecordFileName != null && uploadVoicePath == null){
            // On success the server path goes into params as voice and the picture step follows. A
            // failure response or bad JSON ends the chain with the dialog hidden and a timeout
            // tip.
            IInfoReceive receiver = new IInfoReceive(){
                @Override
                public void onMsgReceiver(ResponseObj receiveInfo) {
                    try {
                        JSONObject json = new JSONObject(receiveInfo.getJsonStr());
                        if (receiveInfo.getMsgType() == ReceiveMsgType.OK) {
                            uploadVoicePath = json.getString("data");
                            params.put("voice", uploadVoicePath);
                            print("post", "post record path:"+uploadVoicePath);
                            print("post", "start post pic");
                            postPic();
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    hideCheckConnDialog();
                                    Ejectwindow.toservice(AudioRecordActivity.this, findViewById(R.id.loPSCTop), CommonTips.getNetworkTimeOutTip());
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.toString();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                hideCheckConnDialog();
                                Ejectwindow.toservice(AudioRecordActivity.this, findViewById(R.id.loPSCTop), CommonTips.getNetworkTimeOutTip());
                            }
                        });
                    }
                }


            };
            requestInterface = new DiDiRequestInterface(receiver);
            requestInterface.postVoice(tmpRecordFileName, getRecordFilePath(), true);

        } else {
            // Reuses a path uploaded earlier; when no voice is wanted or none exists, params keeps
            // whatever voice entry it already had.
            if(tmpUploadRecord && tmpRecordFileName != null){
                params.put("voice", uploadVoicePath);
            }
            print("post", "start post pic");
            postPic();
        }
    }
    private void postPic()
    {
        print("post", "has post size:"+mhasUploadPicCount);
        // Pictures upload one at a time. publish clears mPicSB and the count first, so each
        // publish uploads the whole list again.
        if(uploadBmpList != null && uploadBmpList.size() > 0 && mPicSB == null && mhasUploadPicCount < uploadBmpList.size() )
        {
            // Each success appends the first entry of the data array plus a comma. While pictures
            // remain, it sends the next one on the same request object and returns, so three
            // pictures take three callbacks before postTotal.
            IInfoReceive piicReceiver = new IInfoReceive(){
                @Override
                public void onMsgReceiver(ResponseObj receiveInfo) {
                    try {
                        print("post", "receive:"+receiveInfo.getJsonStr());
                        JSONObject json = new JSONObject(receiveInfo.getJsonStr());
                        if (receiveInfo.getMsgType() == ReceiveMsgType.OK) {
                            if(mPicSB == null)
                            {
                                mPicSB = new StringBuilder();
                            }
                            String tmp =json.getJSONArray("data").getString(0);
                            print("post", "post path:"+tmp);
                            mPicSB.append(tmp);
                            mPicSB.append(",");
                            mhasUploadPicCount++;
                            print("post", "has post pic count:"+mhasUploadPicCount);
                            if(mhasUploadPicCount < uploadBmpList.size())
                            {
                                requestInterface.postpic(uploadBmpList.get(mhasUploadPicCount));
                                return;
                            }

                        } else {
                            // After a failed upload the count stays below the list size, so
                            // postTotal is not reached and the chain stops here.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideCheckConnDialog();
                                    Ejectwindow.toservice(AudioRecordActivity.this, findViewById(R.id.loPSCTop), CommonTips.getNetworkTimeOutTip());
                                }
                            });
                        }
                        // Reached after the last picture succeeds.
                        if(mhasUploadPicCount == uploadBmpList.size())
                        {
                            print("post", "start post total...");
                            postTotal();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On bad JSON the dialog is hidden, but no tip is shown.
                        hideCheckConnDialog();
                    }

                }
            };
            requestInterface = new DiDiRequestInterface(piicReceiver);
            requestInterface.postpic(uploadBmpList.get(mhasUploadPicCount));
        }else
        {
            // No pictures, or none left to send, so the demand goes out directly.
            print("post", "start post total");
            postTotal();
        }
    }
    private void postTotal()
    {
        // Drops the trailing comma, so a,b,c, becomes a,b,c, and sends the result as image;
        // without uploaded pictures the image entry is left as the caller set it.
        if(mPicSB != null && mPicSB.length() > 0) {
            mPicSB.deleteCharAt(mPicSB.length() - 1);
            print("post", "pic list:" + mPicSB.toString());
            params.put("image", mPicSB.toString());
        }
        IInfoReceive responseReceiver =new IInfoReceive(){
            @Override
            public void onMsgReceiver(ResponseObj receiveInfo) {
                try {
                    JSONObject json = new JSONObject(receiveInfo.getJsonStr());
                    // The service name and sid are both derived from the subclass's class name
                    // through DidiRule.
                    String serviceName =DidiRule.getServiceNameFromClassName(getLocalClassName());
                    if (receiveInfo.getMsgType() == ReceiveMsgType.OK) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int sid =Integer.valueOf(DidiRule.getSid(getLocalClassName()));
                                Ejectwindow.toservice(AudioRecordActivity.this, findViewById(R.id.loPSCTop), "发布"+serviceName+"需求成功");
                                try {
                                    String data =json.getString("data");
                                    RequestmentBeanMsg msg = new RequestmentBeanMsg();
                                    msg.setMsgid(data);
                                    // The position given to the waiting screen comes from the
                                    // demand's own coordinates first, then the app's last known
                                    // location, and otherwise empty strings.
                                    String lat =params.get("latitude");
                                    String lon =params.get("longitude");
                                    if(lat != null && lon != null)
                                    {
                                        msg.setLatitude(lat);
                                        msg.setLongitude(lon);
                                    }else {
                                        if(ClientApplication.getLocationBean() != null)
                                        {
                                            msg.setLatitude(ClientApplication.getLocationBean().getLatitude() + "");
                                            msg.setLongitude(ClientApplication.getLocationBean().getLongitude() + "");
                                        }else
                                        {
                                            msg.setLatitude("");
                                            msg.setLongitude("");
                                        }
                                    }
                                    msg.setMsgtime(TimeHelper.getStringTime());
                                    msg.setServiceName(serviceName);
                                    msg.setSid(sid);
                                    msg.setType(1);
                                    // Opens the waiting screen and finishes this activity.
                                    jump(msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    hideCheckConnDialog();
                                }
                            }
                        });
                    } else {
                        hideCheckConnDialog();
                        Ejectwindow.toservice(AudioRecordActivity.this, findViewById(R.id.loPSCTop), CommonTips.getNetworkTimeOutTip());
                    }
                } catch (JSONException e) {
                    e.toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Ejectwindow.toservice(AudioRecordActivity.this, findViewById(R.id.loPSCTop), CommonTips.getNetworkTimeOutTip());
                        }
                    });
                } finally {
                    // This finally hides the dialog for every response, including the success path
                    // whose runnable hides it as well.
                    hideCheckConnDialog();
                }



            }

        };
        requestInterface = new DiDiRequestInterface(responseReceiver);
        requestInterface.sendDemand(params,true);
    }
    /**
     * Shows the dialog only when requested, then starts the chain of voice, then pictures, then
     * demand, where each step starts the next from its callback.
     */
    private void publish() {
        if (tmpShowDialog) {
            showCheckConnDialog();
        }
        print("post", "start post...");
        postVoice();
    }

    /**
     * Rebuilds the upload list from bmpList, skipping null and empty paths, and resets the upload
     * count and mPicSB. uploadVoicePath is left as it was.
     */
    private void publish(Map<String ,String> params,List<String> bmpList) {
        // Stores the caller's map itself, so the spaceless remark and the later voice and image
        // entries also appear in the caller's map.
        this.params = params;
        String reString = this.params.get("remark");
        if(reString != null){
            params.put("remark", reString.replace(" ", ""));
        }

        // Reuses the list from a previous publish after clearing it, so paths from that publish
        // are dropped.
        if(uploadBmpList != null)
        {
            uploadBmpList .clear();
        }
        mhasUploadPicCount = 0;
        mPicSB = null;
        if(bmpList!=null){
            for (String path : bmpList) {
                // Null and empty paths are skipped; if none remain, uploadBmpList stays empty or
                // null and postPic goes straight to postTotal.
                if(!"".equals(path) && path != null)
                {
                    if(uploadBmpList == null)
                    {
                        uploadBmpList = new ArrayList<String>();
                    }
                    uploadBmpList.add(path);
                }
            }
        }

        publish();
    }

    /**
     * 发送需求
     * @param isUploadRecord	是否需求录音
     * @param params			除时间地点外的参数Map
     * @param showDialog		发布过程中showDaiog 默认为想显示
     * @param bmpList			是否上传位bmpList
     */
    protected void publish(boolean isUploadRecord,Map<String, String> params, boolean showDialog, List<String> bmpList) {
        // The arguments are stored first so that the reconnect path can resend them later through
        // handler message 2.
        tmpParams = params;
        tmpUploadList = bmpList;
        tmpShowDialog = showDialog;
        tmpUploadRecord = isUploadRecord;
        // With no network only the error tip is shown; the stored arguments stay for a later call.
        if (XmppNetworkHelper.isConnectingToInternet(getApplicationContext()) == false) {
            Ejectwindow.toservice(this, findViewById(R.id.loPSCTop), CommonTips.getNetworkErrorTip());
        } else {
            // When not logged in to XMPP, it starts a login and waits up to 10 s for a status
            // broadcast before giving up.
            if (!LoginManager.getInstance().isIslogin()) {
                reloginXmpp();
                startcheckConn();
            } else {
                // 执行发布闲置逻辑
                publish(tmpParams,tmpUploadList);
            }
        }
    }

    /**
     * 发送需求
     * @param isUploadRecord	是否需求录音
     * @param params			除时间地点外的参数Map
     * @param showDialog		发布过程中showDaiog 默认为想显示
     */
    protected void publish(boolean isUploadRecord,Map<String, String> params, boolean showDialog) {
        // A null params map makes this call do nothing.
        if(params != null){
            publish(isUploadRecord, params, showDialog, null);
        }
    }
    /**
     * Hands the new demand to MerchantsWaitingbai as the msg extra and finishes this activity.
     */
    private void jump(RequestmentBeanMsg msg)
    {
        Intent fabu = new Intent();
        fabu.setClass(getApplicationContext(),
                MerchantsWaitingbai.class);
        fabu.putExtra("msg", msg);
        startActivity(fabu);
        finish();
    }
    // 重新登陆
    private void reloginXmpp() {
        // The username is the logged-in user's id plus a fixed suffix; this relies on login info
        // still being present.
        String username = new StringBuilder(String.valueOf(ClientApplication.getApplication().getLoginInfo().getUserid())).append("_1_dd").toString();
        XmppLogin.login(getApplicationContext(),username, "android", "android");
    }

    /**
     * Reuses a dialog that is still open; it cannot be cancelled, so it stays up until publish or
     * the reconnect check hides it.
     */
    private void showCheckConnDialog() {
        if(checkConnDialog == null){
            checkConnDialog = new DialogLoading(this,getResources().getString(R.string.publish_demand));
        }
        checkConnDialog.setCancelable(false);
        checkConnDialog.show();
    }

    /**
     * Does nothing when no dialog exists; clearing the field makes the next show build a new
     * dialog.
     */
    private void hideCheckConnDialog() {
        if(checkConnDialog != null){
            checkConnDialog.dismiss();
            checkConnDialog = null;
        }
    }

    /**
     * Shows the dialog, arms the receiver by setting isReconningXmpp, and schedules the timeout on
     * the shared Timer.
     */
    private void startcheckConn(){
        showCheckConnDialog();
        isReconningXmpp = true;
        connTimerTask = new ConnectionTimerTask();
        timerRecord.schedule(connTimerTask, CHECK_CONN_TIMEOUT);
    }

    /**
     * Called when a status broadcast arrives in time; cancelling the task keeps the timeout from
     * firing afterwards.
     */
    private void stopcheckConn(){
        hideCheckConnDialog();
        isReconningXmpp = false;
        if(connTimerTask != null){
            connTimerTask.cancel();
            connTimerTask = null;
        }
    }

    private class XmppConnectStatusReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", -1);
            // Broadcasts without a status, or arriving when no reconnect check is running, are
            // ignored.
            if(status == -1 || !isReconningXmpp){
                return;
            }
            switch (status) {
                // Statuses 1 and 4 end the wait and resend the stored publish through the handler.
                // Status 6 starts another login while the timeout keeps running, and other
                // statuses are ignored.
                case 1:
                    stopcheckConn();
                    myhandler.sendEmptyMessage(2);
                    break;
                case 4:
                    stopcheckConn();
                    myhandler.sendEmptyMessage(2);
                    break;
                case 6:
                    reloginXmpp();
                    break;
                default:
                    break;

            }
        }

    }
    /**
     * Registered in onCreate only when login info exists, and removed again in onDestroy.
     */
    private void registerXmppConnAction(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("client.im.xmppchanged");
        connReceiver = new XmppConnectStatusReceiver();
        registerReceiver(connReceiver, filter);
    }

    private void unregisterXmppConnAction(){
        if(connReceiver != null){
            unregisterReceiver(connReceiver);
            connReceiver = null;
        }
    }
}
