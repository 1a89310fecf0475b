/*
 * Shows the tracking detail for one express number taken from the launching Intent, and lets the
 * user toggle whether they follow it. initView binds the views and mContext, initData reads the
 * number and sends a search, and initEvent wires the follow toggle; initData writes to
 * tvDEDNumber, so initView must run before it. Network callbacks become Messages on
 * ExpressHandler, so all view changes happen in handleMessage, and arg1 tells search results from
 * toggle results apart. The search result lives in mExpressDetailBean, whose issave flag drives
 * the toggle label and is flipped locally after a successful toggle. Progress rows are recycled
 * through progressViewStack, and onBackPressed reports a changed follow state to the caller.
 */
package com.mellalix.didi.client.didi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.personal.PersonalRequestImpl;
import com.mellalix.didi.client.personal.ServiceRecordBean;
import com.mellalix.didi.client.view.CircleImageView;
import com.mellalix.didi.client.view.TipsToast;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiDiExpressDetail extends BaseActivity {

    // 增加或取消关注时，回调返回的结果
    public static final String EXPRESS_ADD_OR_CANCEL = "express_add_or_cancel";
    /**
     * Extra key under which the whole ExpressDetailBean is put into the result Intent.
     */
    public static final String EXPRESS_DETAIL_CALLBACK = "express_detail_callback";
    /**
     * Extra key for the tracking number; initData leaves the screen when it is missing.
     */
    public static final String EXPRESS_NUMBER = "express_number";

    // 查询 关注、取消关注
    private static final int SEARCH_EXPRESS = 0;
    /**
     * Both constants serve as the request type given to espressDetailOperation and as the
     * Message.arg1 value that ExpressHandler switches on.
     */
    private static final int FOCUS_ADD_CANCEL = 1;



    private Context mContext;

    private LinearLayout llPSDProgress;
    private CircleImageView ivDEDIcon;
    private TextView tvDEDNumber;
    private TextView tvDEDCompany;
    private TextView tvDEDFocus;


    private String expressNumber = null;
    private String expressCompany = "";
    /**
     * Set only by a successful search; showExpressDetail makes tvDEDFocus visible after that, and
     * the click handler reads issave from this bean.
     */
    private ExpressDetailBean mExpressDetailBean = null;


    /**
     * Set only in showExpressDetail: true when the loaded issave was "0". The toggle does not
     * change it, so onBackPressed compares it with the current issave to see whether the user
     * changed the follow state.
     */
    private boolean isUnFocus = false;
    private ExpressHandler mExpressHandler;

    /**
     * Pool of detached progress rows: rows trimmed from llPSDProgress are pushed here and reused
     * before any new row is inflated.
     */
    private LinkedList<View> progressViewStack = new LinkedList<View>();
    /**
     * Used only as the lock object around pool access.
     */
    private String PROGRESS_STACK = "progress_stack";


    @Override
    public void initData() {
        expressNumber = getIntent().getStringExtra(EXPRESS_NUMBER);
        // Optional company code; a null value is sent as an empty string.
        expressCompany = getIntent().getStringExtra("com");

        // Without a number the user sees a toast and the screen closes before the handler exists,
        // so no request is sent.
        if (expressNumber == null) {
            showToast(getString(R.string.msg_express_number_none), TipsToast.DialogType.LOAD_FAILURE);
            onBackPressed();
            return;
        }
        tvDEDNumber.setText(expressNumber == null ? "" : expressNumber);

        // The no-argument Handler binds to the calling thread's Looper. It is created before the
        // request so that sendHandler has a target.
        mExpressHandler = new ExpressHandler();

        espressDetailOperation(SEARCH_EXPRESS, null);
    }

    /**
     * Builds a PersonalRequestImpl whose callback reports back here, then issues either the search
     * or the follow toggle. A search response is parsed inside the callback and reduced to a
     * status (20 success, 21 failure, 22 timeout) plus text. A toggle response is forwarded raw
     * and parsed in handleMessage. company is read only for the toggle; initEvent passes null when
     * the express is already followed, and null is sent as an empty string.
     */
    private void espressDetailOperation(final int type, final String company) {
        PersonalRequestImpl request = new PersonalRequestImpl(new IInfoReceive() {
            @Override
            public void onMsgReceiver(IInfoReceive.ResponseObj receiveInfo) {

                if (type == SEARCH_EXPRESS) {

                    try {
                        // Parsing comes first, so a body that is not JSON throws and reaches the
                        // outer catch, which reports status 21 with the generic exception text.
                        JSONObject json = new JSONObject(receiveInfo.getJsonStr());

                        switch (receiveInfo.getMsgType()) {
                            case OK:
                                JSONObject obj = json.getJSONObject("data");
                                mExpressDetailBean = ExpressDetailBean.getExpressDetail(obj);
                                // The number from the Intent replaces whatever number the parsed
                                // data held.
                                mExpressDetailBean.setNu(expressNumber);
                                sendHandler(20, null);

                                break;

                            case FAILED:

                                try {
                                    // Shows the server's "info" text; if that key is absent, the
                                    // generic exception text is shown instead.
                                    sendHandler(21, json.getString("info"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sendHandler(21, getString(R.string.exception));
                                }

                                break;

                            case TIMEOUT:

                                // Any other message type sends nothing, so the screen stays as it
                                // was.
                                sendHandler(22, getString(R.string.time_out));
                                break;
                        }
                    } catch (Exception ex) {
                        // 如果出现异常提示错误信息
                        sendHandler(21, getString(R.string.exception));
                    }
                } else {

                    // The handler is null after onDestroy, so a response that arrives later is
                    // dropped.
                    if (mExpressHandler != null) {
                        Message msg = mExpressHandler.obtainMessage();
                        msg.arg1 = type;
                        msg.obj = receiveInfo;
                        mExpressHandler.sendMessage(msg);
                    }
                }
            }
        });
        request.setActivity(this);

        switch (type) {
            case SEARCH_EXPRESS:
                request.setDialogTitle(getString(R.string.get_ing));

                // A missing user id, number or company is sent as an empty string.
                request.searchExpress(ClientApplication.getApplication().getLoginInfo().getUserid() == null ? ""
                                : ClientApplication.getApplication().getLoginInfo().getUserid(),
                        expressNumber == null ? "" : expressNumber,
                        expressCompany == null ? "" : expressCompany);
                break;

            case FOCUS_ADD_CANCEL:
                request.setDialogTitle(getString(R.string.submit_ing));

                // 快递关注条件
                request.expressFocusAddCan(ClientApplication.getApplication().getLoginInfo().getUserid() == null ? ""
                                : ClientApplication.getApplication().getLoginInfo().getUserid(),
                        expressNumber == null ? "" : expressNumber,
                        company == null ? "" : company);

                break;

        }
    }

    /**
     * arg1 is always SEARCH_EXPRESS, so this helper serves search results only; the status goes in
     * arg2 and the text in obj (null on success).
     */
    private void sendHandler(int status, String info) {
        if (mExpressHandler != null) {
            Message msg = mExpressHandler.obtainMessage();
            msg.arg1 = SEARCH_EXPRESS;

            msg.arg2 = status;
            msg.obj = info;
            mExpressHandler.sendMessage(msg);
        }
    }



    /**
     * Runs on the handler after status 20. An issave of "0" leaves the toggle unselected with the
     * focus_add label; any other value selects it with focus_already. Progress rows are refreshed
     * only for a non-empty list, so an empty list leaves earlier rows in place.
     */
    private void showExpressDetail() {
        tvDEDCompany.setText(mExpressDetailBean.getCom());
        tvDEDFocus.setVisibility(View.VISIBLE);

        if (mExpressDetailBean.getIssave().equals("0")) {
            isUnFocus = true;
            tvDEDFocus.setSelected(false);
            tvDEDFocus.setText(getString(R.string.focus_add));
        } else {
            isUnFocus = false;
            tvDEDFocus.setSelected(true);
            tvDEDFocus.setText(getString(R.string.focus_already));
        }

        if (mExpressDetailBean.getProcess() != null && mExpressDetailBean.getProcess().size() > 0) {
            refreshProgressViews(mExpressDetailBean.getProcess());
        }
    }

    /**
     * Reuses existing children by index, appends pooled or new rows when the list is longer, then
     * trims extra rows from the end back into the pool. Example: 3 children and 5 entries append
     * two rows and fill all five; a later list of 2 then removes the rows at index 4, 3 and 2.
     */
    private void refreshProgressViews(List<ServiceRecordBean.ServiceDetailProgressBean> list) {
        if (list != null && list.size() >= 0) {
            for (int i = 0; i < list.size(); i++) {

                ServiceRecordBean.ServiceDetailProgressBean p = list.get(i);
                int count = llPSDProgress.getChildCount();
                // Rows are appended one per iteration, so a new row is needed exactly when i
                // equals the child count, and getChildAt(i) below finds it.
                if (i >= count) {
                    View v = progressGetFromStack();
                    llPSDProgress.addView(v);
                }

                View v = llPSDProgress.getChildAt(i);
                getProgressView(v, p, i);
            }

            // Each pass detaches the last child, which lowers the count until it matches the list
            // size.
            while (llPSDProgress.getChildCount() > list.size()) {
                int index = llPSDProgress.getChildCount() - 1;

                View v = llPSDProgress.getChildAt(index);
                progressPutBackToStack(v);
            }
            llPSDProgress.invalidate();
        }
    }

    /**
     * Detaches the row from its parent before pooling it. A row whose parent is not a ViewGroup is
     * left alone and not pooled. After onDestroy the pool is null, so the row is only detached.
     */
    private void progressPutBackToStack(View v) {
        if (v != null) {
            if (v.getParent() != null) {
                if (!(v.getParent() instanceof ViewGroup)) {
                    return;
                }
                ViewGroup parent = (ViewGroup) v.getParent();
                parent.removeView(v);
                parent.invalidate();
            }

            if (progressViewStack != null) {
                synchronized (PROGRESS_STACK) {
                    progressViewStack.add(v);
                }
            }
        }
    }

    /**
     * Takes a pooled row first and inflates a new one only when the pool is empty. Every pooled
     * row came from this inflation and already carries its ProgressHolder tag. Returns null once
     * onDestroy has cleared the pool.
     */
    private View progressGetFromStack() {
        View v = null;
        if (progressViewStack != null) {

            synchronized (PROGRESS_STACK) {
                v = progressViewStack.poll();
            }

            if (v == null) {

                // Inflated with no parent, so the root's layout_ attributes are not applied and
                // the LinearLayout gives the row default params when it is added.
                v = LayoutInflater.from(mContext).inflate(R.layout.personal_service_detail_ll_item, null);
                ProgressHolder holder = new ProgressHolder();
                holder.ivMSDProgressTip = (ImageView) v.findViewById(R.id.ivMSDProgressTip);
                holder.tvMSDFinishedTime = (TextView) v.findViewById(R.id.tvMSDFinishedTime);
                holder.tvMSDFinishedContent = (TextView) v.findViewById(R.id.tvMSDFinishedContent);
                v.setTag(holder);
            }
        }

        return v;
    }

    /**
     * Fills a row through its ProgressHolder tag. The entry at position 0 gets the progressed
     * drawable and middleblue text, and every later entry gets the progressing drawable and gray
     * text. A row without a holder tag, or a null entry, is left unchanged.
     */
    private View getProgressView(View v, ServiceRecordBean.ServiceDetailProgressBean expressProgress, int position) {
        if (v == null) {
            v = null;
        } else {
            Object o = v.getTag();
            if (o instanceof ProgressHolder) {

                ProgressHolder holder = (ProgressHolder) o;

                if (expressProgress != null) {
                    if (position == 0) {
                        holder.ivMSDProgressTip.setImageResource(R.drawable.merchants_service_detail_progressed_bg);
                        holder.tvMSDFinishedTime.setTextColor(mContext.getResources().getColor(R.color.middleblue));
                        holder.tvMSDFinishedContent.setTextColor(mContext.getResources().getColor(R.color.middleblue));
                    } else {
                        holder.ivMSDProgressTip.setImageResource(R.drawable.merchants_service_detail_progressing_bg);
                        holder.tvMSDFinishedTime.setTextColor(mContext.getResources().getColor(R.color.gray));
                        holder.tvMSDFinishedContent.setTextColor(mContext.getResources().getColor(R.color.gray));
                    }
                    holder.tvMSDFinishedTime.setText(expressProgress.getCreatetime());
                    holder.tvMSDFinishedContent.setText(expressProgress.getContent());
                }
            }
        }

        return v;
    }

    @Override
    public void initEvent() {
        // An issave of "0" sends the company, so the server adds the follow; otherwise the company
        // is null and is sent empty. The label and issave change only when handleMessage gets an
        // OK response.
        tvDEDFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExpressDetailBean.getIssave().equals("0")) {
                    espressDetailOperation(FOCUS_ADD_CANCEL, mExpressDetailBean.getCom());
                } else {
                    espressDetailOperation(FOCUS_ADD_CANCEL, null);
                }
            }
        });
    }

    @Override
    public void initView() {
        // Inflation and toasts later use mContext, so it must be set before any row is built.
        mContext = this;
        setContentView(R.layout.didi_express_detail);
        CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.express_detail));

        llPSDProgress = (LinearLayout) findViewById(R.id.llPSDProgress);
        ivDEDIcon = (CircleImageView) findViewById(R.id.ivDEDIcon);
        tvDEDNumber = (TextView) findViewById(R.id.tvDEDNumber);
        tvDEDCompany = (TextView) findViewById(R.id.tvDEDCompany);
        tvDEDFocus = (TextView) findViewById(R.id.tvDEDFocus);
    }

    @Override
    public boolean debug() {
        return true;
    }

    private void showToast(String content, TipsToast.DialogType type) {
        TipsToast.showToast(mContext, content, 0, type);
    }





    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pending messages are cleared and the handler is nulled, so callbacks arriving after
        // destruction never reach the views; both posting paths check it for null.
        if (mExpressHandler != null) {
            mExpressHandler.removeCallbacksAndMessages(null);
            mExpressHandler = null;
        }
        progressViewStack = null;
        mExpressDetailBean = null;
        if (llPSDProgress.getChildCount() > 0) {
            llPSDProgress.removeAllViews();
        }
        llPSDProgress = null;
        System.gc();
        super.onDestroy();
    }

    /**
     * Sets a result only when the follow state differs from the loaded one. If the user loaded it
     * unfollowed and now issave is "1", the result is "1". If it was loaded followed and is now
     * "0", the result is "0". If nothing changed, or no search succeeded, no result is set.
     */
    @Override
    public void onBackPressed() {
        // 关注业务
        if (isUnFocus && mExpressDetailBean != null && mExpressDetailBean.getIssave().equals("1")) {
            Intent intent = new Intent();
            intent.putExtra(EXPRESS_ADD_OR_CANCEL, "1");
            intent.putExtra(EXPRESS_DETAIL_CALLBACK, mExpressDetailBean);
            setResult(RESULT_OK, intent);
            // 取消关注
        } else if (!isUnFocus && mExpressDetailBean != null && mExpressDetailBean.getIssave().equals("0")) {
            Intent intent = new Intent();
            intent.putExtra(EXPRESS_ADD_OR_CANCEL, "0");
            intent.putExtra(EXPRESS_DETAIL_CALLBACK, mExpressDetailBean);
            setResult(RESULT_OK, intent);
        }

        finish();

        super.onBackPressed();
    }

    /**
     * Caches a row's child views as its tag at inflation, so reused rows skip findViewById.
     */
    private class ProgressHolder {

        ImageView ivMSDProgressTip;
        TextView tvMSDFinishedTime;
        TextView tvMSDFinishedContent;

    }

    /**
     * Runs on the thread that created it. arg1 picks a search or toggle result; statuses 21 and 22
     * both show obj as a failure toast.
     */
    @SuppressLint("HandlerLeak")
    private class ExpressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case SEARCH_EXPRESS:

                    switch (msg.arg2) {
                        case 20:

                            showExpressDetail();

                            break;
                        case 21:

                            showToast(String.valueOf(msg.obj), TipsToast.DialogType.LOAD_FAILURE);

                            break;

                        case 22:

                            showToast(String.valueOf(msg.obj), TipsToast.DialogType.LOAD_FAILURE);

                            break;
                    }
                    break;

                case FOCUS_ADD_CANCEL:

                    // For the toggle, obj is the raw ResponseObj forwarded by the request
                    // callback.
                    if (msg.obj instanceof IInfoReceive.ResponseObj) {

                        IInfoReceive.ResponseObj responseObj = (IInfoReceive.ResponseObj) msg.obj;
                        try {
                            JSONObject json = new JSONObject(responseObj.getJsonStr());

                            // On OK, issave and the label are flipped locally without a new query;
                            // onBackPressed later compares this flipped issave with isUnFocus.
                            if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {

                                if (mExpressDetailBean.getIssave().equals("0")) {
                                    tvDEDFocus.setSelected(true);
                                    mExpressDetailBean.setIssave("1");
                                    tvDEDFocus.setText(getString(R.string.focus_already));
                                } else {
                                    tvDEDFocus.setSelected(false);
                                    mExpressDetailBean.setIssave("0");
                                    tvDEDFocus.setText(getString(R.string.focus_add));
                                }
                            } else {
                                // A non-timeout failure shows the server's "info". A missing key,
                                // or a body that is not JSON at the parse above, throws
                                // JSONException and shows the generic exception text.
                                if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.FAILED) {
                                    showToast(json.getString("info"), TipsToast.DialogType.LOAD_FAILURE);
                                } else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.TIMEOUT) {
                                    showToast(getString(R.string.time_out), TipsToast.DialogType.LOAD_FAILURE);
                                } else {
                                    showToast(json.getString("info"), TipsToast.DialogType.LOAD_FAILURE);
                                }
                            }
                        } catch (JSONException e) {
                            showToast(getString(R.string.exception), TipsToast.DialogType.LOAD_FAILURE);
                        }

                    }

                    break;

            }
        }
    }
}
