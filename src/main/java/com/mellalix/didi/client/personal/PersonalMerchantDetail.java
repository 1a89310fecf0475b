/*
 * Shows one merchant, identified by the "merchant_id" intent extra, and lets the user collect or
 * uncollect it, ding or un-ding it for the current demand id, call or chat with it, browse its
 * images and open web map navigation to it. initData reads the extras and either shows a
 * MerchantDetailBean cached in ClientApplication or requests one through PersonalRequestImpl. Each
 * PersonalRequestImpl callback posts a Message whose arg1 is the operation code to
 * MerchantDetailHandler, which updates mDetail, the views and the cache. The ding state lives in
 * MsgCenterManager, keyed by did, and showMerchantDetail, onResume and the ding click all read it
 * from there. initView must run before initData and initEvent, because both use the views and the
 * popwindow that initView assigns; onBackPressed reports collect and ding changes back to the
 * caller through setResult.
 */
package com.mellalix.didi.client.personal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.didi.DiDiRequestInterface;
import com.mellalix.didi.client.imageBrowse.LocalImageBrose;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.view.APopupWindow;
import com.mellalix.didi.client.view.CircleImageView;
import com.mellalix.didi.client.view.DialogForTwoButtonView;
import com.mellalix.didi.client.view.HZSVGridView;
import com.mellalix.didi.client.view.PopupWindowSelectPhoto;
import com.mellalix.didi.client.view.TipsToast;
import com.mellalix.didi.client.xmpp.PersonalChat;
import com.mellalix.didi.client.xmpp.XmppIntentBean;
import com.mellalix.didi.client.xmpp.XmppPropetity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: PersonalMerchantDetail
 * @Description: 收藏的商户详情；从收藏的商户中点进来的就显示该商户，可以收藏商户；当然，
 *               也可以移除收藏的商户；
 */
public class PersonalMerchantDetail extends BaseActivity {

    public static final String COORDINATE_LIST = "coordinate_list";
    // 需求服务类别；
    public static final String DEMAND_SID = "sid";
    // 从地图跳转过来；
    public static final String IS_FROM_MAP = "isfrommap";
    // 从地图跳转过来时；展现的是否是被订他的商户；
    public static final String IS_DINGTA = "isDingTa";
    // 从地图跳转过来时；重新进行收藏操作后的收藏状态；
    public static final String IS_COLLECT = "isCollect";
    // 从地图跳转过来时，从该界面回传的收藏或移除收藏操作的商户id；
    public static final String COLLECTED_MID = "collectMid";
    // 在个人聊天中点击顶部商户头像；
    public static final String IS_FROM_PERSONALCHAT = "isfromchat";

    private static final String EDAUTH = "2";
    private static final String INGAUTH = "1";
    private static final String NOAUTH = "0";

    /**
     * Operation codes. merchantDetailOperation stores them in Message.arg1, so
     * MerchantDetailHandler can tell which request a response belongs to.
     */
    private static final int MERCHANT_DETAIL = 0;// 获取商户详情标志；
    private static final int MERCHANT_DING_TA = 1;// 订他标志；
    private static final int MERCHANT_COLLECT_OR_REMOVE = 2;// 收藏或移除标志；
    // 收藏操作标志；
    public static final String MERCHANT_COLLECT_STR = "0";
    // 移除操作标志；
    public static final String MERCHANT_REMOVE_STR = "1";

    private LinearLayout llPMDAuth;
    private ImageView ivPMDAuth;
    private TextView tvPMDAuthType;
    private TextView tvPMDCampanyName;

    private CircleImageView ivMDAvator;
    private TextView tvMDBusinessName;
    private TextView tvMDDistance;
    private TextView tvMDDidiNumber;
    private TextView tvMDAddress;
    private TextView tvMDBillGotNum;

    private LinearLayout llMDCalling;
    private LinearLayout llMDCollectOrRemove;
    private TextView tvMDCollectOrRemove;
    private LinearLayout llMDDingTa;
    private TextView tvMDDingTa;

    private RatingBar rbMDServiceQuality;
    private RatingBar rbMDIntegrityIndex;
    private RatingBar rbMDServiceAttitude;

    private TextView tvMDContentTab;
    private TextView tvMDCommentTab;
    private TextView tvMDPrivilegeTab;

    private ListView lvMDComments;
    private TextView tvMDContent;
    private RelativeLayout rlPMDShowMerchantsIntro;

    private RelativeLayout rlPMDMerchantImgs;
    private ImageButton ibPMDToRight;
    private HZSVGridView gvPMDMerchantImgs;
    private ImageView ivMDCollectIcon;
    private ImageView ivMDDingTaIcon;

    private LinearLayout llMDAuth;

    /**
     * Set to this in initView. The image loader, both adapters and the popup are built from it, so
     * it is null until initView has run.
     */
    private Context mContext;
    /**
     * Popup holding the chat, phone and cancel items. initView creates it, initEvent adds the
     * items, and the llMDCalling click shows it.
     */
    private PopupWindowSelectPhoto popwindow;

