/*
 * Shows the logged-in user's message center: a swipeable list whose rows come from the local
 * database, with side buttons to open a map of merchants, open a detail screen, or delete. Work is
 * driven through one Handler, MsgHandler, which switches on msg.arg1 rather than msg.what, so
 * every caller posts a Message with arg1 set to one of the private codes and, where an item is
 * involved, arg2 set to its numeric id. Network calls go through msgGet, whose callback posts the
 * response back to that handler, and results are written to MsgCenterManager before
 * updateMessageCenter re-reads the database and rebinds the adapter. The activity also registers
 * with MsgCenterManager, so external message changes schedule the same refresh.
 */
package com.mellalix.didi.client.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.database.LHEDBOperationMethod;
import com.mellalix.didi.client.didi.DidiRule;
import com.mellalix.didi.client.didi.MerchantsWaitingbai;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.login.Login;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.view.CircleImageView;
import com.mellalix.didi.client.view.NormalToast;
import com.mellalix.didi.client.view.SwipeListView;
import com.mellalix.didi.client.view.TipsToast;
import com.mellalix.didi.client.xmpp.PersonalChat;
import com.mellalix.didi.client.xmpp.XmppIntentBean;
import com.mellalix.didi.client.xmpp.XmppPropetity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenter extends BaseActivity implements MsgCenterManager.OnMessageChangedListener {
    /**
     * Intent extra key under which a type 1 row's bean is passed to MsgMerchants.
     */
    public static final String MSG_CENTER_ITEMS = "msg_center_item";
    public static final String MSG_CENTER_ID = "msg_center_id";

    private LinearLayout llMsgCenTop;
    private TextView tvMCLogin;
    private SwipeListView lvMessageCenter;
    private MsgCenterAdapter mMsgCenterAdapter;
    private AsyncImageLoader loader;
    /**
     * Static, so it outlives this instance; it is replaced on every refresh and set to null in
     * onDestroy.
     */
    public static List<MsgCenterBean> msgCenterList;

    private ImageView ivMsgCenLoading;

    private Context mContext;
    private MsgHandler mMsgHandler = null;

    /**
     * True when the current login's data has already been fetched; onResume recomputes it by
     * comparing the last user id with the current one.
     */
    private boolean isGotData = false;

    /**
     * Width of one right-side action button, one third of threeWidth; type 2 rows, which show only
     * delete, use it for their right panel.
     */
    private int oneWidth = 0;

    /**
     * Full width of the right-side action panel as reported by the swipe list; type 1 rows use it
     * for map, detail and delete together.
     */
    private int threeWidth = 0;

    /**
     * Delay in milliseconds; used before deleting a row locally, before deleting after an
     * end-demand response, and before starting the initial fetch.
     */
    public static final int DELAY_FOR_DELETE = 500;

    /**
     * Codes carried in Message.arg1, not Message.what, for MsgHandler's switch.
     */
    private static final int START_ANIMETION = 8;
    private static final int GET_REQUESTMENT_LIST = 9;
    private static final int END_REQUESTMENT = 10;
    private static final int ITEM_DELETE = 11;
    private static final int REFRESH_MSGCENTER = 12;

    /**
     * Latest request object, kept so onDestroy can stop it; each msgGet call replaces it.
     */
    private MsgRequestImpl request = null;

    @Override
    public void initData() {
        // The handler is created here, so every mMsgHandler null check before this point skips its
        // post.
        mMsgHandler = new MsgHandler();
        loader = AsyncImageLoader.getInstance(mContext);
        MsgCenterManager.getInstance().addOnMessageChangedListener(this);
        // Reads lvMessageCenter, so initView must already have run or this dereferences null.
        threeWidth = lvMessageCenter.getRightViewWidth();
        // For example a right panel 300 px wide gives 100 px per button.
        oneWidth = threeWidth / 3;
    }

    @Override
    protected void onPause() {
        // Dropping the adapter forces the next updateMessageCenter to build a new one and call
        // setAdapter again, instead of notifying the old one.
        mMsgCenterAdapter = null;

        if (mMsgHandler != null) {
            Message msg = mMsgHandler.obtainMessage();
            msg.arg1 = REFRESH_MSGCENTER;
            mMsgHandler.sendMessageDelayed(msg, 150);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Sets a static flag on SwipeListView on every resume; its effect lies in SwipeListView.
        SwipeListView.mIsStopIsCanShow = true;
        print("hx", "msgcenter onResume");

        if (ClientApplication.getApplication().getLoginInfo() != null) {
            tvMCLogin.setVisibility(View.GONE);
            lvMessageCenter.setVisibility(View.VISIBLE);

            // A fetch is skipped only when the last user id is non-null and equals the current
            // user id; for example last "A" and current "B", or no last id at all, leads to a
            // fetch.
            if (ClientApplication.getApplication().getLastUserid() != null && ClientApplication.getApplication().getLastUserid()
                    .equals(ClientApplication.getApplication().getLoginInfo().getUserid())) {
                isGotData = true;
            } else {
                isGotData = false;
            }

            // A new user first sees the loading bar and a network fetch after 500 ms; a returning
            // user only gets the list reloaded from the database after 150 ms.
            if (isGotData == false) {
                if (mMsgHandler != null) {
                    Message msg = mMsgHandler.obtainMessage();
                    msg.arg1 = START_ANIMETION;
                    mMsgHandler.sendMessageDelayed(msg, DELAY_FOR_DELETE);
                }
            } else {
                if (mMsgHandler != null) {
                    Message msg = mMsgHandler.obtainMessage();
                    msg.arg1 = REFRESH_MSGCENTER;
                    mMsgHandler.sendMessageDelayed(msg, 150);
                }
            }
        } else {
            // Not logged in: the list is hidden and the login prompt shown instead.
            lvMessageCenter.setVisibility(View.GONE);
            tvMCLogin.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * 操作请求回调
     *
     * @param type
     */
    private void msgGet(final int type, final int itemType, final String demandid, final String dbId_or_demandId) {
        // The callback does no UI work itself; it only packs the response into a Message so the
        // handler processes it.
        request = new MsgRequestImpl(new IInfoReceive() {
            @Override
            public void onMsgReceiver(IInfoReceive.ResponseObj receiveInfo) {
                if (mMsgHandler != null) {
                    Message msg = mMsgHandler.obtainMessage();
                    msg.arg1 = type;
                    msg.obj = receiveInfo;

                    // Only item type 1 (ending a demand) carries an id: dbId_or_demandId is parsed
                    // with Integer.valueOf, so it must be a decimal integer string, and the
                    // message is delayed by 500 ms. The list fetch passes -46 and is delivered at
                    // once.
                    if (itemType == 1) {
                        msg.arg2 = Integer.valueOf(dbId_or_demandId);
                        mMsgHandler.sendMessageDelayed(msg, DELAY_FOR_DELETE);
                    } else {
                        mMsgHandler.sendMessage(msg);
                    }
                }
            }
        });

        if (type == GET_REQUESTMENT_LIST) {
            // A null user id is sent as an empty string; getLoginInfo itself must be non-null
            // here.
            request.requestmentsGet(ClientApplication.getApplication().getLoginInfo().getUserid() == null ? ""
                    : ClientApplication.getApplication().getLoginInfo().getUserid());
        } else if (type == END_REQUESTMENT) {
            // Ending a demand is tied to this activity and shows a progress dialog titled with the
            // end_ing string, which the list fetch does not do.
            request.setActivity(this);
            request.setDialogTitle(getString(R.string.end_ing));
            request.endRequestment(
                    ClientApplication.getApplication().getLoginInfo().getUserid() == null ? ""
                            : ClientApplication.getApplication().getLoginInfo().getUserid(), demandid);
        }
    }

    /**
     * 更新界面
     */
    private void updateMessageCenter() {
        // Nothing is refreshed while logged out, so the list keeps whatever rows it had.
        if (ClientApplication.getApplication().getLoginInfo() != null) {
            msgCenterList = LHEDBOperationMethod.getInstance().getAllMsgCenter();
            // When onPause has nulled the adapter, a new one is built and attached; otherwise the
            // existing one gets the new list and notifies.
            if (mMsgCenterAdapter == null) {
                mMsgCenterAdapter = new MsgCenterAdapter(msgCenterList);
                if (lvMessageCenter != null) {
                    lvMessageCenter.setAdapter(mMsgCenterAdapter);
                }
            } else {
                mMsgCenterAdapter.setNewAdapter(msgCenterList);
            }
        }
    }

    @Override
    public void initEvent() {
        tvMCLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // login
                startActivity(new Intent(mContext, Login.class));
            }
        });

        lvMessageCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Re-queries the database and indexes it by the clicked position, so it relies on
                // the query returning rows in the same order as the adapter's list.
                switch (LHEDBOperationMethod.getInstance().getAllMsgCenter().get(position).getType()) {
                    // Type -23 rows open MsgSystems, type 1 rows open MsgMerchants with the row
                    // bean, type 2 rows open a chat; other types do nothing.
                    case -23:
                        intent.setClass(mContext, MsgSystems.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent.setClass(mContext, MsgMerchants.class);
                        intent.putExtra(MSG_CENTER_ITEMS,
                                (Serializable) LHEDBOperationMethod.getInstance().getAllMsgCenter()
                                        .get(position));
                        startActivity(intent);
                        break;
                    case 2:
                        MsgCenterBean m = LHEDBOperationMethod.getInstance().getAllMsgCenter()
                                .get(position);
                        XmppIntentBean bean = new XmppIntentBean();
                        String msgcenterId = m.getMsgCenterId();
                        String userid = ClientApplication.getApplication().getLoginInfo().getUserid();
                        // When the row id equals the user's own id, the chat is opened with an
                        // empty demand id.
                        if (msgcenterId.equals(userid)) {
                            msgcenterId = "";
                        }
                        bean.setDemandId(msgcenterId);
                        String serviceDemain = XmppPropetity.getXmppServiceName(mContext);
                        // The chat JID is built from the row's mid, the suffix "_2_dd" and the
                        // XMPP service name; for example mid 37 and service S give 37_2_dd@S.
                        bean.setUserJid(
                                m.getMid() + "_2_dd" + "@" +
                                serviceDemain
                        );
                        bean.setUserName(m.getTitle());
                        bean.setUserLogo(m.getPhoto() == null ? "" : m.getPhoto());
                        intent.putExtra("bean", bean);
                        // Chat is always opened with isOrder true from this screen.
                        intent.putExtra("isOrder", true);
                        intent.setClass(mContext, PersonalChat.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void initView() {
        // Sets mContext before anything else uses it; initData and the adapter rely on it.
        mContext = MsgCenter.this;
        print("hx", "msgcenter onCreate");
        setContentView(R.layout.msg_center);
        tvMCLogin = (TextView) findViewById(R.id.tvMCLogin);
        lvMessageCenter = (SwipeListView) findViewById(R.id.lvMessageCenter);
        llMsgCenTop = (LinearLayout) findViewById(R.id.llMsgCenTop);
        ivMsgCenLoading = (ImageView) findViewById(R.id.ivMsgCenLoading);
    }

    /**
     * 弹出提示信息
     *
     * @param content
     */
    private void showToast(String content, TipsToast.DialogType type) {
        showTipToast(content, 0, type);
    }

    @Override
    protected void onDestroy() {
        if (mMsgHandler != null) {
            // Passing null removes every pending message and runnable, so no delayed refresh or
            // delete runs after the handler is dropped.
            mMsgHandler.removeCallbacksAndMessages(null);
            mMsgHandler = null;
        }
        if (request != null) {
            try {
                // Stopping may throw InterruptedException, which is only logged; the reference is
                // cleared either way.
                request.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            request = null;
        }
        // Unregistering is needed because initData registered this activity with a singleton
        // manager.
        MsgCenterManager.getInstance().removeOnMessageChangedListener(this);
        msgCenterList = null;
        if (lvMessageCenter != null) {
            lvMessageCenter = null;
        }
        mMsgCenterAdapter = null;
        super.onDestroy();
    }

    private class MsgHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Switches on arg1, the field every sender in this class sets; messages without one of
            // these codes are ignored.
            switch (msg.arg1) {
                case ITEM_DELETE:
                    // arg2 holds the row's database id; type 2 is passed to the manager, and the
                    // list is rebuilt only when the delete reports success.
                    boolean result = MsgCenterManager.getInstance()
                    .deleteMsgCenterById(String.valueOf(msg.arg2), 2, false);
                    if (result) {
                        updateMessageCenter();
                    }
                    break;
                case START_ANIMETION:
                    // 更新旋转动画
                    llMsgCenTop.setVisibility(View.VISIBLE);
                    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                            mContext,
                            R.anim.dialog_loading_animation
                    );
                    ivMsgCenLoading.startAnimation(hyperspaceJumpAnimation);
                    msgGet(GET_REQUESTMENT_LIST, -46, null, null);
                    break;
                case GET_REQUESTMENT_LIST:
                    // The loading bar is hidden for any response, success or not.
                    llMsgCenTop.setVisibility(View.GONE);

                    if (msg.obj instanceof IInfoReceive.ResponseObj) {
                        IInfoReceive.ResponseObj responseObj = (IInfoReceive.ResponseObj) msg.obj;
                        try {
                            JSONObject json = new JSONObject(responseObj.getJsonStr());
                            // On OK every element of data is turned into a RequestmentBeanMsg and
                            // the whole batch is handed to the manager in one call; an empty array
                            // shows a no-data toast instead.
                            if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
                                isGotData = true;
                                JSONArray array = json.getJSONArray("data");
                                if (array.length() != 0) {
                                    List<Msg> msgRequestmentList = null;
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject temp = (JSONObject) array.get(i);
                                        RequestmentBeanMsg r = new RequestmentBeanMsg();
                                        r = RequestmentBeanMsg.getRequestment(temp);

                                        // The list is created lazily inside the loop, but since
                                        // the array is non-empty here it is always non-null by the
                                        // addMsgCenterList call.
                                        if (msgRequestmentList == null) {
                                            msgRequestmentList = new ArrayList<Msg>();
                                        }
                                        msgRequestmentList.add(r);
                                    }
                                    MsgCenterManager.getInstance().addMsgCenterList(msgRequestmentList);
                                } else {
                                    MsgCenter.this
                                            .showToast(getString(R.string.no_data),
                                                    TipsToast.DialogType.LOAD_FAILURE);
                                }
                                // Recording the user id marks this login as fetched, so the next
                                // onResume only reloads from the database; this happens for an
                                // empty array too.
                                ClientApplication.getApplication().setLastUserid(
                                        ClientApplication.getApplication().getLoginInfo()
                                                .getUserid());
                            } else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.FAILED) {
                                showToast(json.getString("info"), TipsToast.DialogType.LOAD_FAILURE);
                            } else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.TIMEOUT) {
                                showToast(getString(R.string.time_out), TipsToast.DialogType.LOAD_FAILURE);
                            } else {
                                showToast(json.getString("info"), TipsToast.DialogType.LOAD_FAILURE);
                            }
                        } catch (JSONException e) {
                            MsgCenter.this.showToast(getString(R.string.exception),
                                    TipsToast.DialogType.LOAD_FAILURE);
                        }
                        // Runs whatever the response outcome, so rows already in the database are
                        // still shown after a failure.
                        updateMessageCenter();
                    }
                    break;
                case END_REQUESTMENT:
                    if (msg.obj instanceof IInfoReceive.ResponseObj) {
                        IInfoReceive.ResponseObj responseObj = (IInfoReceive.ResponseObj) msg.obj;
                        try {
                            JSONObject json = new JSONObject(responseObj.getJsonStr());
                            // Both OK and FAILED remove the local type 1 row whose id came in arg2
                            // and refresh the list; a timeout or other result keeps the row.
                            if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
                                showToast(json.getString("info"), TipsToast.DialogType.LOAD_SUCCESS);
                                MsgCenterManager.getInstance().deleteMsgCenterById(String.valueOf(msg.arg2), 1, false);
                                updateMessageCenter();
                            } else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.FAILED) {
                                showToast(json.getString("info"), TipsToast.DialogType.LOAD_FAILURE);
                                MsgCenterManager.getInstance().deleteMsgCenterById(String.valueOf(msg.arg2), 1, false);
                                updateMessageCenter();
                            } else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.TIMEOUT) {
                                showToast(getString(R.string.time_out), TipsToast.DialogType.LOAD_FAILURE);
                            } else {
                                showToast(json.getString("info"), TipsToast.DialogType.LOAD_FAILURE);
                            }
                        } catch (JSONException e) {
                            MsgCenter.this.showToast(getString(R.string.exception),
                                    TipsToast.DialogType.LOAD_FAILURE);
                        }
                    }
                    break;
                case REFRESH_MSGCENTER:
                    // Used by onPause, onResume and onMessageChanged; it only re-reads the
                    // database.
                    updateMessageCenter();
                    break;
            }
        }
    }

    @Override
    public boolean debug() {
        return true;
    }

    /**
     * True for one second after a first Back press; a second Back within that window closes the
     * activity.
     */
    private boolean flags = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: Back at time 0 sets flags and shows the toast; Back again at 0.6 s
            // finishes; Back at 1.2 s instead starts the window over.
            if (flags == true) {
                NormalToast.dismiss();
                finish();
            } else {
                flags = true;
                NormalToast.showToast(this, "再按一次退出程序!", 0);
                // Posted to a new Handler on the main looper, not mMsgHandler, so onDestroy's
                // clearing does not cancel this reset.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flags = false;
                    }
                }, 1000);
            }
        } else {
            // Only Back is handled here; every other key goes to the superclass and its result is
            // returned.
            isBack = super.onKeyDown(keyCode, event);
        }

        return isBack;
    }

    @Override
    public void onMessageChanged(Msg message, MessageEvent event) {
        // Only receive, update and remove events trigger a refresh; each event posts its own
        // delayed refresh, so a burst of events reloads the database once per event.
        if (event == MessageEvent.RECEIVE_MSG ||
            event == MessageEvent.UPDATE_MSG ||
            event == MessageEvent.REMOVE_MSG) {
            if (mMsgHandler != null) {
                Message msg = mMsgHandler.obtainMessage();
                msg.arg1 = REFRESH_MSGCENTER;
                mMsgHandler.sendMessageDelayed(msg, 300);
            }
        }
    }

    /**
     * Binds MsgCenterBean rows to swipe items whose left part shows the message and whose right
     * part holds the action buttons.
     */
    private class MsgCenterAdapter extends BaseAdapter {
        private List<MsgCenterBean> list;

        public MsgCenterAdapter(List<MsgCenterBean> lsit) {
            this.list = lsit;
        }

        /**
         * Replaces the backing list and notifies the list view; the list is not copied.
         */
        public void setNewAdapter(List<MsgCenterBean> lsit) {
            this.list = lsit;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are recycled through the ViewHolder tag, so every visibility, layout and
            // listener below is reset on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.msg_center_lv_item, parent, false);
                holder = new ViewHolder();

                holder.llMCILeft = (LinearLayout) convertView.findViewById(R.id.llMCILeft);
                holder.llMCIRight = (LinearLayout) convertView.findViewById(R.id.llMCIRight);
                holder.ivMCIMsgImg = (CircleImageView) convertView.findViewById(R.id.ivMCIMsgImg);
                holder.tvMCIMsgCount = (TextView) convertView.findViewById(R.id.tvMCIMsgCount);
                holder.tvMCIDate = (TextView) convertView.findViewById(R.id.tvMCIDate);
                holder.tvMCITitle = (TextView) convertView.findViewById(R.id.tvMCITitle);
                holder.tvMCILastContent = (TextView) convertView.findViewById(R.id.tvMCILastContent);
                holder.map = (ImageView) convertView.findViewById(R.id.map);
                holder.detail = (ImageView) convertView.findViewById(R.id.detail);
                holder.delete = (TextView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            holder.llMCILeft.setLayoutParams(lp1);

            // Default right panel width is threeWidth; type 2 rows then override it with oneWidth.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(threeWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            holder.llMCIRight.setLayoutParams(lp2);

            // Type -23 has no actions, type 1 shows map, detail and delete, type 2 shows only
            // delete in a one-button-wide panel. Other types keep whatever state the recycled view
            // had.
            if (list.get(position).getType() == -23) {
                holder.llMCIRight.setVisibility(View.GONE);
            } else if (list.get(position).getType() == 1) {
                holder.llMCIRight.setVisibility(View.VISIBLE);
                holder.map.setVisibility(View.VISIBLE);
                holder.detail.setVisibility(View.VISIBLE);
            } else if (list.get(position).getType() == 2) {
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(oneWidth,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                holder.llMCIRight.setLayoutParams(lp3);
                holder.llMCIRight.setVisibility(View.VISIBLE);
                holder.map.setVisibility(View.GONE);
                holder.detail.setVisibility(View.GONE);
            }

            final MsgCenterBean mMsgCenterBean = list.get(position);

            // 设置账户头像
            if (mMsgCenterBean.getType() == -23) {
                holder.ivMCIMsgImg.setImageResource(R.drawable.xuqiu_head_ico);
            } else if (mMsgCenterBean.getType() == 1) {
                // The icon is found by name: request type id 5 resolves the drawable named sms_5.
                int playerlevid = getResources().getIdentifier(
                        "sms_" + mMsgCenterBean.getRequestTypeId(),
                        "drawable", getApplication().getPackageName());
                holder.ivMCIMsgImg.setImageResource(playerlevid);
            } else if (mMsgCenterBean.getType() == 2) {
                // The literal string "null" is treated like a missing photo and gets the default
                // image.
                if (mMsgCenterBean.getPhoto() == null ||
                    mMsgCenterBean.getPhoto().equals("") ||
                    mMsgCenterBean.getPhoto().equals("null")) {
                    holder.ivMCIMsgImg.setImageResource(R.drawable.renwu);
                } else {// load
                    loader.addTask(mMsgCenterBean.getPhoto(), holder.ivMCIMsgImg);
                }
            } else {
                holder.ivMCIMsgImg.setImageResource(R.drawable.renwu);
            }
            // The title color is reset to the default first because recycled rows may have had the
            // blue color of a type -23 row.
            holder.tvMCITitle.setTextColor(getResources().getColor(R.color.black_need));
            holder.tvMCITitle.setText(mMsgCenterBean.getTitle());
            if (mMsgCenterBean.getType() == -23) {
                holder.tvMCITitle.setTextColor(getResources().getColor(R.color.middleblue));
            } else if (mMsgCenterBean.getType() == 1) {
                // Type 1 rows replace the stored title with the service name derived from the
                // request type id.
                holder.tvMCITitle.setText(
                        DidiRule.getServiceNameFromSid(mMsgCenterBean.getRequestTypeId())
                );
            }

            if (mMsgCenterBean.getSendTime() != null) {
                holder.tvMCIDate.setText(
                        TimeHelper.friendly_time(mMsgCenterBean.getSendTime())
                );
                holder.tvMCIDate.setVisibility(View.VISIBLE);
            } else {
                holder.tvMCIDate.setVisibility(View.GONE);
            }
            holder.tvMCILastContent.setText(mMsgCenterBean.getContent());
            // The unread badge shows only when the count parses to more than 0; any other
            // non-empty value besides "null" must be a decimal integer, or Integer.valueOf throws.
            if (mMsgCenterBean != null &&
                mMsgCenterBean.getUnReadCount() != null &&
                !mMsgCenterBean.getUnReadCount().equals("") &&
                !mMsgCenterBean.getUnReadCount().equals("null") &&
                Integer.valueOf(mMsgCenterBean.getUnReadCount()) > 0) {
                holder.tvMCIMsgCount.setVisibility(View.VISIBLE);
            } else {
                holder.tvMCIMsgCount.setVisibility(View.GONE);
            }

            holder.map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each action first closes the swiped-open row.
                    lvMessageCenter.hiddenRight(lvMessageCenter.mPreItemView);

                    RequestmentBeanMsg mRequestmentBeanMsg = new RequestmentBeanMsg();
                    mRequestmentBeanMsg.setMsgid(mMsgCenterBean.getMsgCenterId());
                    mRequestmentBeanMsg.setSid(Integer.valueOf(mMsgCenterBean.getRequestTypeId()));
                    mRequestmentBeanMsg.setMsgtime(mMsgCenterBean.getSendTime());
                    mRequestmentBeanMsg.setServiceName(mMsgCenterBean.getTitle());
                    mRequestmentBeanMsg.setMidDing(mMsgCenterBean.getMidDing());
                    mRequestmentBeanMsg.setLongitude(mMsgCenterBean.getLon());
                    mRequestmentBeanMsg.setLatitude(mMsgCenterBean.getLat());

                    // The message center id is also the demand id used to load its merchants from
                    // the database, so it must parse as an integer, as must the request type id
                    // above.
                    int rid = Integer.valueOf(mRequestmentBeanMsg.getMsgid());
                    List<RequestmentBeanMsg.Merchant> merchantLst = LHEDBOperationMethod.getInstance()
                            .getRMerchantListByRid(rid);
                    mRequestmentBeanMsg.setMerchantsList(merchantLst);
                    Intent intent = new Intent();
                    intent.setClass(mContext, MerchantsWaitingbai.class);
                    intent.putExtra("msg", mRequestmentBeanMsg);
                    startActivity(intent);
                }
            });
            holder.detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lvMessageCenter.hiddenRight(lvMessageCenter.mPreItemView);
                    Intent intent = new Intent();
                    intent.setClass(mContext, MsgRequestmentDetail.class);
                    intent.putExtra("requestment_id", mMsgCenterBean.getMsgCenterId());
                    startActivity(intent);
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lvMessageCenter.hiddenRight(lvMessageCenter.mPreItemView);
                    // Type 1 deletion ends the demand on the server and removes the row only when
                    // the response arrives; type 2 removes the local row by its database id after
                    // 500 ms.
                    if (mMsgCenterBean.getType() == 1) {
                        msgGet(END_REQUESTMENT, mMsgCenterBean.getType(),
                                mMsgCenterBean.getMsgCenterId(), mMsgCenterBean.getMsgCenterId());
                    } else if (mMsgCenterBean.getType() == 2) {
                        if (mMsgHandler != null) {
                            Message msg = mMsgHandler.obtainMessage();
                            msg.arg1 = ITEM_DELETE;
                            msg.arg2 = Integer.valueOf(mMsgCenterBean.getDb_id());
                            mMsgHandler.sendMessageDelayed(msg, DELAY_FOR_DELETE);
                        }
                    }
                }
            });

            // Clears selected and pressed state that a recycled view may still carry from a tap or
            // swipe.
            holder.llMCILeft.setSelected(false);
            holder.llMCILeft.setPressed(false);

            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs only when a view is first inflated.
         */
        public class ViewHolder {
            LinearLayout llMCILeft;
            LinearLayout llMCIRight;
            public CircleImageView ivMCIMsgImg;
            public TextView tvMCIMsgCount;
            public TextView tvMCIDate;
            public TextView tvMCITitle;
            public TextView tvMCILastContent;
            public ImageView map;
            public ImageView detail;
            public TextView delete;
        }
    }
}
