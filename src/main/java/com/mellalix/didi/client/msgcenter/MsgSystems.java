/*
 * Shows the stored system messages in a list and lets the user select and delete them. initView
 * builds the title bar and views. initData then requires a logged-in user, starts the XMPP login
 * if needed, registers for message changes and loads the list from the local database. Tapping the
 * title-bar text switches the list into a selection mode, tracked by the static isShowCheckBox
 * flag and the adapter's shared selection map, and tapping it again deletes the selected rows.
 * Incoming system messages reach the list through MsgSystemHandler, which rebuilds the adapter.
 */
package com.mellalix.didi.client.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.database.LHEDBOperationMethod;
import com.mellalix.didi.client.login.Login;
import com.mellalix.didi.client.login.LoginUserInfoBean;
import com.mellalix.didi.client.view.TipsToast;
import com.mellalix.xmpp.core.XmppLogin;
import com.mellalix.xmpp.core.manager.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息
 */
public class MsgSystems extends BaseActivity implements MsgCenterManager.OnMessageChangedListener {
    private Context mContext;
    private ListView lvMSSystems;
    private MsgSystemAdapter mMsgSystemAdapter;
    private static final int SYSTEM_REFRESH = 0;
    private MsgSystemHandler mMsgSystemHandler;
    /**
     * Static, so the value is shared by every instance; initView resets it to false each time the
     * screen is built.
     */
    public static boolean isShowCheckBox = false; // 标识是否显示选择框 false:不显示 true:显示
    private TextView tvRightEdit;
    /**
     * Database ids collected for deletion from the positions selected in the adapter; created on
     * the first delete and cleared before each use.
     */
    private List<Integer> dbIdList;

    private LoginUserInfoBean bean = null;

    @Override
    public boolean debug() {
        return true;
    }

    @Override
    public void initData() {
        bean = ClientApplication.getApplication().getLoginInfo();
        // With no login info the screen hands off to Login and closes itself; the extra marks the
        // request as coming from this screen.
        if (bean == null) {
            Intent intent = new Intent();
            intent.setClass(mContext, Login.class);
            intent.putExtra("isFrom_msgsystem",true);
            startActivity(intent);
            // finish() does not end this method: the list below needs a signed-in user
            finish();
            return;
        } else {
            xmppLogin();
        }

        // The handler is created before the listener is registered so a message arriving right
        // after registration can already be posted; onMessageChanged also returns early while it
        // is null.
        mMsgSystemHandler = new MsgSystemHandler();
        MsgCenterManager.getInstance().addOnMessageChangedListener(MsgSystems.this);
        updateMessageSystem();

    }

    /**
     * xmpp登录
     */
    private void xmppLogin() {
        // Logs in only when LoginManager reports no active session, so repeated visits do not
        // start a second login; the user id is suffixed before being used as the account name.
        if (bean != null && !LoginManager.getInstance().isIslogin()) {
            String userid = bean.getUserid();
            XmppLogin.login(getApplicationContext(), userid + "_1_dd", "android", "android");
        }
    }

    /**
     * On the first call the adapter is created only if there are messages; otherwise a 'no
     * messages' toast is shown and the adapter stays null, so later calls take this path again.
     * Once an adapter exists the list is refreshed in place, and the edit text is shown only for a
     * non-empty list.
     */
    private void updateMessageSystem() {
        List<SystemBeanMsg> list = LHEDBOperationMethod.getInstance().getSystemMsgList();
        if (mMsgSystemAdapter == null) {
            if (list != null && list.size() > 0) {
                mMsgSystemAdapter = new MsgSystemAdapter(mContext, list);
                lvMSSystems.setAdapter(mMsgSystemAdapter);
            } else {
                showToast(getString(R.string.msg_no_system_msg), TipsToast.DialogType.LOAD_FAILURE);
            }
        } else {
            mMsgSystemAdapter.setNewAdapter(LHEDBOperationMethod.getInstance().getSystemMsgList());
        }
        if (null != list && list.size() > 0) {
            tvRightEdit.setVisibility(View.VISIBLE);
        } else {
            tvRightEdit.setVisibility(View.GONE);
        }

    }