    // 普通用户id；
    private String userId;
    // 是否是从商户搜索界面中跳转过来的；
    private boolean isFromMerchantSearch;
    // 是否从地图上通过Marker进入该界面的；true，是；false，否；
    private boolean isFromMap;
    // 是否收藏；（默认为false）
    private boolean isCollect;
    // 是否定他；（默认为false）
    private boolean isDingTa;
    // 是否从个人聊天界面中的顶部商户头像进入该界面；
    private boolean isFromPersonalChat;
    /**
     * Read from the "isFromItemSelf" extra. When true, the ding row is hidden unless a did is
     * supplied, and collect or remove results update isRemoveMerchant.
     */
    private boolean isFromMerchantItem;
    // 移除标志；
    private boolean isRemoveMerchant = false;

    /**
     * Created in initData, so it is bound to the looper of the thread that runs initData. Request
     * callbacks post to it, which means the views are only touched on that thread.
     */
    private MerchantDetailHandler mMerchantDetailHandler;
    /**
     * Stays null until a cache hit or a successful detail response. The ding, image, chat and
     * navigation handlers dereference it without a null check.
     */
    private MerchantDetailBean mDetail = null;
    private PersonalMerchantDetailCommentsAdapter mMerchantsDetailCommentsAdapter;
    private ImagesAdapter mImagesAdapter;
    /**
     * The same list object as mDetail.getComment(). updateCommentsAdapter only calls
     * notifyDataSetChanged after the first call, so the adapter keeps whatever list it was first
     * given.
     */
    private List<MerchantDetailBean.MerchantDetailCommentBean> commentsList;
    private AsyncImageLoader loader;

    // 需求服务id；
    private String did = "";
    // 商户id；
    private String mid = null;
    // 需求服务类别；
    private String sid = null;

    /**
     * Holds the most recent PersonalRequestImpl. Each merchantDetailOperation call replaces it, so
     * onDestroy stops only the last request.
     */
    private PersonalRequestImpl request = null;
    // 取消订他请求；
    DiDiRequestInterface requestInterface = null;

    @Override
    public boolean debug() {
        return false;
    }

    /**
     * Runs after initView. It reads the extras, decides whether the ding row is visible, then
     * shows cached detail or fetches it.
     */
    @Override
    public void initData() {
        // The user id may be null. Every request below passes "" in place of a null id.
        userId = ClientApplication.getApplication().getLoginInfo().getUserid();
        Intent startIntent = getIntent();
        mid = startIntent.getStringExtra("merchant_id"); // 获取到mid；
        did = startIntent.getStringExtra("did");
        sid = startIntent.getStringExtra(DEMAND_SID);
        isFromMap = startIntent.getBooleanExtra(IS_FROM_MAP, false);
        isCollect = startIntent.getBooleanExtra(IS_COLLECT, false);
        isFromPersonalChat = startIntent.getBooleanExtra(IS_FROM_PERSONALCHAT,
                false);
        isFromMerchantItem = startIntent.getBooleanExtra(
                "isFromItemSelf", false);
        isFromMerchantSearch = startIntent.getBooleanExtra(
                "isFromSearch", false);
        
        // The ding row is shown when the screen was not opened from the merchant item, search or
        // chat, or whenever a did extra is present, except that sid "23" always hides it. For
        // example, opened from search with did "88" and sid "5", the row is visible; opened from
        // search with no did, it is hidden.
        if ((!isFromMerchantItem && !isFromMerchantSearch && !isFromPersonalChat)
                || did != null) {
            if ("23".equals(sid)) {
                llMDDingTa.setVisibility(View.GONE);
            } else {
                llMDDingTa.setVisibility(View.VISIBLE);
            }
        } else {
            // 从个人中心收藏商户界面进入，没有定他；
            llMDDingTa.setVisibility(View.GONE);
        }

        // onBackPressed finishes the activity, but the code below still runs. With mid null, the
        // cache lookup misses and the mid != null test keeps a request from being sent.
        if (mid == null) {
            showToast(getString(R.string.get_fail_retry),
                    TipsToast.DialogType.LOAD_FAILURE);
            onBackPressed();
        }

        // 设置image的指定大小；
        loader = AsyncImageLoader.getInstance(mContext);
        // Sets 100x100 on the shared loader instance; onDestroy undoes this with setImageParams(0,
        // 0).
        loader.setImageParams(100, 100);

        mMerchantDetailHandler = new MerchantDetailHandler();
        // Cache keyed by mid. MerchantDetailHandler fills it after a detail fetch and after every
        // collect toggle, so reopening the screen can skip the network.
        mDetail = ClientApplication.getApplication().getMerchantDetailBean(mid);
        if (mDetail != null) {
            showMerchantDetail();
        } else if (mid != null) {
            merchantDetailOperation(MERCHANT_DETAIL, null);
        }
        
        tvMDContentTab.setSelected(true);
    }

