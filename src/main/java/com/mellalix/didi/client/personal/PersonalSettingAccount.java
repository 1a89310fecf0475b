/*
 * Lets a logged-in user change their password. The three fields are checked on the device when the
 * confirm button is tapped, and only a fully valid form is sent through
 * PersonalRequestImpl.resetPwd. The request callback wraps each response in a Message and passes
 * it to AccountHandler, which updates the error tip and closes the screen on success. The handler
 * routes messages by the operation code stored in arg1, so every code passed to accountOperation
 * needs a matching case there. onDestroy stops the last request that was issued.
 */
package com.mellalix.didi.client.personal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSettingAccount extends BaseActivity {

    /**
     * Operation code carried in Message.arg1 from accountOperation to AccountHandler; it is the
     * only case either side handles.
     */
    private static final int RESET_PWD = 0;

    private Context mContext;

    private String userId = null;

    /**
     * Holds only the most recent request: each accountOperation call replaces it, and onDestroy
     * stops whatever is stored here.
     */
    private PersonalRequestImpl request = null;

    private AccountHandler mAccountHandler;

    private EditText etPSACurrentPwd;
    private EditText etPSANewPwd;
    private EditText etPSANewPwdConfirm;
    private TextView tvPSAErrorInfo;
    private TextView tvPSAConfirm;
    private LinearLayout llPSAErrorTips;

    @Override
    public boolean debug() {
        return false;
    }

    @Override
    public void initData() {
        mAccountHandler = new AccountHandler();

        // If this id is null, it is later sent to resetPwd as an empty string.
        userId = ClientApplication.getApplication().getLoginInfo().getUserid();
    }

    /**
     * Built with the no-argument constructor in initData, so messages are handled on the looper of
     * the thread that ran initData, not on the request's callback thread.
     */
    private class AccountHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {

                case RESET_PWD: {

                    // Only ResponseObj payloads are handled; any other obj is ignored and the tip
                    // text stays as it was.
                    if (msg.obj instanceof IInfoReceive.ResponseObj) {
                        IInfoReceive.ResponseObj obj = (IInfoReceive.ResponseObj) msg.obj;
                        llPSAErrorTips.setVisibility(View.VISIBLE);
                        JSONObject json;
                        try {

                            // The body is parsed before the type is checked, so a TIMEOUT response
                            // with an unparsable body shows the generic exception text instead of
                            // the timeout text.
                            json = new JSONObject(obj.getJsonStr());
                            if (obj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
                                tvPSAErrorInfo.setText(json.getString("info"));

                                // On success the info text is set, but the activity finishes
                                // straight away.
                                onBackPressed();

                            } else if (obj.getMsgType() == IInfoReceive.ReceiveMsgType.FAILED) {
                                tvPSAErrorInfo.setText(json.getString("info"));
                            } else if (obj.getMsgType() == IInfoReceive.ReceiveMsgType.TIMEOUT) {
                                tvPSAErrorInfo.setText(getString(R.string.time_get_out));
                            } else {
                                tvPSAErrorInfo.setText(
                                        json.getString("info"));
                            }

                        } catch (JSONException e) {
                            // Reached when the body is not valid JSON or lacks an "info" key,
                            // because getString throws for a missing key.
                            tvPSAErrorInfo.setText(getString(R.string.exception));
                        }
                    }
                    break;

                }
            }
        }
    }

    private void accountOperation(final int what,
            String userOldPwd,
            String userNewPwd) {

        // The callback tags each response with what so the handler can route it, and it sends
        // nothing if the handler was never created.
        request = new PersonalRequestImpl(new IInfoReceive() {

            @Override
            public void onMsgReceiver(ResponseObj receiveInfo) {
                if (null != mAccountHandler) {
                    Message msg = mAccountHandler.obtainMessage();
                    msg.arg1 = what;
                    msg.obj = receiveInfo;
                    mAccountHandler.sendMessage(msg);
                }
            }
        });
        request.setActivity(this);
        if (what == RESET_PWD) {
            request.setDialogTitle(getString(R.string.get_ing));
            // Null arguments are replaced with empty strings, so resetPwd never receives null.
            request.resetPwd(
                    userId == null ? "" : userId,
                    userOldPwd == null ? "" : userOldPwd,
                    userNewPwd == null ? "" : userNewPwd
                    );
        }
    }

    @Override
    public void initEvent() {
        tvPSAConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tip is shown first so that each failing check below only sets its text; only
                // the final branch hides it again.
                llPSAErrorTips.setVisibility(View.VISIBLE);
                // Passwords must be 8-16 characters mixing letters and digits
                if (etPSACurrentPwd.getText().toString().trim().equals("")
                        || etPSACurrentPwd.getText().toString().trim() == null) {
                    tvPSAErrorInfo.setText("原密码不能为空");
                } else if (!etPSACurrentPwd.getText().toString().trim()
                        .matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
                    // The two lookaheads reject input made only of digits or only of letters, and
                    // the character class admits ASCII letters and digits alone. For example,
                    // "abc12345" passes, while "12345678", "abcdefgh" and "abc_1234" (underscore)
                    // all fail; the same pattern is applied to all three fields.
                    tvPSAErrorInfo.setText("原密码格式不正确，请输入8-16位字母+数字组合的密码");
                } else if (etPSANewPwd.getText().toString().trim().equals("")
                        || etPSACurrentPwd.getText().toString().trim() == null) {
                    tvPSAErrorInfo.setText("新密码不能为空");
                } else if (!etPSANewPwd.getText().toString().trim()
                        .matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
                    tvPSAErrorInfo.setText("新密码格式不正确，请输入8-16位字母+数字组合的密码");
                } else if (etPSANewPwdConfirm.getText().toString().trim().equals("")
                        || etPSACurrentPwd.getText().toString().trim() == null) {
                    tvPSAErrorInfo.setText("确认密码不能为空");
                } else if (!etPSANewPwdConfirm.getText().toString().trim()
                        .matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
                    tvPSAErrorInfo.setText("确认密码格式不正确，请输入8-16位字母+数字组合的密码");
                } else if (!etPSANewPwd.getText().toString().trim()
                        .equals(etPSANewPwdConfirm.getText().toString().trim())) {
                    // Only reached once both new values match the pattern, so this message appears
                    // only for two well-formed but different passwords.
                    tvPSAErrorInfo.setText("密码输入不一致");
                } else {
                    llPSAErrorTips.setVisibility(View.GONE);
                    // The trimmed values are sent, so leading or trailing spaces never reach the
                    // request.
                    accountOperation(RESET_PWD, etPSACurrentPwd.getText().toString().trim(),
                            etPSANewPwd.getText().toString().trim());
                }
            }

        });
    }

    @Override
    public void initView() {
        mContext = this;

        setContentView(R.layout.personal_setting_account);

        CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.account_setting));

        etPSACurrentPwd = (EditText) findViewById(R.id.etPSACurrentPwd);
        etPSANewPwd = (EditText) findViewById(R.id.etPSANewPwd);
        etPSANewPwdConfirm = (EditText) findViewById(R.id.etPSANewPwdConfirm);
        tvPSAErrorInfo = (TextView) findViewById(R.id.tvPSAErrorInfo);
        tvPSAConfirm = (TextView) findViewById(R.id.tvPSAConfirm);
        llPSAErrorTips = (LinearLayout) findViewById(R.id.llPSAErrorTips);
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            try {
                // stop can throw InterruptedException, which is only printed; the field is cleared
                // in either case before super.onDestroy runs.
                request.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            request = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The title-bar back button, the system back key and a successful reset all end here,
        // closing the activity with finish.
        finish();
    }

}
