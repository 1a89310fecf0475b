/*
 * Shows one free activity fetched from the server, lets the user sign up for it, opens the lottery
 * and comment screens, and shares it through ShareSDK platforms. Server replies and share results
 * are not handled where they arrive: each callback posts a Message whose arg1 holds a type code,
 * and FreeActionDetailHandler switches on that code to update views or show toasts. The parsed
 * bean freeAction, the server time nowTime and the static loading dialog are shared by the click
 * handlers, share listeners and the handler. initView must run before initData and initEvent,
 * because those use mContext and the views it sets. The activity registers with MsgCenterManager
 * in initData and unregisters in onDestroy, so it can show or hide a red dot for this activity's
 * system messages.
 */
package com.mellalix.didi.client.found;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.common.IInfoReceive.ReceiveMsgType;
import com.mellalix.didi.client.common.IInfoReceive.ResponseObj;
import com.mellalix.didi.client.found.FoundFreeActionDetailBean.Photo;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.msgcenter.Msg;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.MsgCenterManager.OnMessageChangedListener;
import com.mellalix.didi.client.msgcenter.MsgCenterManager.OnMessageChangedListener.MessageEvent;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.view.APopupWindow;
import com.mellalix.didi.client.view.DialogLoading;
import com.mellalix.didi.client.view.PopupWindowSharePlatform;
import com.mellalix.didi.client.view.TipsToast.DialogType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费活动详情
 * 
 */
public class FoundFreeActionDetail extends BaseActivity implements OnMessageChangedListener {
    /**
     * Intent extra key under which the activity's fid is passed to FoundFreeActionComments.
     */
    public static final String FREE_ACTION_COMMENTS = "free_action_comments";
    /**
     * Intent extra key for the serialized detail bean, both sent to FoundShakeLottery and read
     * back from its result Intent.
     */
    public static final String FREE_ACTION_LOTTERY_S = "free_action_lottery";
    private static final String FREE_UNPARTICATE = "0";// 未报名
    /**
     * Only this value of getIssignup counts as signed up; every other string, including "0", takes
     * the not-signed-up branches.
     */
    private static final String FREE_PARTICATED = "1";// 已报名

    /**
     * Codes carried in Message.arg1 that route FreeActionDetailHandler's switch. 0 and 1 also
     * select the request in ActionDetailGet, and 2 doubles as the request code for the lottery
     * screen.
     */
    private static final int FREE_ACTION_DETAIL = 0;
    private static final int FREE_ACTION_PARTICATE = 1;
    private static final int FREE_ACTION_LOTTERY = 2;
    private static final int SHARE_SUCCESS = 3;
    private static final int SHARE_FAIL = 4;
    private static final int SHARE_CANCEL = 5;
    private ImageView ivFFADActionImg;// 免费活动图片
    private ImageView ivFFADType;// 活动类型图片
    private ImageView ivFFADCommentAvator;// 最新评论者头像
    private ImageView ivFFADStartIng;// 开始中
    private ImageView ivFFADNotice;// 小红点
    private TextView tvFFADStartTime;// 活动开始时间
    private TextView tvFFADSponsor;// 活动发起者
    private TextView tvFFADAwardCount;// 奖品信息
    private TextView tvFFADAddress;// 活动地点
    private TextView tvFFADContent;// 活动内容
    private TextView tvFFADParticateCount;// 参与报名人数
    private TextView tvFFADCommentCount;// 评论条数
    private TextView tvFFADCheckMoreComments;// 查看更多评论
    private TextView tvFFADCommentDate;// 最新评论时间
    private TextView tvFFADCommentName;// 最新评论人名称
    private TextView tvFFADCommentContent;// 最新评论内容
    private TextView tvFFADComment;// 评论
    private TextView tvFFADCollectAndJoin;// 采集或抽奖
    private LinearLayout llFFADCommentLast;// 最新评论
    private RelativeLayout rlFFADMain;
    private LinearLayout llFFADTranslucence;
    private LinearLayout llFFADPartciate;// 参与报名

    /**
     * Server time in milliseconds, taken from the detail reply's "now" field times 1000. It stays
     * null until that reply arrives, and showActionDetail unboxes it in its time comparisons.
     */
    private Long nowTime;// 当前时间
    /**
     * Set together with isFinished by showActionDetail from where nowTime falls relative to the
     * start and end times.
     */
    private boolean isStartIng;// 是否开始中
    private boolean isFinished;
    /**
     * Null until a detail reply is parsed. The click, share and back handlers check it before use,
     * so they do nothing before the data loads.
     */
    private FoundFreeActionDetailBean freeAction = null;
    /**
     * Parsed from the bean's discuss count. A value of zero makes the more-comments link show a
     * toast instead of opening the list.
     */
    private int commentsCount = 0;