    /**
     * Copies every field of mDetail into the views. It is called after a cache hit in initData and
     * after a successful detail response, so it must tolerate being run again on the same views.
     */
    private void showMerchantDetail() {
        if (mDetail.getPhoto() != null && !mDetail.getPhoto().equals("")) {
            loader.addTask(mDetail.getPhoto(), ivMDAvator);
        }

        tvMDBusinessName.setText(mDetail.getBusinessname());
        // Several fields treat the literal string "null" the same as a missing or empty value.
        if (mDetail.getMid() != null && !mDetail.getMid().equals("")
                && !mDetail.getMid().equals("null")) {
            tvMDDidiNumber.setText(getString(R.string.merchant_didi_number)
                    + mDetail.getMid());
        } else {
            tvMDDidiNumber.setText(getString(R.string.merchant_didi_number));
        }

        if (mDetail.getAddress() != null && !mDetail.getAddress().equals("")
                && !mDetail.getAddress().equals("null")) {
            tvMDAddress.setText(mDetail.getAddress());
        } else {
            tvMDAddress.setText("");
        }
        // For example, ordernum "12" gives qiang_dan + "12" + dan; a missing value gives the same
        // text with "0".
        if (mDetail.getOrdernum() != null
                && !mDetail.getOrdernum().equals("")
                && !mDetail.getOrdernum().equals("null")) {
            tvMDBillGotNum.setText(getString(R.string.qiang_dan)
                    + mDetail.getOrdernum() + getString(R.string.dan));
        } else {
            tvMDBillGotNum.setText(getString(R.string.qiang_dan) + "0"
                    + getString(R.string.dan));

        }

        String intro = "";
        if (mDetail.getIntro() == null || mDetail.getIntro().equals("null")) {
            intro = "";
        } else {
            intro = mDetail.getIntro();
        }
        tvMDContent.setText(intro);

        // 判断是否被订他过；the button stays enabled, so a second tap cancels the ding.
        if (MsgCenterManager.getInstance().getMidDingByMsgCenterId(did)
                .equals(mDetail.getMid())) {
            tvMDDingTa.setText(getString(R.string.dingta_already));
            ivMDDingTaIcon.setImageResource(R.drawable.dingta_ico_cancel);
        } else {
            tvMDDingTa.setText(getString(R.string.dingta));
            ivMDDingTaIcon.setImageResource(R.drawable.dingta_ico);
        }

        // When opened from the map, the collected state comes from the IS_COLLECT extra rather
        // than the bean, and isDingTa is taken from the message center. onBackPressed returns both
        // values to the map.
        if (isFromMap) {
            if (mDetail.getMid().equals(MsgCenterManager.getInstance()
                    .getMidDingByMsgCenterId(did))) {
                isDingTa = true;
            } else {
                isDingTa = false;
            }
            mDetail.setCollected(isCollect);
        }

        // 判断是否收藏；
        if (mDetail.isCollected()) {
            tvMDCollectOrRemove.setText(getString(R.string.already_collected));
            ivMDCollectIcon.setImageResource(R.drawable.collect_yes);
        } else {
            tvMDCollectOrRemove.setText(getString(R.string.un_collect));
            ivMDCollectIcon.setImageResource(R.drawable.collect_no);
        }

        // The tab shows the number of comments; for example, 3 comments give comment text + "(3)".
        if (mDetail.getComment() != null) {
            tvMDCommentTab.setText(getString(R.string.comment) + "("
                    + String.valueOf(mDetail.getComment().size()) + ")");
        } else {
            tvMDCommentTab.setText(getString(R.string.comment) + "(0)");
        }
        // Ratings are parsed as float text, so "4.5" shows 4.5 stars. A value that is not a number
        // would throw NumberFormatException, so the bean must hold numeric text or null here.
        if (mDetail.getServicequality() != null) {
            rbMDServiceQuality.setRating(Float.parseFloat(mDetail
                    .getServicequality()));
        }
        if (mDetail.getIntegrityindex() != null) {
            rbMDIntegrityIndex.setRating(Float.parseFloat(mDetail
                    .getIntegrityindex()));
        }
        if (mDetail.getAttitude() != null) {
            rbMDServiceAttitude.setRating(Float.parseFloat(mDetail
                    .getAttitude()));
        }
        // The comments list is shared with the bean, so the adapter and mDetail see the same
        // entries.
        commentsList = mDetail.getComment();
        updateCommentsAdapter(commentsList);

        // The image strip is hidden when there are no images, which also means the image grid's
        // click handler cannot fire with an empty list.
        if (mDetail.getImageList() != null && mDetail.getImageList().size() > 0) {
            rlPMDMerchantImgs.setVisibility(View.VISIBLE);
            updateImagesAdapter(mDetail.getImageList());
        } else {
            rlPMDMerchantImgs.setVisibility(View.GONE);
        }

        if (mDetail.getCompany() != null && !mDetail.getCompany().equals("")) {
            tvPMDCampanyName.setText(mDetail.getCompany());
        }

        // isenterprise 1 selects the enterprise label and 2 the personal label. Any other value,
        // null or "null" leaves the text as it was.
        if (mDetail.getIsenterprise() != null
                && !mDetail.getIsenterprise().equals("null")
                && Integer.valueOf(mDetail.getIsenterprise()).intValue() == 1) {
            tvPMDAuthType.setText(getString(R.string.enterprise));
        } else if (mDetail.getIsenterprise() != null
                && !mDetail.getIsenterprise().equals("null")
                && Integer.valueOf(mDetail.getIsenterprise()).intValue() == 2) {
            tvPMDAuthType.setText(getString(R.string.personal));
        }

        // 认证状态（0：未认证，1：进行中，2：已认证）
        if (Integer.valueOf(mDetail.getAuth()).intValue() == 2) {
            ivPMDAuth.setImageResource(R.drawable.guanfan);
        } else {
            ivPMDAuth.setImageResource(R.drawable.no_certification_ico_android);
        }
    }