    @Override
    public void initView() {
        mContext = this;
        isShowCheckBox = false;
        setContentView(R.layout.msg_system);
        CommonTitleBar.addRightTextToTitleBar(this, 0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, getString(R.string.msg_system_msg),
                getString(R.string.msg_clear), new View.OnClickListener() // 清除
                {
                    @Override
                    public void onClick(View v) {
                        // The list is read before the toggle so its positions can be matched with
                        // the selection map below; this relies on the database returning rows in
                        // the same order the adapter shows them.
                        List<SystemBeanMsg> list = LHEDBOperationMethod.getInstance().getSystemMsgList();
                        isShowCheckBox = !isShowCheckBox; /**
                         * 如果显示CheckBox
                         * 则表示需要进行删除操作
                         * 否则，进行是否显示CheckBox切换
                         */
                        if (!isShowCheckBox) {
                            // Reaching here means selection mode was just turned off, so the
                            // selection is committed: checked positions 0 and 2, for example, add
                            // list.get(0) and list.get(2)'s db_id values to the delete list.
                            tvRightEdit.setText(getString(R.string.msg_clear));
                            if (dbIdList == null) {
                                dbIdList = new ArrayList<Integer>();
                            }
                            dbIdList.clear(); // 清空list
                            for (int i = 0; i < MsgSystemAdapter.getIsSelected().size(); i++) {
                                if (MsgSystemAdapter.getIsSelected().get(i)) {
                                    dbIdList.add(list.get(i).getDb_id());
                                }
                            }
                            // 调用数据库删除操作，删除后界面同步进行更新
                            LHEDBOperationMethod.getInstance().deleteSystemMsgById(dbIdList);
                            // Every selection is cleared after deleting so checked positions do
                            // not carry over to the rows that move into their place.
                            for (int i = 0; i < MsgSystemAdapter.getIsSelected().size(); i++) {
                                MsgSystemAdapter.getIsSelected().put(i, false);
                            }
                        } else {
                            tvRightEdit.setText(getString(R.string.msg_clear));
                        }
                        // Runs in both branches so the list and the edit text match the new mode
                        // and the database.
                        updateMessageSystem();
                    }
                });

        lvMSSystems = (ListView) findViewById(R.id.lvMSSystems);
        // 标题栏右侧文字的 id
        tvRightEdit = (TextView) findViewById(2);
        // Stays hidden until updateMessageSystem finds at least one message.
        tvRightEdit.setVisibility(View.GONE);
    }

    @Override
    public void initEvent() {
        lvMSSystems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Clicks only change the selection in selection mode. The row's checkbox is
                // flipped and its new state is stored in the shared map under the clicked
                // position, which the delete step reads.
                if (isShowCheckBox) {
                    MsgSystemAdapter.MsgSystemHolder holder = (MsgSystemAdapter.MsgSystemHolder) arg1
                            .getTag();
                    holder.cbMSISelect.toggle();
                    MsgSystemAdapter.getIsSelected().put(arg2,
                            holder.cbMSISelect.isChecked());
                }
            }
        });
    }

    /**
     * 显示提示信息
     *
     * @param content
     */
    private void showToast(String content, TipsToast.DialogType dialogType) {
        showTipToast(content, 0, dialogType);
    }

    @Override
    public void onBackPressed() {
        // 如果系统消息中的CheckBox状态为显示
        if (isShowCheckBox) {
            // Leaving selection mode with Back discards the selection without deleting anything.
            if (dbIdList != null) {
                dbIdList.clear();
            }
            isShowCheckBox = !isShowCheckBox;
            for (int i = 0; i < MsgSystemAdapter.getIsSelected().size(); i++) {
                MsgSystemAdapter.getIsSelected().put(i, false);
            }
            tvRightEdit.setText(getString(R.string.msg_clear));
            updateMessageSystem();
        } else { // 如果消息系统状态已经为 不显示 则退出清空
            // Outside selection mode, Back marks all system messages as read before closing the
            // screen.
            MsgCenterManager.getInstance().updateAllSystemMsgReaded();
            finish();
        }
    }

    /**
     * 消息改变事件 {@link MsgCenterManager.OnMessageChangedListener#onMessageChanged(Msg, MsgCenterManager.OnMessageChangedListener.MessageEvent)}
     */
    @Override
    public void onMessageChanged(Msg message, MsgCenterManager.OnMessageChangedListener.MessageEvent event) {
        // Reacts only to received messages of type -23 and ignores other types and events. The
        // refresh is posted to the handler instead of touching views here, so it runs on the
        // thread that created the handler in initData.
        if (message != null && message.getType() == -23) {// 系统消息
            if (event == MsgCenterManager.OnMessageChangedListener.MessageEvent.RECEIVE_MSG) { // 接收发送消息
                if (mMsgSystemHandler == null) {
                    return;
                }
                Message msg = mMsgSystemHandler.obtainMessage();
                msg.arg1 = SYSTEM_REFRESH;
                mMsgSystemHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Unlike updateMessageSystem, a refresh here always builds a new adapter, even for an empty
     * list, and shows no empty-list toast.
     */
    private class MsgSystemHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case SYSTEM_REFRESH:
                    List<SystemBeanMsg> list = LHEDBOperationMethod.getInstance().getSystemMsgList();
                    mMsgSystemAdapter = new MsgSystemAdapter(mContext, list);
                    lvMSSystems.setAdapter(mMsgSystemAdapter);
                    if (null != list && list.size() > 0) {
                        tvRightEdit.setVisibility(View.VISIBLE);
                    } else {
                        tvRightEdit.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter's image loader, then removes the listener registered in initData so
        // the manager stops calling into this destroyed activity.
        if (mMsgSystemAdapter != null && mMsgSystemAdapter.loader != null){
            mMsgSystemAdapter.loader.resetImageParms();
            mMsgSystemAdapter.loader.release();
        }
        MsgCenterManager.getInstance().removeOnMessageChangedListener(MsgSystems.this);
        super.onDestroy();
    }
}
