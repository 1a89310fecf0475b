/*
 * Lets the user type feedback, shows its trimmed length out of 70, and sends it through
 * PersonalRequestImpl when submit is tapped. initEvent uses the views that initView looks up, and
 * the request callback posts to the handler that initData creates. The callback wraps each server
 * response in a Message tagged with FEEDBACK. FeedBackHandler turns that message into a toast and,
 * on success, closes the screen. onDestroy stops whatever request the field still holds.
 */
package com.mellalix.didi.client.personal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.view.TipsToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心--意见反馈
 * 
 */
public class PersonalSettingFeedback extends BaseActivity {
    private Context mContext;

    private EditText etPSFContent;
    private TextView tvPSFContentNum;
    private TextView tvPSFSubmit;

    /**
     * Replaced on every submit, so onDestroy stops only the most recent request.
     */
    private PersonalRequestImpl request = null; // 提交意见的请求

    private FeedBackHandler mFeedBackHandler; // 提交意见handler
    /**
     * Carried in Message.arg1 and matched by FeedBackHandler's switch.
     */
    private static final int FEEDBACK = 0; // 提交意见接口标记

    @Override
    public boolean debug() {
        return false;
    }

    @Override
    public void initData() {
        // The request callback posts here and skips posting while this is still null.
        mFeedBackHandler = new FeedBackHandler();
    }

    /**
     * 提交意见接口
     * 
     * @param type
     *            接口标记
     */
    private void feedBack(final int type) {
        // Builds a fresh request per tap, overwriting the previous reference.
        request = new PersonalRequestImpl(new IInfoReceive() {

            @Override
            public void onMsgReceiver(final IInfoReceive.ResponseObj receiveInfo) {
                if (mFeedBackHandler != null) {
                    Message msg = mFeedBackHandler.obtainMessage();
                    // arg1 tells handleMessage which call produced this response.
                    msg.arg1 = type;
                    msg.obj = receiveInfo;
                    mFeedBackHandler.sendMessage(msg);
                }
            }
        });
        request.setActivity(this);
        request.setDialogTitle(getString(R.string.submit_ing));
        // A null user id is sent as an empty string, and the content is trimmed, so "  ok  " is
        // sent as "ok".
        request.sendFeedBack(ClientApplication.getApplication().getLoginInfo().getUserid() == null ? ""
            : ClientApplication.getApplication().getLoginInfo().getUserid(), etPSFContent.getText().toString()
            .trim());
    }

    @Override
    public void initView() {
        mContext = this;
        setContentView(R.layout.personal_setting_feedback);

        CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                PersonalSettingFeedback.this.onBackPressed();
            }
        }, "意见反馈");

        etPSFContent = (EditText) this.findViewById(R.id.etPSFContent);
        tvPSFContentNum = (TextView) this.findViewById(R.id.tvPSFContentNum);
        tvPSFSubmit = (TextView) this.findViewById(R.id.tvPSFSubmit);

    }

    @Override
    public void initEvent() {
        etPSFContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Counts the trimmed text, so typing " ab " shows "2/70".
                tvPSFContentNum.setText(new StringBuilder(String.valueOf(etPSFContent.getText().toString().trim()
                    .length())).append("/70").toString());
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
        tvPSFSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Whitespace-only input also counts as empty and only shows a toast.
                if (etPSFContent.getText().toString().trim().equals("")) {
                    showToast("请输入反馈的内容", TipsToast.DialogType.LOAD_FAILURE);
                }
                else {
                    feedBack(FEEDBACK);
                }
            }
        });
    }

    /**
     * 处理提交意见接口的返回结果
     */
    private class FeedBackHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            // Unknown tags, and payloads that are not a ResponseObj, are ignored.
            switch (msg.arg1) {
                case FEEDBACK:
                    if (msg.obj instanceof IInfoReceive.ResponseObj) {
                        IInfoReceive.ResponseObj responseObj = (IInfoReceive.ResponseObj)msg.obj;
                        JSONObject json;
                        try {
                            // The body is parsed before the status is checked, so a malformed body
                            // shows the exception toast even for OK or TIMEOUT.
                            json = new JSONObject(responseObj.getJsonStr());
                            if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
                                showToast("提交成功", TipsToast.DialogType.LOAD_SUCCESS);
                                // Finishes the screen and then clears the field.
                                PersonalSettingFeedback.this.onBackPressed();
                                etPSFContent.setText(null);
                            }
                            else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.FAILED) {
                                // A missing "info" key throws JSONException and falls through to
                                // the exception toast.
                                showToast(json.getString("info"), TipsToast.DialogType.LOAD_FAILURE);
                            }
                            else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.TIMEOUT) {
                                showToast(getString(R.string.time_out), TipsToast.DialogType.LOAD_FAILURE);
                            }
                            else {
                                showToast(json.getString("info"), TipsToast.DialogType.LOAD_FAILURE);
                            }
                        }
                        catch (JSONException e) {
                            showToast(getString(R.string.exception), TipsToast.DialogType.LOAD_FAILURE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示toast
     * 
     * @param content
     *            toast内容
     * @param type
     *            toast类型
     */
    private void showToast(final String content, final TipsToast.DialogType type) {
        showTipToast(content, 0, type);
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            try {
                // An InterruptedException is only printed, and the field is cleared either way.
                request.stop();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            request = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Used by both the title-bar back button and the success path.
        finish();
    }

}