    /**
     * 商户详情界面业务；
     * @param type ：标志；
     * @param operationFlage ：收藏或移除标志；
     * */
    private void merchantDetailOperation(final int type,
            final String operationFlage) {
        // Each call builds a new PersonalRequestImpl. Its callback only forwards the response to
        // the handler with arg1 set to type, so all UI work happens in MerchantDetailHandler.
        request = new PersonalRequestImpl(new IInfoReceive() {

            @Override
            public void onMsgReceiver(ResponseObj receiveInfo) {
                // The handler is null only if a response arrives before initData has created it;
                // such a response is dropped.
                if (mMerchantDetailHandler != null) {
                    Message msg = mMerchantDetailHandler.obtainMessage();
                    msg.arg1 = type;
                    msg.obj = receiveInfo;
                    mMerchantDetailHandler.sendMessage(msg);
                }
            }
        });
        request.setActivity(this);
        if (type == MERCHANT_DETAIL) {
            request.setDialogTitle(getString(R.string.get_ing));
            request.merchantDetailGet(userId == null ? "" : userId, mid == null ? "" : mid);
        } else if (type == MERCHANT_DING_TA) {
            // The ding acts as a toggle. If this merchant is already the ding for did, the ding is
            // cancelled through cancelset, whose callback does not go through the handler;
            // otherwise dingMerchant is sent. In the cancel branch the new PersonalRequestImpl is
            // created but never sends anything.
            String currDingMid = MsgCenterManager.getInstance().getMidDingByMsgCenterId(did);
            if (currDingMid.equals(mid)) {
                cancelset(mid);
            }else{
                request.setDialogTitle(getString(R.string.submit_ing));
                request.dingMerchant(did, ClientApplication.getApplication().getLoginInfo().getUserid() == null ? "" : ClientApplication.getApplication().getLoginInfo().getUserid(), mid);
            }
        } else if (type == MERCHANT_COLLECT_OR_REMOVE) {
            // For this operation, operationFlage must be non-null: MERCHANT_REMOVE_STR ("1")
            // removes the merchant and anything else collects it. Only the dialog text differs,
            // because the flag itself goes to the server.
            if (operationFlage.equals(MERCHANT_REMOVE_STR)) {
                request.setDialogTitle(getString(R.string.remove_ing));
            } else {
                request.setDialogTitle(getString(R.string.collect_ing));
            }
            request.merchantAddAndRemove(userId == null ? "" : userId, mid == null ? "" : mid, operationFlage);
        }
    }
    
    /**
     * Cancels the ding of this merchant for the current did. The callback switches to the UI
     * thread with runOnUiThread for both outcomes. If the response has no "info", a failure
     * shows the general error text instead.
     */
    private void cancelset(String mid) {
        // The user id is passed through as read, with no "" substitution.
        String userid = ClientApplication.getApplication().getLoginInfo().getUserid();
        IInfoReceive receive = new IInfoReceive() {
            
            @Override
            public void onMsgReceiver(ResponseObj receiveInfo) {
                final String info;
                try {
                    // The JSON is parsed before the outcome is checked. A body that is not JSON
                    // throws JSONException, which is only logged, so neither the label nor a toast
                    // changes.
                    JSONObject cancelResultJon = new JSONObject(receiveInfo.getJsonStr());
                    info = cancelResultJon.optString("info", getString(R.string.exception));
                    if (receiveInfo.getMsgType() == ReceiveMsgType.OK) {
                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                // Writing "" marks no ding for this did, which is the value the
                                // ding click treats as "nothing chosen yet".
                                MsgCenterManager.getInstance().updateMsgCenterMidDingBymsgCenterId(did, "");
                                tvMDDingTa.setText(getString(R.string.dingta));
                                ivMDDingTaIcon.setImageResource(R.drawable.dingta_ico);
                                isDingTa = false;
                            }
                            
                        });
                        
                    }else{
                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                Toast.makeText(ClientApplication.getApplication(), ""+info, Toast.LENGTH_SHORT).show();
                            }
                            
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Kept in a field so onDestroy can stop it.
        requestInterface = new DiDiRequestInterface(receive);
        requestInterface.setActivity(PersonalMerchantDetail.this);
        requestInterface.setDialogTitle(getString(R.string.cancel_dingta_ing));
        requestInterface.cancelDemandBusinesser(did, userid,mid, true);
    }