    /**
     * Pool of detached avatar views reused by refreshPhotoViews. add appends at the tail and poll
     * takes from the head, so views come back out in the order they were returned.
     */
    private LinkedList<View> photoViewStack = new LinkedList<View>();
    /**
     * Only used as the monitor that guards every access to photoViewStack.
     */
    private String PHOTO_STACK = "photo_stack";

    /**
     * Built on the first share click and reused for every later click.
     */
    private PopupWindowSharePlatform sharePop;

    /**
     * Holds the latest request; each ActionDetailGet call replaces it, and onDestroy stops
     * whichever one is stored.
     */
    private FoundRequestImpl request = null;
    /**
     * Static, so all instances of this activity share one dialog. It is created in initData,
     * dismissed by the handler on any message, and nulled in onDestroy.
     */
    private static DialogLoading mDialogLoading;
    /**
     * Created in initData. Every callback checks it for null before posting, so callbacks that
     * come before creation are dropped.
     */
    private FreeActionDetailHandler mFreeActionDetailHandler;
    /**
     * Set to this activity in initView and used wherever a Context is needed.
     */
    private Context mContext;
    // 简单异步图片加载器
    private AsyncImageLoader loader;

    // 微信分享
    APopupWindow.onClickItemListener weChatOnClickListener = new APopupWindow.onClickItemListener() {

        // Shares only when the Wechat platform reports isValid. No PlatformActionListener is set
        // here, so the result posts no message; the loading dialog stays up until some other
        // message reaches the handler, such as the one onPause sends.
        @Override
        public void clickItem(View v) {
            if (ShareSDK.getPlatform(mContext, Wechat.NAME).isValid()) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setShareType(4);
                sp.setTitle(freeAction.getTitle());
                // The text is the prize label, prize, count and unit in parentheses, then the
                // intro label, description and app name in brackets. For example, prize "wash",
                // count "2" and unit "x" give "<label>wash(2x) <intro>...".
                sp.setText((getString(R.string.action_prize) + freeAction.getPrize() + "(" + freeAction.getPrizecount() + freeAction.getUnit() + ") "
                        + getString(R.string.action_introduce) + freeAction.getDescription() + " [" + getString(R.string.app_name) + "]"));
                sp.setImageUrl("http://www.share-host.example/logo.png");
                sp.setUrl("http://www.share-host.example/Upload/app/client.apk");
                Platform weChat = ShareSDK.getPlatform(mContext, Wechat.NAME);
                weChat.share(sp);
                mDialogLoading.show();
            } else {
                // If the platform is not valid, no share is attempted and the share_wechat_install
                // message is shown.
                showToast(getString(R.string.share_wechat_install), DialogType.LOAD_FAILURE);
            }
        }
    };
    // qq分享
    APopupWindow.onClickItemListener qqOnClickListener = new APopupWindow.onClickItemListener() {

        @Override
        public void clickItem(View v) {
            // Same validity gate as the Wechat share. This branch also builds Wechat.ShareParams
            // and passes them to the QQ platform, and sets no result listener.
            if (ShareSDK.getPlatform(mContext, QQ.NAME).isValid()) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setTitle(freeAction.getTitle());
                sp.setTitleUrl("http://www.share-host.example/Upload/app/client.apk");
                sp.setText((getString(R.string.action_prize) + freeAction.getPrize() + "(" + freeAction.getPrizecount() + freeAction.getUnit() + ")"
                        + getString(R.string.action_introduce) + freeAction.getDescription() + " [" + getString(R.string.app_name) + "]"));
                sp.setImageUrl("http://www.share-host.example/logo.png");
                Platform qq = ShareSDK.getPlatform(mContext, QQ.NAME);
                qq.share(sp);
                mDialogLoading.show();
            } else {
                showToast(getString(R.string.share_qq_install), DialogType.LOAD_FAILURE);
            }
        }
    };
    // 微博分享
    APopupWindow.onClickItemListener weiBoOnClickListener = new APopupWindow.onClickItemListener() {

        @Override
        public void clickItem(View v) {
            Wechat.ShareParams sp = new Wechat.ShareParams();
            // Unlike the checked platforms, Weibo and QZone share without an isValid test. For
            // Weibo, the download link is written straight into the text.
            sp.setText((freeAction.getTitle() + " " + getString(R.string.action_prize) + freeAction.getPrize() + "(" + freeAction.getPrizecount()
                    + freeAction.getUnit() + ") " + getString(R.string.action_introduce) + freeAction.getDescription()
                    + "http://www.share-host.example/Upload/app/client.apk" + " [" + getString(R.string.app_name) + "]"));
            sp.setImageUrl("http://www.share-host.example/logo.png");
            // The location bean's coordinates are turned into a decimal string and then parsed as
            // a float for the share params.
            sp.setLatitude(Float.valueOf(String.valueOf(ClientApplication.getLocationBean().getLatitude())));
            sp.setLongitude(Float.valueOf(String.valueOf(ClientApplication.getLocationBean().getLongitude())));
            Platform weibo = ShareSDK.getPlatform(mContext, SinaWeibo.NAME);
            weibo.SSOSetting(true);
            // Registering paListener makes the success or error of this share come back as a
            // SHARE_SUCCESS or SHARE_FAIL toast naming the platform.
            weibo.setPlatformActionListener(paListener); // 设置分享事件回调
            weibo.share(sp);
            mDialogLoading.show();
        }
    };
    // qq空间分享
    APopupWindow.onClickItemListener qZoneOnClickListener = new APopupWindow.onClickItemListener() {

        @Override
        public void clickItem(View v) {
            Wechat.ShareParams sp = new Wechat.ShareParams();
            sp.setTitle(freeAction.getTitle());
            sp.setTitleUrl("http://www.share-host.example/Upload/app/client.apk");
            sp.setText((getString(R.string.action_prize) + freeAction.getPrize() + "(" + freeAction.getPrizecount() + freeAction.getUnit() + ") "
                    + getString(R.string.action_introduce) + freeAction.getDescription() + " [" + getString(R.string.app_name) + "]"));
            sp.setImageUrl("http://www.share-host.example/logo.png");
            sp.setSite(getString(R.string.app_name));
            sp.setSiteUrl("http://www.share-host.example/Upload/app/client.apk");
            Platform qzone = ShareSDK.getPlatform(mContext, QZone.NAME);
            // Like Weibo, QZone registers paListener, so its outcome reaches the handler as a
            // toast.
            qzone.setPlatformActionListener(paListener);
            qzone.share(sp);
            mDialogLoading.show();
        }
    };
    // 微信朋友圈分享
    APopupWindow.onClickItemListener CircleOnClickListener = new APopupWindow.onClickItemListener() {

        @Override
        public void clickItem(View v) {
            if (ShareSDK.getPlatform(mContext, WechatMoments.NAME).isValid()) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setShareType(4);
                sp.setTitle(freeAction.getTitle());
                sp.setText((getString(R.string.action_prize) + freeAction.getPrize() + "(" + freeAction.getPrizecount() + freeAction.getUnit() + ") "
                        + getString(R.string.action_introduce) + freeAction.getDescription() + " [" + getString(R.string.app_name) + "]"));
                sp.setImageUrl("http://www.share-host.example/logo.png");
                sp.setUrl("http://www.share-host.example/Upload/app/client.apk");
                Platform circle = ShareSDK.getPlatform(mContext, WechatMoments.NAME);
                circle.share(sp);
                mDialogLoading.show();
            } else {
                showToast(getString(R.string.share_wechat_install), DialogType.LOAD_FAILURE);
            }
        }
    };
    // 短信分享
    APopupWindow.onClickItemListener duanXinOnClickListener = new APopupWindow.onClickItemListener() {

        @Override
        public void clickItem(View v) {
            // The SMS share registers no listener, so its outcome shows no toast. The loading
            // dialog is dismissed by the next message the handler gets.
            Wechat.ShareParams sp = new Wechat.ShareParams();
            sp.setAddress("");
            sp.setText((freeAction.getTitle() + " " + getString(R.string.action_prize) + freeAction.getPrize() + "(" + freeAction.getPrizecount()
                    + freeAction.getUnit() + ") " + getString(R.string.action_introduce) + freeAction.getDescription()
                    + "http://www.share-host.example/Upload/app/client.apk" + " [" + getString(R.string.app_name) + "]"));
            Platform duanXin = ShareSDK.getPlatform(mContext, ShortMessage.NAME);
            duanXin.share(sp);
            mDialogLoading.show();
        }
    };
    /**
     * Turns ShareSDK callbacks into handler messages, with arg1 as the result code and obj as the
     * platform name. This way the toasts are shown from the handler rather than from the callback.
     */
    PlatformActionListener paListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            // The null check drops results that arrive when no handler exists.
            if (mFreeActionDetailHandler != null) {
                Message msg = mFreeActionDetailHandler.obtainMessage();
                msg.arg1 = SHARE_FAIL;
                msg.obj = platform.getName();
                mFreeActionDetailHandler.sendMessage(msg);
            }
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            if (mFreeActionDetailHandler != null) {
                Message msg = mFreeActionDetailHandler.obtainMessage();
                msg.arg1 = SHARE_SUCCESS;
                msg.obj = platform.getName();
                mFreeActionDetailHandler.sendMessage(msg);
            }
        }

        // Cancelling posts nothing, so the loading dialog stays up until another message reaches
        // the handler.
        @Override
        public void onCancel(Platform platform, int action) {
        }
    };

    @Override
    public void initData() {
        // ShareSDK is initialised here, before any share listener can run.
        ShareSDK.initSDK(mContext, "YOUR_SHARESDK_APP_KEY");
        // The handler is created before the detail request below, so the request callback has
        // somewhere to post its reply.
        mFreeActionDetailHandler = new FreeActionDetailHandler();
        loader = AsyncImageLoader.getInstance(mContext);
        // 将活动id传入
        String fId = getIntent().getStringExtra("free_action_id");
        // The same dialog object is shown by every share listener and dismissed by the handler.
        mDialogLoading = new DialogLoading(mContext, getString(R.string.share_ing));
        // If the "free_action_id" extra is missing, fId is null and ActionDetailGet sends an empty
        // string in its place.
        ActionDetailGet(FREE_ACTION_DETAIL, fId);
        // Registers for system-message changes; onDestroy removes the registration.
        MsgCenterManager.getInstance().addOnMessageChangedListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so freeAction keeps its current value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case FREE_ACTION_LOTTERY:
                // Replaces the bean with the one returned by the lottery screen. The views are not
                // redrawn here, but later clicks and shares read this bean.
                freeAction = (FoundFreeActionDetailBean) data.getSerializableExtra(FREE_ACTION_LOTTERY_S);
                break;
            }
        }
    }

    /**
     * 显示免费活动详情
     * 
     * @param action
     * 
     */
    private void showActionDetail(FoundFreeActionDetailBean action) {
        // 图片
        if (action.getImage() != null) {
            // If the bean has no image URL, the default picture is set as the view background
            // instead of its image.
            loader.addTask(action.getImage(), ivFFADActionImg);
        } else {
            ivFFADActionImg.setBackgroundResource(R.drawable.found_action_list_default_img);
        }
        // 活动类型
        if (action.getServicename() != null && action.getServicename().equals("汽车服务")) {
            // Service names are compared exactly. A null or unmatched name falls to the final
            // else, which uses the same icon as the first case.
            ivFFADType.setImageResource(R.drawable.found_action_list_rt_car);
        } else if (action.getServicename() != null && action.getServicename().equals("生活")) {
            ivFFADType.setImageResource(R.drawable.found_action_list_rt_live);
        } else if (action.getServicename() != null && action.getServicename().equals("吃喝玩乐")) {
            ivFFADType.setImageResource(R.drawable.found_action_list_rt_play);
        } else {
            ivFFADType.setImageResource(R.drawable.found_action_list_rt_car);
        }
        // 活动发起者
        tvFFADSponsor.setText(getString(R.string.action_host) + action.getMerchantName());
        // 奖品信息
        tvFFADAwardCount.setText(getString(R.string.action_prize_count) + action.getPrize() + "(" + action.getPrizecount() + action.getUnit() + ")");
        // 活动地点
        tvFFADAddress.setText(getString(R.string.action_address) + action.getAddress());
        // 活动内容
        tvFFADContent.setText(action.getDescription());
        // 参与报名人数
        tvFFADParticateCount.setText(getString(R.string.action_particate_count) + action.getSignup() + ")");
        // 参与报名头像
        refreshPhotoViews(action.getPhoto());
        // 评论条数
        tvFFADCommentCount.setText(getString(R.string.action_comment_count) + action.getDiscuss() + getString(R.string.action_unit_tiao));
        // getDiscuss must hold a decimal integer string, because Integer.valueOf throws
        // NumberFormatException otherwise. The count shown as text just above is not parsed.
        commentsCount = Integer.valueOf(action.getDiscuss());
        // 最新评论
        if (action.getContent() != null) {
            // 头像
            if (action.getContent().getPhoto() != null) {
                // Avatars are loaded at 100x100. onResume sets the size back to 200x180 for the
                // main image.
                loader.setImageParams(100, 100);
                loader.addTask(action.getContent().getPhoto(), ivFFADCommentAvator);
            } else {
                ivFFADCommentAvator.setImageResource(R.drawable.default_avator);
            }
            tvFFADCommentDate.setText(TimeHelper.friendly_time(action.getContent().getCreatetime()));
            // An empty nickname shows the mobile number instead; getNickname must not be null for
            // this equals call.
            tvFFADCommentName.setText(action.getContent().getNickname().equals("") ? action.getContent().getMobile() : action.getContent().getNickname());
            tvFFADCommentContent.setText(action.getContent().getContent());
        } else {
            // With no latest comment, the whole latest-comment block is hidden.
            llFFADCommentLast.setVisibility(View.GONE);
        }
        // 活动时间
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt0 = null;
        Date dt1 = null;
        // Both times are read with the pattern above in the device's default time zone. A parse
        // failure returns early, so the flags and the join button keep their layout defaults.
        try {
            dt0 = df.parse(action.getStarttime());
            dt1 = df.parse(action.getEndtime());
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // 活动是否开始
        if (dt0.getTime() < nowTime && nowTime < dt1.getTime()) {
            // Ongoing means start < now < end. For example, with start 10:00, end 12:00 and now
            // 11:00, a signed-up user gets an enabled button leading to the lottery, while others
            // get a greyed, disabled button.
            isStartIng = true;
            isFinished = false;
            ivFFADStartIng.setVisibility(View.VISIBLE);
            tvFFADStartTime.setVisibility(View.GONE);
            if (action.getIssignup().equals(FREE_PARTICATED)) {
                tvFFADCollectAndJoin.setText(getString(R.string.action_huosuqianwang));
            } else {
                tvFFADCollectAndJoin.setBackgroundColor(getResources().getColor(R.color.cannot_particate_bg));
                tvFFADCollectAndJoin.setTextColor(getResources().getColor(R.color.cannot_particate_text));
                tvFFADCollectAndJoin.setEnabled(false);
                tvFFADCollectAndJoin.setText(getString(R.string.action_started_already));
            }
        } else if (nowTime < dt0.getTime()) {
            // Not started yet: the start time is shown. Signed-up users get a disabled waiting
            // button, and others get the enabled sign-up button, whose click sends a participate
            // request.
            isStartIng = false;
            isFinished = false;
            ivFFADStartIng.setVisibility(View.GONE);
            tvFFADStartTime.setVisibility(View.VISIBLE);
            tvFFADStartTime.setText(action.getStarttime() + getString(R.string.action_start));
            if (action.getIssignup().equals(FREE_PARTICATED)) {
                tvFFADCollectAndJoin.setEnabled(false);
                tvFFADCollectAndJoin.setText(getString(R.string.action_wait_to_start));
            } else {
                tvFFADCollectAndJoin.setText(getString(R.string.action_collect_apply));
            }
        } else if (nowTime > dt1.getTime()) {
            isStartIng = false;
            isFinished = true;
            ivFFADStartIng.setVisibility(View.GONE);
            tvFFADStartTime.setVisibility(View.VISIBLE);
            tvFFADStartTime.setText(getString(R.string.action_end));
            tvFFADCollectAndJoin.setBackgroundColor(getResources().getColor(R.color.cannot_particate_bg));
            tvFFADCollectAndJoin.setTextColor(getResources().getColor(R.color.cannot_particate_text));
            tvFFADCollectAndJoin.setEnabled(false);
            tvFFADCollectAndJoin.setText(getString(R.string.action_already_end));
        }
    }

    /**
     * 获取活动详情或报名
     * 
     * @param type
     * @param fId
     */
    private void ActionDetailGet(final int type, String fId) {

        // Each call builds a new request, and its callback posts the reply under the type given,
        // so a single handler can tell detail replies from sign-up replies.
        request = new FoundRequestImpl(new IInfoReceive() {

            @Override
            public void onMsgReceiver(ResponseObj obj) {
                if (mFreeActionDetailHandler != null) {
                    Message msg = mFreeActionDetailHandler.obtainMessage();
                    msg.arg1 = type;
                    msg.obj = obj;
                    mFreeActionDetailHandler.sendMessage(msg);
                }
            }
        });
        // The request receives this activity and, below, a dialog title: "getting" for details and
        // "applying" for sign-up.
        request.setActivity(this);
        if (type == FREE_ACTION_DETAIL) {
            request.setDialogTitle(getString(R.string.get_ing));
            // The detail call takes fid first and user id second, and a null value of either is
            // sent as an empty string.
            request.getFreeActionDetail(fId == null ? "" : fId, ClientApplication.getApplication().getLoginInfo().getUserid() == null ? "" : ClientApplication
                    .getApplication().getLoginInfo().getUserid());
        } else if (type == FREE_ACTION_PARTICATE) {
            request.setDialogTitle(getString(R.string.apply_ing));
            // The participate call takes the arguments in the other order: user id first, then
            // fid.
            request.freeActionParticate(ClientApplication.getApplication().getLoginInfo().getUserid() == null ? "" : ClientApplication.getApplication()
                    .getLoginInfo().getUserid(), fId == null ? "" : fId);
        }
    }

    /**
     * Created with the no-argument constructor, so it runs messages on the Looper of the thread
     * that created it in initData.
     */
    private class FreeActionDetailHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is dismissed for every message, whatever its code, before the
            // switch runs. Because of this, onPause's message with an unknown code still closes
            // the dialog.
            if (FoundFreeActionDetail.mDialogLoading != null && FoundFreeActionDetail.mDialogLoading.isShowing()) {
                FoundFreeActionDetail.mDialogLoading.dismiss();
            }
            JSONObject json;

            switch (msg.arg1) {
            case FREE_ACTION_DETAIL:
                if (msg.obj instanceof ResponseObj) {
                    ResponseObj responseObj = (ResponseObj) msg.obj;
                    try {
                        json = new JSONObject(responseObj.getJsonStr());
                        if (responseObj.getMsgType() == ReceiveMsgType.OK) {
                            // The server sends "now" in seconds, which becomes milliseconds here.
                            // For example, 1000 becomes 1000000, which is compared with
                            // Date.getTime values.
                            nowTime = json.getLong("now") * 1000;
                            JSONObject obj = json.getJSONObject("data");
                            freeAction = new FoundFreeActionDetailBean();
                            // The bean is parsed from the "data" object, and the red-dot check
                            // runs after it, because showRedPointToNotice needs freeAction's fid.
                            freeAction = FoundFreeActionDetailBean.getFreeActionDetail(obj);
                            showActionDetail(freeAction);
                            showRedPointToNotice();
                        } else if (responseObj.getMsgType() == ReceiveMsgType.FAILED) {
                            showToast(getString(R.string.get_fail_retry), DialogType.LOAD_FAILURE);
                            // On a failed load the toast is shown and the screen closes.
                            // freeAction is still null at this point, so onBackPressed skips the
                            // message updates.
                            onBackPressed();
                        } else if (responseObj.getMsgType() == ReceiveMsgType.TIMEOUT) {
                            showToast(getString(R.string.time_out), DialogType.LOAD_FAILURE);
                            onBackPressed();
                        } else {
                            // Other reply types show the server's "info" string. If that key is
                            // missing, a JSONException is thrown and the generic exception toast
                            // is shown instead.
                            showToast(json.getString("info"), DialogType.LOAD_FAILURE);
                            onBackPressed();
                        }
                    } catch (JSONException e) {
                        // Also covers a reply that is OK but lacks "now" or "data", or has a
                        // malformed body; each of these closes the screen.
                        showToast(getString(R.string.exception), DialogType.LOAD_FAILURE);
                        onBackPressed();
                    }
                }
                break;
            case FREE_ACTION_PARTICATE:
                if (msg.obj instanceof ResponseObj) {
                    ResponseObj responseObj = (ResponseObj) msg.obj;
                    try {
                        json = new JSONObject(responseObj.getJsonStr());
                        if (responseObj.getMsgType() == ReceiveMsgType.OK) {
                            // Signed up: the button waits for the start, as for a user who signed
                            // up before.
                            tvFFADCollectAndJoin.setEnabled(false);
                            tvFFADCollectAndJoin.setText(getString(R.string.action_wait_to_start));
                        } else if (responseObj.getMsgType() == ReceiveMsgType.FAILED) {
                            // A failed sign-up shows the server's "info" text and leaves the
                            // button unchanged.
                            showToast(json.getString("info"), DialogType.LOAD_FAILURE);
                        } else if (responseObj.getMsgType() == ReceiveMsgType.TIMEOUT) {
                            showToast(getString(R.string.time_out), DialogType.LOAD_FAILURE);
                        } else {
                            showToast(json.getString("info"), DialogType.LOAD_FAILURE);
                        }
                    } catch (JSONException e) {
                        showToast(getString(R.string.exception), DialogType.LOAD_FAILURE);
                    }
                }
                break;
            case SHARE_SUCCESS:
                // The toast starts with the platform name, for example "SinaWeibo" followed by the
                // success text.
                showToast((String.valueOf(msg.obj) + getString(R.string.share_success)), DialogType.LOAD_SUCCESS);
                break;
            case SHARE_FAIL:
                showToast((String.valueOf(msg.obj) + getString(R.string.share_fail)), DialogType.LOAD_FAILURE);
                break;
            case SHARE_CANCEL:
                showToast((getString(R.string.share_cancel) + String.valueOf(msg.obj) + getString(R.string.share_text)), DialogType.LOAD_FAILURE);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 刷新报名人员头像
     * 
     * @param list
     * 
     */
    private void refreshPhotoViews(List<Photo> list) {
        // A null list leaves the avatar row as it was.
        if (list == null || list.size() < 0) {
            return;
        }
        // 循环获取可用控件，并显示
        for (int i = 0; i < list.size(); i++) {
            Photo p = list.get(i);
            View v = null;
            // The child count is read again on every pass, because addView in the else branch
            // makes the row grow.
            int count = llFFADPartciate.getChildCount();
            if (i < count) {
                v = llFFADPartciate.getChildAt(i);
            } else {
                // Positions past the existing children take a pooled or newly inflated view and
                // append it to the row.
                v = photoGetFromStack();
                llFFADPartciate.addView(v);
            }
            // Loads the avatar for p into the view's holder.
            v = getPhotoView(v, p);
        }
        // 释放多余控件
        while (llFFADPartciate.getChildCount() > list.size()) {
            int count = llFFADPartciate.getChildCount() - 1;
            View v = llFFADPartciate.getChildAt(count);
            photoPutBackToStack(v);
        }
        llFFADPartciate.invalidate();
    }

    /**
     * 释放控件
     * 
     * @param v
     * 
     */
    private void photoPutBackToStack(View v) {
        if (v == null) {
            return;
        }
        // The view must be detached before it is pooled, because a view with a parent cannot be
        // added to another layout. A parent that is not a ViewGroup makes the method return
        // without pooling the view.
        if (v.getParent() != null) {
            if (!(v.getParent() instanceof ViewGroup)) {
                return;
            }
            ViewGroup parent = (ViewGroup) v.getParent();
            parent.removeView(v);
            parent.invalidate();
        }
        if (photoViewStack != null) {
            synchronized (PHOTO_STACK) {
                photoViewStack.add(v);
            }
        }
    }

    /**
     * 获取报名人员控件
     * 
     * @return
     * 
     */
    private View photoGetFromStack() {
        View v = null;
        if (photoViewStack != null) {
            synchronized (PHOTO_STACK) {
                // poll returns null on an empty pool, which triggers the inflation below.
                v = photoViewStack.poll();
            }
            if (v == null) {
                // Inflated with no root, so it can be added to the row later. The holder stored as
                // its tag caches the image view for getPhotoView.
                v = LayoutInflater.from(mContext).inflate(R.layout.found_main_gv_item, null);
                ProgressHolder holder = new ProgressHolder();
                holder.found_main_img = (ImageView) v.findViewById(R.id.found_main_img);
                v.setTag(holder);
            }
        }
        return v;
    }

    /**
     * 得到当前对应的控件对象
     * 
     * @param v
     * 
     * @param p
     * 
     * @return
     * 
     */
    private View getPhotoView(View v, Photo p) {
        // A view whose tag is not a ProgressHolder is returned unchanged.
        if (v == null) {
            return null;
        }
        Object obj = v.getTag();
        if (obj instanceof ProgressHolder) {
            ProgressHolder holder = (ProgressHolder) obj;
            // 图片加载
            if (p != null) {
                if (p.getPhoto() != null) {
                    loader.setImageParams(100, 100);
                    loader.addTask(p.getPhoto(), holder.found_main_img);
                } else {
                    holder.found_main_img.setImageResource(R.drawable.default_avator);
                }
            }
        }
        return v;
    }

    /**
     * View holder stored as each avatar view's tag, so the image does not have to be looked up
     * again.
     */
    private class ProgressHolder {
        ImageView found_main_img;
    }

    @Override
    protected void onPause() {
        if (mFreeActionDetailHandler != null) {
            Message msg = mFreeActionDetailHandler.obtainMessage();
            // -23 matches no case in the handler, so the message only dismisses any loading dialog
            // still showing.
            msg.arg1 = -23;
            mFreeActionDetailHandler.sendMessage(msg);
        }
        super.onPause();
    }

    @Override
    public void initEvent() {
        // 查看更多评论
        tvFFADCheckMoreComments.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the detail loads, the click does nothing.
                if (freeAction != null) {
                    // With no comments, a toast is shown instead of opening the comments screen.
                    if (commentsCount > 0) {
                        Intent comments = new Intent();
                        comments.putExtra(FREE_ACTION_COMMENTS, freeAction.getFid());
                        comments.setClass(mContext, FoundFreeActionComments.class);
                        startActivity(comments);
                    } else {
                        showToast(getString(R.string.none_comment), DialogType.LOAD_SUCCESS);
                    }
                }
            }
        });
        // 评论
        tvFFADComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the more-comments link, this button opens the comments screen even when
                // the count is zero.
                if (freeAction != null) {
                    Intent comments = new Intent();
                    comments.putExtra(FREE_ACTION_COMMENTS, freeAction.getFid());
                    comments.setClass(mContext, FoundFreeActionComments.class);
                    startActivity(comments);
                }
            }
        });
        // 采集或抽奖
        tvFFADCollectAndJoin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A signed-up user opens the lottery for a result that replaces freeAction.
                // Otherwise a participate request is sent, and its reply is handled in the
                // FREE_ACTION_PARTICATE case.
                if (freeAction != null) {
                    // 是否报名
                    if (freeAction.getIssignup().equals(FREE_PARTICATED)) {
                        // 进入摇奖页面
                        Intent lottery = new Intent();
                        lottery.putExtra(FREE_ACTION_LOTTERY_S, freeAction);
                        lottery.setClass(mContext, FoundShakeLottery.class);
                        startActivityForResult(lottery, FREE_ACTION_LOTTERY);
                    } else {
                        // 报名
                        ActionDetailGet(FREE_ACTION_PARTICATE, freeAction.getFid());
                    }
                }
            }
        });
    }

    @Override
    public void initView() {
        // mContext must be set before initData and the listeners use it.
        mContext = this;
        // The layout must be set before any findViewById below can find its views.
        setContentView(R.layout.found_free_action_detail);
        rlFFADMain = (RelativeLayout) findViewById(R.id.rlFFADMain);
        llFFADTranslucence = (LinearLayout) findViewById(R.id.llFFADTranslucence);
        // The left action closes the screen. The right "share" action opens the platform popup
        // once the detail has loaded.
        CommonTitleBar.addRightTextToTitleBar(this, 0, new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.action_detail), getString(R.string.action_share), new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (freeAction != null) {
                    // The popup is built once, with all six share listeners, and shown again on
                    // later clicks.
                    if (sharePop == null) {
                        sharePop = new PopupWindowSharePlatform(FoundFreeActionDetail.this, rlFFADMain, llFFADTranslucence, weChatOnClickListener,
                                qqOnClickListener, weiBoOnClickListener, qZoneOnClickListener, CircleOnClickListener, duanXinOnClickListener);
                    }
                    sharePop.showAtLocation();
                }
            }
        });
        // 免费活动图片
        ivFFADActionImg = (ImageView) findViewById(R.id.ivFFADActionImg);
        // 活动类型图片
        ivFFADType = (ImageView) findViewById(R.id.ivFFADType);
        // 最新评论者头像
        ivFFADCommentAvator = (ImageView) findViewById(R.id.ivFFADCommentAvator);
        // 开始中
        ivFFADStartIng = (ImageView) findViewById(R.id.ivFFADStartIng);
        // 小红点标记
        ivFFADNotice = (ImageView) findViewById(R.id.ivFFADNotice);
        // 活动开始时间
        tvFFADStartTime = (TextView) findViewById(R.id.tvFFADStartTime);
        // 活动发起者
        tvFFADSponsor = (TextView) findViewById(R.id.tvFFADSponsor);
        // 奖品信息
        tvFFADAwardCount = (TextView) findViewById(R.id.tvFFADAwardCount);
        // 活动地点
        tvFFADAddress = (TextView) findViewById(R.id.tvFFADAddress);
        // 活动内容
        tvFFADContent = (TextView) findViewById(R.id.tvFFADContent);
        // 参与报名人数
        tvFFADParticateCount = (TextView) findViewById(R.id.tvFFADParticateCount);
        // 评论条数
        tvFFADCommentCount = (TextView) findViewById(R.id.tvFFADCommentCount);
        // 查看更多评论
        tvFFADCheckMoreComments = (TextView) findViewById(R.id.tvFFADCheckMoreComments);
        // 最新评论时间
        tvFFADCommentDate = (TextView) findViewById(R.id.tvFFADCommentDate);
        // 最新评论人名字
        tvFFADCommentName = (TextView) findViewById(R.id.tvFFADCommentName);
        // 最新评论内容
        tvFFADCommentContent = (TextView) findViewById(R.id.tvFFADCommentContent);
        // 评论大按钮
        tvFFADComment = (TextView) findViewById(R.id.tvFFADComment);
        // 采集信息或抽奖
        tvFFADCollectAndJoin = (TextView) findViewById(R.id.tvFFADCollectAndJoin);
        // 最新评论
        llFFADCommentLast = (LinearLayout) findViewById(R.id.llFFADCommentLast);
        // 参与报名人头像区域
        llFFADPartciate = (LinearLayout) findViewById(R.id.llFFADPartciate);
    }

    /**
     * All toasts here are short and use the tip style from BaseActivity.
     */
    private void showToast(String content, DialogType type) {
        showTipToast(content, Toast.LENGTH_SHORT, type);
    }

    @Override
    public boolean debug() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Stops the last request so its callback stops posting. If the stop is interrupted, the
        // exception is only printed.
        if (request != null) {
            try {
                request.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            request = null;
        }
        // The loader's size is reset and the loader is released.
        loader.resetImageParms();
        loader.release();
        // Because the dialog is static, nulling it here also affects any other live instance of
        // this screen.
        if (mDialogLoading != null) {
            mDialogLoading.dismiss();
            mDialogLoading = null;
        }
        // Removing the listener matches the registration in initData.
        MsgCenterManager.getInstance().removeOnMessageChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Before closing, system messages of types 105 and 108 for this fid are updated, but only
        // if the detail has loaded.
        if (freeAction != null) {
            MsgCenterManager.getInstance().updateSystemMsgBySystemType(105, freeAction.getFid());
            MsgCenterManager.getInstance().updateSystemMsgBySystemType(108, freeAction.getFid());
        }
        // Calls finish directly instead of super.onBackPressed.
        finish();
    }

    @Override
    protected void onResume() {
        // 图片加载
        loader.setImageParams(200, 180);
        // The size set just above replaces the 100x100 left by avatar loads. The red dot is
        // refreshed on every return to the screen.
        showRedPointToNotice();
        super.onResume();
    }

    /**
     * 免费活动详情小红点显示
     */
    private void showRedPointToNotice() {
        // Does nothing until freeAction is loaded, because the lookup needs its fid.
        if (freeAction != null) {
            // The dot shows when MsgCenterManager reports a red point for type 106 and this fid,
            // and is hidden otherwise.
            if (MsgCenterManager.getInstance().isSystemMsgShowRedPointBySystemType(106, freeAction.getFid())) {
                ivFFADNotice.setVisibility(View.VISIBLE);
            } else {
                ivFFADNotice.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onMessageChanged(Msg message, MessageEvent event) {
        // Only received system messages of type 106 refresh the dot; all other messages and events
        // are ignored.
        if (message instanceof SystemBeanMsg) {
            if (event.equals(MessageEvent.RECEIVE_MSG)) {
                SystemBeanMsg m = (SystemBeanMsg) message;
                if (m.getSystemType() == 106) {
                    // 有未读消息，显示小红点
                    showRedPointToNotice();
                }
            }
        }
    }
}