    /**
     * Dispatches on arg1, the operation code set in merchantDetailOperation. msg.obj is always the
     * ResponseObj from the callback; the instanceof checks only guard the cast.
     */
    private class MerchantDetailHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
            case MERCHANT_DETAIL: {
                if (msg.obj instanceof IInfoReceive.ResponseObj) {
                    IInfoReceive.ResponseObj responseObj = (IInfoReceive.ResponseObj) msg.obj;
                    try {
                        JSONObject json = new JSONObject(
                                responseObj.getJsonStr());

                        // On success, the "data" object becomes the new mDetail, is shown, and is
                        // cached under mid. Every other outcome shows a toast and leaves the
                        // screen, because there is nothing to show.
                        if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) { // 成功
                            JSONObject obj = json.getJSONObject("data");

                            mDetail = MerchantDetailBean.getMerchantDetail(obj);
                            // 请求成功后，更新商户详情界面；
                            showMerchantDetail();

                            // 缓存起来
                            ClientApplication.getApplication()
                                    .putMerchantDetailBean(mid, mDetail);

                        } else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.FAILED) {
                            // getString("info") throws JSONException when "info" is missing. The
                            // catch below then shows the generic exception text and still leaves
                            // the screen.
                            showToast(json.getString("info"),
                                    TipsToast.DialogType.LOAD_FAILURE);
                            onBackPressed();
                        } else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.TIMEOUT) {
                            showToast(getString(R.string.time_get_out),
                                    TipsToast.DialogType.LOAD_FAILURE);
                            onBackPressed();
                        } else {
                            showToast(json.getString("info"),
                                    TipsToast.DialogType.LOAD_FAILURE);
                            onBackPressed();
                        }
                    } catch (JSONException e) {
                        showToast(getString(R.string.exception),
                                TipsToast.DialogType.LOAD_FAILURE);
                        onBackPressed();
                    }

                }
            }
                break;
            case MERCHANT_DING_TA: {
                if (msg.obj instanceof IInfoReceive.ResponseObj) {
                    IInfoReceive.ResponseObj responseObj = (IInfoReceive.ResponseObj) msg.obj;
                    try {
                        JSONObject json = new JSONObject(
                                responseObj.getJsonStr());

                        // Recording mid as the ding for did is what showMerchantDetail, onResume
                        // and the ding click read afterwards.
                        if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) { // 成功

                            MsgCenterManager.getInstance().updateMsgCenterMidDingBymsgCenterId(did, mid);

                            tvMDDingTa
                                    .setText(getString(R.string.dingta_already));
                            ivMDDingTaIcon
                                    .setImageResource(R.drawable.dingta_ico_cancel);

                            showToast(getString(R.string.dingta_succ),
                                    TipsToast.DialogType.LOAD_SUCCESS);

                            isDingTa = true;

                        } else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.FAILED) {
                            // Unlike a failed detail fetch, a failed ding only shows a toast and
                            // keeps the screen open.
                            showToast(json.getString("info"),
                                    TipsToast.DialogType.LOAD_FAILURE);
                        } else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.TIMEOUT) {
                            showToast(getString(R.string.time_get_out),
                                    TipsToast.DialogType.LOAD_FAILURE);
                        } else {
                            showToast(json.getString("info"),
                                    TipsToast.DialogType.LOAD_FAILURE);
                        }
                    } catch (JSONException e) {
                        showToast(getString(R.string.exception),
                                TipsToast.DialogType.LOAD_FAILURE);
                    }
                }
            }
                break;
            case MERCHANT_COLLECT_OR_REMOVE: {
                if (msg.obj instanceof IInfoReceive.ResponseObj) {
                    IInfoReceive.ResponseObj responseObj = (IInfoReceive.ResponseObj) msg.obj;
                    try {
                        JSONObject json = new JSONObject(
                                responseObj.getJsonStr());

                        // The new state is the flip of the local state, not something read from
                        // the response. Because the flag sent was chosen from that same local
                        // state, the two agree as long as no other toggle happened in between.
                        if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) { // 成功
                            if (mDetail.isCollected()) {
                                mDetail.setCollected(false);
                                tvMDCollectOrRemove
                                        .setText(getString(R.string.un_collect));
                                ivMDCollectIcon
                                        .setImageResource(R.drawable.collect_no);
                                // Only the final state counts: remove followed by collect leaves
                                // isRemoveMerchant false, so onBackPressed does not report a
                                // removal.
                                if (isFromMerchantItem) {
                                    isRemoveMerchant = true;
                                }
                            } else {
                                if (isFromMerchantItem) {
                                    isRemoveMerchant = false;
                                }
                                mDetail.setCollected(true);
                                tvMDCollectOrRemove
                                        .setText(getString(R.string.already_collected));
                                ivMDCollectIcon
                                        .setImageResource(R.drawable.collect_yes);
                            }

                            // 缓存；
                            ClientApplication.getApplication()
                                    .putMerchantDetailBean(mid, mDetail);

                        } else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.FAILED) {
                            showToast(json.getString("info"),
                                    TipsToast.DialogType.LOAD_FAILURE);
                        } else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.TIMEOUT) {
                            showToast(getString(R.string.time_get_out),
                                    TipsToast.DialogType.LOAD_FAILURE);
                        } else {
                            showToast(json.getString("info"),
                                    TipsToast.DialogType.LOAD_FAILURE);
                        }
                    } catch (JSONException e) {
                        showToast(getString(R.string.exception),
                                TipsToast.DialogType.LOAD_FAILURE);
                    }
                }
            }
                break;

            default:
                break;
            }
        }

    }

    /**
     * The first call creates the adapter around list. Later calls ignore the argument and only
     * notify, so the adapter keeps showing the list it was first given.
     */
    private void updateCommentsAdapter(
            List<MerchantDetailBean.MerchantDetailCommentBean> list) {
        if (mMerchantsDetailCommentsAdapter == null) {
            mMerchantsDetailCommentsAdapter = new PersonalMerchantDetailCommentsAdapter(
                    mContext, list);
            lvMDComments.setAdapter(mMerchantsDetailCommentsAdapter);
        } else {
            mMerchantsDetailCommentsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same pattern as updateCommentsAdapter: after the first call, only notifyDataSetChanged is
     * called on the existing adapter.
     */
    private void updateImagesAdapter(List<String> list) {
        if (mImagesAdapter == null) {
            mImagesAdapter = new ImagesAdapter(mContext, list);
            gvPMDMerchantImgs.setAdapter(mImagesAdapter);
        } else {
            mImagesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears all three tabs so exactly one is selected after each click handler sets its own.
     */
    private void unPressedTab() {
        tvMDContentTab.setSelected(false);
        tvMDCommentTab.setSelected(false);
        tvMDPrivilegeTab.setSelected(false);
    }

    /**
     * Wires the clicks and fills the popup. The items are added once here, so running initEvent
     * twice would duplicate them.
     */
    @Override
    public void initEvent() {
        tvMDContentTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                unPressedTab();
                tvMDContentTab.setSelected(true);

                lvMDComments.setVisibility(View.GONE);
                rlPMDShowMerchantsIntro.setVisibility(View.VISIBLE);

            }
        });
        tvMDCommentTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                unPressedTab();
                tvMDCommentTab.setSelected(true);

                rlPMDShowMerchantsIntro.setVisibility(View.GONE);
                lvMDComments.setVisibility(View.VISIBLE);

                // Notifies the adapter each time the comment tab opens, so it reflects the current
                // list.
                updateCommentsAdapter(commentsList);

            }
        });
        tvMDPrivilegeTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                unPressedTab();
                // The privilege tab shows the same intro panel as the content tab.
                tvMDPrivilegeTab.setSelected(true);

                lvMDComments.setVisibility(View.GONE);
                rlPMDShowMerchantsIntro.setVisibility(View.VISIBLE);

            }
        });
        llMDDingTa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // If current is "" (nothing chosen) or equals this merchant, the operation runs
                // straight away and either dings or cancels. If another merchant is chosen, for
                // example "77" while this one is "105", the confirmation dialog appears first.
                String currDingMid = MsgCenterManager.getInstance().getMidDingByMsgCenterId(did);
                if (!currDingMid.equals("") && !currDingMid.equals(mDetail.getMid())) {
                    showDingDialog(mDetail.getMid());
                }else{
                    merchantDetailOperation(MERCHANT_DING_TA, null);
                }
            }
        });

        llMDCollectOrRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The merchant counts as active only when its mid is positive integer text; for
                // example, "0" shows the logged-out toast. Integer.valueOf on non-numeric text
                // would throw, so this check relies on mid being numeric whenever it is not empty
                // and not "null".
                if (mDetail != null && mDetail.getMid() !=null && !mDetail.equals("null") && !mDetail.getMid().equals("") && !mDetail.getMid().equals("null") && Integer.valueOf(mDetail.getMid()).intValue() > 0) {
                    if (mDetail.isCollected()) {
                        merchantDetailOperation(MERCHANT_COLLECT_OR_REMOVE,
                                MERCHANT_REMOVE_STR);
                    } else {
                        merchantDetailOperation(MERCHANT_COLLECT_OR_REMOVE,
                                MERCHANT_COLLECT_STR);
                    }
                }else{
                    showToast(getString(R.string.merchant_already_logout),TipsToast.DialogType.LOAD_FAILURE);
                }
            }
        });

        // Scrolls the horizontal image grid one step right.
        ibPMDToRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gvPMDMerchantImgs.rightScroll();
            }
        });

        gvPMDMerchantImgs
                .setGvItemClickListener(new HZSVGridView.onGvItemClickListener() {

                    @Override
                    public void onGvItemClick(AdapterView<?> adapterView,
                            View view, int position, long id) {
                        // The browser receives the whole list plus the tapped index. The cast
                        // requires getImageList to return an ArrayList.
                        Intent startIntent = new Intent(mContext,
                                LocalImageBrose.class);
                        startIntent
                                .putStringArrayListExtra(
                                        "imagePath",
                                        (ArrayList<String>) mDetail.getImageList());
                        startIntent.putExtra("location", position);
                        startActivity(startIntent);
                    }
                });

        llMDCalling.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mDetail != null && mDetail.getMid() !=null && !mDetail.equals("null") && !mDetail.getMid().equals("") && !mDetail.getMid().equals("null") && Integer.valueOf(mDetail.getMid()).intValue() > 0) {
                    popwindow.show();
                }else{
                    showToast(getString(R.string.merchant_already_logout), TipsToast.DialogType.LOAD_FAILURE);
                }

            }
        });

        // The chat item is added only when the screen was not opened from a chat.
        if (!isFromPersonalChat) {
            popwindow.addItem(getString(R.string.im_goutong),
                    new APopupWindow.onClickItemListener() {

                        @Override
                        public void clickItem(View arg0) {
                            // This repeats the positive-mid check, because the popup item can be
                            // reached separately from the calling button's check.
                            if (Integer.valueOf(mDetail.getMid()).intValue() > 0) {
                                Intent intent = new Intent();
                                XmppIntentBean bean = new XmppIntentBean();
                                if (did != null && !did.equals("")) {

                                    bean.setDemandId(did);

                                } else {

                                    bean.setDemandId("");
                                }
                                String serviceDemain = XmppPropetity
                                        .getXmppServiceName(mContext);

                                // The chat JID is mid + "_2" + "_dd" + "@" + the XMPP service
                                // name; for example, mid "105" gives "105_2_dd@" followed by that
                                // name.
                                bean.setUserJid(mDetail.getMid() + "_2"
                                        + "_dd" + "@" + serviceDemain);

                                bean.setUserName(mDetail.getBusinessname());
                                bean.setUserLogo(mDetail.getPhoto() == null ? ""
                                        : mDetail.getPhoto());
                                intent.putExtra("bean", bean);

                                // sid is forwarded so the chat keeps the service category; "" is
                                // sent when it is missing.
                                intent.putExtra("sid",
                                        sid == null ? "" : sid);
                                intent.setClass(mContext, PersonalChat.class);
                                startActivity(intent);
                            }else{
                                showToast(getString(R.string.merchant_already_logout),TipsToast.DialogType.LOAD_FAILURE);
                            }
                        }
                    });
        }

        popwindow.addItem(getString(R.string.phone_goutong),
                new APopupWindow.onClickItemListener() {

                    @Override
                    public void clickItem(View arg0) {
                        // A null, empty or "null" mobile shows a toast. Otherwise ACTION_DIAL
                        // opens the dialer with the number filled in, without placing the call.
                        if (mDetail.getMobile() == null
                                || mDetail.getMobile().equals("")
                                || mDetail.getMobile().equals("null")) {
                            showToast(getString(R.string.none_merchant_phone),
                                    TipsToast.DialogType.LOAD_FAILURE);
                        } else {
                            Intent intent = new Intent();

                            intent.setAction(Intent.ACTION_DIAL);

                            intent.setData(Uri.parse("tel:"
                                    + mDetail.getMobile()));

                            startActivity(intent);
                        }

                    }
                });
        // The cancel item has an empty handler.
        popwindow.addCancelItem(getString(R.string.cancel),
                new APopupWindow.onClickItemListener() {

                    @Override
                    public void clickItem(View arg0) {
                    }
                });
    }

    @Override
    public void initView() {
        // mContext must be set before the popup below and before initData, because both use it.
        mContext = this;

        setContentView(R.layout.personal_merchants_detail);
        
        // The title bar gets a back action and a "navigation" text action.
        CommonTitleBar.addRightTextToTitleBar(this, 0, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PersonalMerchantDetail.this.onBackPressed();
            }
        }, getString(R.string.merchant_detail), getString(R.string.navigation), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Navigation needs both the user's position (a location fix) and the merchant's
                // registered coordinates. The merchant's must be non-null, non-empty and not "null".
                if (null != ClientApplication.getApplication().getLoginInfo() 
                        && null != ClientApplication.getLocationBean()
                        && null != ClientApplication.getApplication().getLoginInfo().getLatitude()
                        && null != ClientApplication.getApplication().getLoginInfo().getLongitude()
                        && null != mDetail.getReglatitude()
                        && null != mDetail.getReglongitude()
                        && !mDetail.getReglatitude().equals("")
                        && !mDetail.getReglongitude().equals("")
                        && !mDetail.getReglatitude().equals("null")
                        && !mDetail.getReglongitude().equals("null")
                        ) {
                    
                    // 构建导航起终点参数对象
                    int lat = (int) (ClientApplication.getLocationBean().getLatitude() * 1E6);
                    // Coordinates are converted to integer microdegrees for GeoPoint; for example,
                    // 39.915 * 1E6 = 39915000, and the int cast truncates any fraction. The start
                    // point is the current location fix and the end point is the merchant's
                    // registered position.
                    int lon = (int) (ClientApplication.getLocationBean().getLongitude() * 1E6);
                    GeoPoint pt1 = new GeoPoint(lat, lon);
                    lat = (int) (Double.parseDouble(mDetail.getReglatitude()) * 1E6) ;
                    lon = (int) (Double.parseDouble(mDetail.getReglongitude()) * 1E6) ;
                    GeoPoint pt2 = new GeoPoint(lat, lon);
                    
                    NaviPara para = new NaviPara();
                    para.startPoint = pt1;
                    para.endPoint = pt2;
                    
                    try {
                        // ActivityNotFoundException is only logged, so the user sees nothing when
                        // navigation cannot open.
                        BaiduMapNavigation.openWebBaiduMapNavi(para, PersonalMerchantDetail.this);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }else{
                    showToast(getString(R.string.none_lon_lat), TipsToast.DialogType.LOAD_FAILURE);
                }
            }

        });
        
        // Anchored to the layout's root view rlMDMain. It must exist before initEvent adds items
        // and before llMDCalling can show it.
        popwindow = new PopupWindowSelectPhoto(mContext, 0,
                findViewById(R.id.rlMDMain));

        ivPMDAuth = (ImageView) findViewById(R.id.ivPMDAuth);

        ivMDAvator = (CircleImageView) findViewById(R.id.ivMDAvator);
        tvMDBusinessName = (TextView) findViewById(R.id.tvMDBusinessName);
        tvMDDistance = (TextView) findViewById(R.id.tvMDDistance);
        tvMDDidiNumber = (TextView) findViewById(R.id.tvMDDidiNumber);
        tvMDAddress = (TextView) findViewById(R.id.tvMDAddress);
        tvMDBillGotNum = (TextView) findViewById(R.id.tvMDBillGotNum);
        llMDCalling = (LinearLayout) findViewById(R.id.llMDCalling);
        llMDCollectOrRemove = (LinearLayout) findViewById(R.id.llMDCollectOrRemove);
        tvMDCollectOrRemove = (TextView) findViewById(R.id.tvMDCollectOrRemove);
        llMDDingTa = (LinearLayout) findViewById(R.id.llMDDingTa);
        tvMDDingTa = (TextView) findViewById(R.id.tvMDDingTa);
        rbMDServiceQuality = (RatingBar) findViewById(R.id.rbMDServiceQuality);
        rbMDIntegrityIndex = (RatingBar) findViewById(R.id.rbMDIntegrityIndex);
        rbMDServiceAttitude = (RatingBar) findViewById(R.id.rbMDServiceAttitude);
        tvMDContentTab = (TextView) findViewById(R.id.tvMDContentTab);
        tvMDCommentTab = (TextView) findViewById(R.id.tvMDCommentTab);
        tvMDPrivilegeTab = (TextView) findViewById(R.id.tvMDPrivilegeTab);
        lvMDComments = (ListView) findViewById(R.id.lvMDComments);
        tvMDContent = (TextView) findViewById(R.id.tvMDContent);
        rlPMDShowMerchantsIntro = (RelativeLayout) findViewById(R.id.rlPMDShowMerchantsIntro);
        rlPMDMerchantImgs = (RelativeLayout) findViewById(R.id.rlPMDMerchantImgs);
        ibPMDToRight = (ImageButton) findViewById(R.id.ibPMDToRight);
        gvPMDMerchantImgs = (HZSVGridView) findViewById(R.id.gvPMDMerchantImgs);
        ivMDCollectIcon = (ImageView) findViewById(R.id.ivMDCollectIcon);
        ivMDDingTaIcon = (ImageView) findViewById(R.id.ivMDDingTaIcon);

        llPMDAuth = (LinearLayout) findViewById(R.id.llPMDAuth);
        tvPMDAuthType = (TextView) findViewById(R.id.tvPMDAuthType);
        tvPMDCampanyName = (TextView) findViewById(R.id.tvPMDCampanyName);

    }

    private void showToast(String content, TipsToast.DialogType type) {
        showTipToast(content, 0, type);
    }

    @Override
    protected void onDestroy() {
        // Stops the last PersonalRequestImpl and the cancel request. stop can throw
        // InterruptedException, which is only logged; the fields are then cleared.
        if (request != null) {
            try {
                request.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            request = null;
        }
        if (requestInterface != null) {
            try {
                requestInterface.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            requestInterface = null;
        }
        // Undoes the 100x100 image size that initData set on the shared loader instance.
        loader.setImageParams(0, 0);
        mMerchantsDetailCommentsAdapter = null;
        commentsList = null;
        if (gvPMDMerchantImgs != null) {
            gvPMDMerchantImgs = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The ding label is re-read on every resume, because MsgCenterManager's state can change
        // while this activity is in the background. Before mDetail is loaded, nothing is updated
        // here.
        if (mDetail != null && MsgCenterManager.getInstance().getMidDingByMsgCenterId(did)
                .equals(mDetail.getMid())) {
            tvMDDingTa.setText(getString(R.string.dingta_already));
            ivMDDingTaIcon.setImageResource(R.drawable.dingta_ico_cancel);
        }else if(mDetail != null){
            tvMDDingTa.setText(getString(R.string.dingta));
            ivMDDingTaIcon.setImageResource(R.drawable.dingta_ico);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // A plain RESULT_OK tells the caller to refresh: either a merchant opened from an item was
        // removed, or a merchant opened from search ended up collected.
        if (isRemoveMerchant 
                ||
                (isFromMerchantSearch 
                && mDetail != null 
                && mDetail.isCollected())) {
            setResult(RESULT_OK);
        }

        // When opened from the map, this result replaces any earlier one and carries the ding
        // state, the collected state and the merchant id. For example, un-collecting merchant
        // "105" returns isCollect false with collectMid "105".
        if (isFromMap && mDetail != null) {
            isCollect = mDetail.isCollected();
            Intent startIntent = new Intent();
            startIntent.putExtra(IS_DINGTA, isDingTa);
            startIntent.putExtra(IS_COLLECT, isCollect);
            startIntent.putExtra(COLLECTED_MID, mDetail.getMid());
            setResult(RESULT_OK, startIntent);
        }
        // finish is called on every path, including the early exit from initData when mid is null.
        finish();
    }
    
    /**
     * Asks before replacing another merchant's ding. Confirming runs the ding operation, which
     * sends dingMerchant because the current ding is another merchant; Cancel does nothing.
     */
    private void showDingDialog(final String mid) {
        new DialogForTwoButtonView(this, "提示", "你已选择商户进行服务，是否重新选择？", "取消", new APopupWindow.onClickItemListener() {
            
            @Override
            public void clickItem(View v) {
                
            }
        }, "确定", new APopupWindow.onClickItemListener() {
            
            @Override
            public void clickItem(View v) {
                merchantDetailOperation(MERCHANT_DING_TA, null);
            }
        });
        
    }

    /**
     * An inner (non-static) adapter so it can use the outer activity's image loader for each cell.
     */
    class ImagesAdapter extends BaseAdapter {
        Context mContext;
        List<String> iamgesList;
        LayoutInflater mInflater;

        public ImagesAdapter(Context context, List<String> list) {
            this.mContext = context;
            this.iamgesList = list;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return iamgesList != null ? iamgesList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return iamgesList != null ? iamgesList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            ImageView mImg;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // A new cell is inflated only when there is no view to recycle; a recycled view
            // carries its ViewHolder in its tag.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.found_main_gv_item,
                        null);
                mHolder.mImg = (ImageView) convertView
                        .findViewById(R.id.found_main_img);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // A null or empty URL skips the load for that cell.
            if (iamgesList.get(position) != null
                    && !iamgesList.get(position).equals("")) {
                loader.addTask(iamgesList.get(position), mHolder.mImg);
            }
            // The tag is set on every call, so newly inflated views also carry their holder for
            // later reuse.
            convertView.setTag(mHolder);
            return convertView;
        }

    }

}
