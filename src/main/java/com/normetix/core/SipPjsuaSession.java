/*
 * Drives SIP calls through the pjsua native API: dialing with per-call settings and extra headers,
 * answering, hangup, transfer, hold, DTMF, instant messages, video stream changes and WAV
 * recording. Call-state and media events come in through processHandleMessage. It drops repeated
 * states per call, rejects a second incoming call with 486 when multiple calls are not supported,
 * and passes an integer session status to the registered IXSipSessionChangeListener. Per-call data
 * sits in SparseArrays keyed by pjsua call id: sessions, recorders, waiting-tone generators and
 * the last seen invite state. Most operations check isCreated() first and return -1 or null when
 * pjsua is not up.
 */
package com.normetix.core;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.normetix.api.SameThreadException;
import com.normetix.api.SipUri;
import com.normetix.data.SipCallSession;
import com.normetix.data.SipCallSessionImpl;
import com.normetix.data.SipProfileState;
import com.normetix.data.ToCall;
import com.normetix.pjsip.PjStreamDialtoneGenerator;
import com.normetix.pjsip.recorder.IRecorderHandler;
import com.normetix.pjsip.recorder.SimpleWavRecorderHandler;
import com.normetix.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua.pj_pool_t;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_call_flag;
import org.pjsip.pjsua.pjsua_call_setting;
import org.pjsip.pjsua.pjsua_call_vid_strm_op;
import org.pjsip.pjsua.pjsua_msg_data;

@SuppressWarnings("UnusedDeclaration")
public class SipPjsuaSession extends SipPjsuaService {
    private static final String TAG = SipPjsuaSession.class.getCanonicalName();

    //等待音生成器
    private final SparseArray<PjStreamDialtoneGenerator> mWaittoneGenerators = new SparseArray<>(5);
    /**
     * Session objects keyed by pjsua call id; getCallInfo and updateRecordingStatus synchronize on
     * this array.
     */
    private final SparseArray<SipCallSessionImpl> mSipCallSessionImpls = new SparseArray<>();
    /**
     * A call can hold several recorders; stopRecording stops all of them and removes the entry in
     * one go.
     */
    private final SparseArray<List<IRecorderHandler>> mCallRecorders = new SparseArray<>();
    /**
     * Latest invite state across all calls, not per call, and -1 before any event; with several
     * calls it reflects whichever call changed last, and getUsingCodes depends on it.
     */
    private int mLastInvState = -1;
    /**
     * Last invite state per call id, read with -1 as the default for a call not yet seen.
     */
    private final SparseIntArray mLastInvStates = new SparseIntArray();

    /**
     * May be null, in which case both event callbacks are skipped.
     */
    private IXSipSessionChangeListener mSipSessionChangeListener;

    public void setIXSipSessionChangeListener(IXSipSessionChangeListener sipSessionChangeListener) {
        this.mSipSessionChangeListener = sipSessionChangeListener;
    }

    /**
     * The listener's boolean return value is ignored here.
     */
    protected void onSipSessionState(int sessionStatus, SipCallSessionImpl sipCallSessionImpl, String accId) {
        if (mSipSessionChangeListener != null) {
            mSipSessionChangeListener.onSipSessionState(sessionStatus, sipCallSessionImpl, accId);
        }
    }

    protected void onSipMediaStateChange(){
        if (mSipSessionChangeListener!=null){
            mSipSessionChangeListener.onSipMediaStateChange();
        }
    }
    /**
     * Receives session status codes and media changes from processHandleMessage on the thread that
     * handles the message.
     */
    public interface IXSipSessionChangeListener {
        boolean onSipSessionState(int sessionStatus, SipCallSessionImpl sipCallSessionImpl, String accId);

        void onSipMediaStateChange();
    }

    /**
     * 处理 SIP 事件消息
     */
    @Override
    protected void processHandleMessage(Message msg) {
        // The base class handles the message first, so this subclass only adds its own reactions.
        super.processHandleMessage(msg);
        if (msg.what == SipEvent.SipCallState) {
            SipCallSessionImpl sipCallSessionImpl = (SipCallSessionImpl) msg.obj;
            // The session's pjsua account id is cast to int and mapped back to the application's
            // account id string passed to the listener.
            final String accId = getAccountIdByPjsipId((int) sipCallSessionImpl.getAccId());
            int callState = sipCallSessionImpl.getCallState();
            // A repeat of the call's own last state is dropped.
            if (callState != mLastInvStates.get(sipCallSessionImpl.getCallId(), -1)) {
                // Example: events CALLING(1), CALLING(1), EARLY(3) for call 0 give callbacks for
                // the first and third event only, because the second matches the stored 1.
                mLastInvStates.put(sipCallSessionImpl.getCallId(), callState);
                mLastInvState = callState;
//                ~入
                if (callState == 2) {//PJSUA_INV_STATE_INCOMING(2)来电
                    // When multiple calls are off, any other call that has not ended makes this
                    // one busy: it is hung up with SIP 486 Busy Here and the method returns before
                    // sending 180 or calling the listener.
                    SipCallSessionImpl[] calls = getCalls();
                    if (calls != null) {
                        for (SipCallSessionImpl callSession : calls) {
                            if (!callSession.isAfterEnded() && //电话未结束
                                    callSession.getCallId() != sipCallSessionImpl.getCallId() && //ID不同
                                    !SipManager.getInstance().isSupportMultipleCalls()) {
                                pjsua.call_hangup(sipCallSessionImpl.getCallId(), 486, null, null);
                                return;
                            }
                        }
                    }
                    //回复 180 Ringing
                    try {
                        // Answering with 180 sends the provisional Ringing response without
                        // accepting the call; a SameThreadException is only printed.
                        SipManager.getInstance().callAnswer(sipCallSessionImpl.getCallId(), 180);
                    } catch (SameThreadException e) {
                        e.printStackTrace();
                    }
                    // Invite states map to listener codes as follows: INCOMING to 1, CALLING to 2,
                    // EARLY to 5, CONNECTING or CONFIRMED to 3, and DISCONNECTED to 7, 6 or 0
                    // depending on the reason phrase.
                    onSipSessionState(1, sipCallSessionImpl, accId);
                }
//                ~出
                else if (callState == 1) {//PJSUA_INV_STATE_CALLING(1)拨号
                    onSipSessionState(2, sipCallSessionImpl, accId);
                }
                else if (callState == 3) {//PJSUA_INV_STATE_EARLY(3)
                    onSipSessionState(5, sipCallSessionImpl, accId);
                }
                else if (callState == 4 || callState == 5) {//PJSUA_INV_STATE_CONNECTING(4)//PJSUA_INV_STATE_CONFIRMED(5)
                    // mLastInvState is already 4 or 5 at this point, so getUsingCodes returns the
                    // codec string instead of an empty string.
                    onGetUsingCodes();
                    onSipSessionState(3, sipCallSessionImpl, accId);
                }
//                ~挂断
                else if (callState == 6) {//PJSUA_INV_STATE_DISCONNECTED(6)断开
                    String comment = sipCallSessionImpl.getLastStatusComment();
                    try {
                        // Recording is stopped on disconnect so recorders do not outlive the call;
                        // any exception is swallowed so the listener still hears about the
                        // disconnect.
                        if (isRecording(sipCallSessionImpl.getCallId())) {//已录制
                            stopRecording(sipCallSessionImpl.getCallId());
                        }
                    } catch (Exception e) {//忽略它
                    }
                    // The reason phrase is compared case-insensitively: "Busy Here" gives 7, "Not
                    // Found" gives 6, and anything else gives 0.
                    if (comment.equalsIgnoreCase("Busy Here")) {
                        onSipSessionState(7, sipCallSessionImpl, accId);
                    } else if (comment.equalsIgnoreCase("Not Found")) {
                        onSipSessionState(6, sipCallSessionImpl, accId);
                    } else {
                        onSipSessionState(0, sipCallSessionImpl, accId);
                    }
                }
            }
        }
//        ~媒体状态
        else if (msg.what == SipEvent.SipMediaState) {
            SipCallSession callInfo = (SipCallSession) msg.obj;
            // Only the media status is copied from the event onto the stored session, which is
            // then put back under the same call id.
            SipCallSessionImpl sipCallSessionImpl = getSipCallSessions().get(callInfo.getCallId());
            sipCallSessionImpl.setMediaStatus(callInfo.getMediaStatus());
            getSipCallSessions().put(callInfo.getCallId(), sipCallSessionImpl);
        }
//        媒体状态变化
        else if (msg.what == SipEvent.SipMediaStateChange){
            onSipMediaStateChange();
        }
    }

    /**
     * Outside CONNECTING(4) or CONFIRMED(5) this returns an empty string, even if the base class
     * knows a codec.
     */
    @Override
    public String getUsingCodes() {
//        ~编码，仅在通话中返回
        return mLastInvState == 4 || mLastInvState == 5 ? super.getUsingCodes() : "";
    }

    /**
     * Returns the pjsua status of call_make_call, or -1 when pjsua is not created; it throws when
     * the account has no pjsua id (-1) or when the callee cannot be turned into a valid URI.
     */
    protected int makeCall(String callee, SipProfileState sipProfileState, Bundle b) throws SameThreadException {
        int status = -1;
        if (isCreated()) {

            if (sipProfileState.getPjsuaId() == -1L) {
                throw new SameThreadException("无效的帐号");
            }

            ToCall toCall = sanitizeSipUri(callee, (int) sipProfileState.getPjsuaId());

            if (toCall == null) {
                throw new SameThreadException("实例化电话失败……");
            }
            pj_str_t uri = pjsua.pj_str_copy(toCall.getCallee());
            // ~拨号
            byte[] userData = new byte[1];
            // One-element array used as an out parameter; call_make_call writes the new call id
            // into slot 0.
            int[] callId = new int[1];
            pjsua_call_setting cs = new pjsua_call_setting();
            pjsua_msg_data msgData = new pjsua_msg_data();
            int pjsuaAccId = toCall.getPjsipAccountId();
            pjsua.call_setting_default(cs);
            // One audio stream by default; video is added only when the bundle sets opt_call_video
            // to true.
            cs.setAud_cnt(1);
            cs.setVid_cnt(0);
            if (b != null && b.getBoolean("opt_call_video", false)) {
                cs.setVid_cnt(1);
            }
            cs.setFlag(0);
//            pool_create 是 PJLIB 中的一个函数，用来创建内存池（memory pool）。
//            内存池是一组预先分配的内存块，用来存储各种对象和数据。
//            在使用内存池时，可以将一组对象和数据存储在内存池中，而不是在内存中逐个分配和释放内存。
//            这样可以大大减少内存管理的开销，从而提高程序的效率。
            pj_pool_t pool = pjsua.pool_create("call_tmp", 512, 512);
//          初始化消息数据
            pjsua.msg_data_init(msgData);
            // Account-specific message data is set up on msgData first, and the extra headers
            // below are appended to that same msgData.
            pjsua.normetix_init_acc_msg_data(pool, pjsuaAccId, msgData);
            if (b != null) {
//                ~添加额外的SIP标头(SIP header)。
                Bundle extraHeaders = b.getBundle("opt_call_extra_headers");
                if (extraHeaders != null) {
                    // Empty values are skipped, a non-success result is only logged, and an
                    // exception for one key is logged while the remaining keys are still
                    // processed.
                    for (String key : extraHeaders.keySet()) {
                        try {
                            String value = extraHeaders.getString(key);
                            if (!TextUtils.isEmpty(value)) {
                                int result = pjsua.normetix_msg_data_add_string_hdr(pool, msgData, pjsua.pj_str_copy(key), pjsua.pj_str_copy(value));
                                if (result != pjsuaConstants.PJ_SUCCESS) {
                                    Log.e(TAG, "Failed to add Xtra hdr (" + key + " : " + value + ") probably not X- header");
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Invalid header value for key : " + key);
                        }
                    }
                }
            }
//            pjsip 发起呼叫
            status = pjsua.call_make_call(pjsuaAccId, uri, cs, userData, msgData, callId);
            if (status == pjsuaConstants.PJ_SUCCESS) {
//                将呼叫ID与要自动发送的DTMF号码存储在一个Map中。
                mDtmfToAutoSend.put(callId[0], toCall.getDtmf());
                Log.d(TAG, "DTMF - Store for " + callId[0] + " - " + toCall.getDtmf());
            }
            // The pool is released on both the success and the failure path of call_make_call.
            pjsua.pj_pool_release(pool);
        }
        return status;
    }

    /**
     * 呼叫回复状态代码
     */
    public int callAnswer(int callId, int code) throws SameThreadException {
        if (isCreated()) {
            pjsua_call_setting cs = new pjsua_call_setting();
            pjsua.call_setting_default(cs);
            cs.setAud_cnt(1);
            cs.setVid_cnt(isUseVideo() ? 1 : 0);

            cs.setFlag(0);//     Call flag, see pjsua_call_flag.
//            cs->aud_cnt 是音频在呼叫中的计数，表示要使用的音频通道数量。
//            cs->vid_cnt 是视频在呼叫中的计数，表示要使用的视频通道数量。
//            cs->flag 是呼叫标志，用于控制呼叫的特定行为和功能。

            return pjsua.call_answer2(callId, cs, code, null, null);
        }
        return -1;
    }

    /**
     * Ends the call with the given SIP status code, or returns -1 when pjsua is not created.
     */
    public int callHangup(int callId, int code) throws SameThreadException {
        if (isCreated()) {
            return pjsua.call_hangup(callId, code, null, null);
        }
        return -1;
    }

//    callId是源电话 destination是目标号码

    public int callXfer(int callId, String destination) throws SameThreadException {
        // The destination string is passed unchanged as the transfer target.
        if (isCreated()) {
            return pjsua.call_xfer(callId, pjsua.pj_str_copy(destination), null);
        }
        return -1;
    }

    /**
     * Attended transfer: callId is transferred to the party on otherCallId, with options handed to
     * pjsua as is.
     */
    public int callXferReplace(int callId, int otherCallId, int options) throws SameThreadException {
        if (isCreated()) {
            return pjsua.call_xfer_replaces(callId, otherCallId, options, null);
        }
        return -1;
    }

    //    规范化 SIP URI
    private ToCall sanitizeSipUri(String sipUri, int accountId) throws SameThreadException {
        ToCall toCall = null;
        SipProfileState acc = hasSipProfileState(accountId);
        if (acc != null) {
//           ——————解析联系人
            SipUri.ParsedSipContactInfos parsed = SipUri.parseSipContact(sipUri);

            if (TextUtils.isEmpty(parsed.domain) || TextUtils.isEmpty(parsed.scheme)) {
                Log.d(TAG, "default acc : " + accountId);
            }

            if (TextUtils.isEmpty(parsed.domain)) {
                parsed.domain = acc.getSipProfile().getDefaultDomain();
            }
            if (TextUtils.isEmpty(parsed.scheme)) {
                if (!TextUtils.isEmpty(acc.getSipProfile().getDefaultUriScheme())) {
                    parsed.scheme = acc.getSipProfile().getDefaultUriScheme();
                } else {
                    parsed.scheme = "sip";
                }
            }
//            先检查并分离数据后半段
            String postDial = null;
            // 从第一个 ',' 或 ';' 起的部分作为 DTMF
            if (!TextUtils.isEmpty(parsed.userName)
                    && (parsed.userName.contains(",") || parsed.userName.contains(";"))) {
                // Example: "100,,2#;5" gives pausePos 3 and stopPos 7, so firstPos is 3, userName
                // becomes "100" and postDial ",,2#;5"; "100;5,1" gives firstPos 3 from the ';'. A
                // ';' at index 0 is chosen only when there is no ','.
                int pausePos = parsed.userName.indexOf(",");
                int stopPos = parsed.userName.indexOf(";");
                int firstPos = pausePos;
                if (pausePos < 0 || (stopPos > 0 && stopPos < pausePos)) {
                    firstPos = stopPos;
                }
                postDial = parsed.userName.substring(firstPos);
//                前半段作为用户名
                parsed.userName = parsed.userName.substring(0, firstPos);
            }
            Log.d(TAG, "will call " + parsed);

            // verify_sip_url returns 0 for a valid URI, and the same string becomes the callee in
            // ToCall.
            if (pjsua.verify_sip_url(parsed.toString(false)) == 0) {
                toCall = new ToCall(accountId, parsed.toString(false), postDial);
            }
        }
        return toCall;
    }

//              时钟率
    public int validateAudioClockRate(int suggestedClockRate) {
        if (getMediaManager() != null) {
            return getMediaManager().validateAudioClockRate(suggestedClockRate);
        }
        return -1;
    }

    /**
     * 更新呼叫选项（视频流）
     */
    public int updateCallOptions(int callId, Bundle options) {
        int result = -1;
//        检查是否包含选项
        if (options.containsKey("opt_call_video")) {
            boolean add = options.getBoolean("opt_call_video");
            SipCallSession ci = getCallInfo(callId);

            if ((add && ci.mediaHasVideo()) || (!add && !ci.mediaHasVideo())) {
                return result;
            }
//            PJSUA_CALL_VID_STRM_ADD	Add new video stream
//            PJSUA_CALL_VID_STRM_REMOVE	Remove existing stream
            result = pjsua.call_set_vid_strm(callId, add ?
                            pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_ADD : pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_REMOVE,
                    null);
        }
        return result;
    }

    //        发送dtmf
    public int sendDtmf(int callId, int keyCode) throws SameThreadException {
        if (!isCreated()) {
            return -1;
        }

        String keyPressed;
        // Digit keys are mapped by offset, for example KEYCODE_5 minus KEYCODE_0 gives "5"; keys
        // other than digits, pound and star go through KeyCharacterMap.getNumber.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            keyPressed = Integer.toString(keyCode - KeyEvent.KEYCODE_0);
        }
        else if (keyCode == KeyEvent.KEYCODE_POUND) {
            keyPressed = "#";
        } else if (keyCode == KeyEvent.KEYCODE_STAR) {
            keyPressed = "*";
        } else {
            KeyCharacterMap km = KeyCharacterMap.load(1);
            keyPressed = String.valueOf(km.getNumber(keyCode));
        }
        return sendDtmf(callId, keyPressed);


    }

    //              --------------短信
    public ToCall sendMessage(String callee, String message, int accountId) throws SameThreadException {
        ToCall toCall = null;
        if (!isCreated()) {
            return toCall;
        }
        toCall = sanitizeSipUri(callee, accountId);
        if (toCall != null) {
            pj_str_t to = pjsua.pj_str_copy(toCall.getCallee());
            //短信内容
            pj_str_t content = pjsua.pj_str_copy(message);
            byte[] userData = new byte[1];
            //~调用短信API发送短信
            int result = pjsua.im_send(toCall.getPjsipAccountId(),
                    to,
                    null, content, null, userData);
            if (result != pjsuaConstants.PJ_SUCCESS) {
                toCall = null;
            }
        }
        return toCall;
    }

    /**
     * 在呼叫期间播放等待音
     */
    public void startWaittoneGenerator(int callId) {
        // A generator is created lazily per call and reused on later starts.
        if (mWaittoneGenerators.get(callId) == null) {
            mWaittoneGenerators.put(callId, new PjStreamDialtoneGenerator(callId, false));
        }
        mWaittoneGenerators.get(callId).startPjMediaWaitingTone();
    }

    /**
     * 停止播放
     */
    public void stopWaittoneGenerator(int callId) {
        if (mWaittoneGenerators.get(callId) != null) {
            mWaittoneGenerators.get(callId).stopDialtoneGenerator();
            // The key stays with a null value, so the next start for this call creates a fresh
            // generator.
            mWaittoneGenerators.put(callId, null);
        }
    }

    /**
     * 暂缓
     */
    public int callHold(int callId) throws SameThreadException {
        if (isCreated()) {
//            ~hold
            return pjsua.call_set_hold(callId, null);
        }
        return -1;
    }

    /**
     * 重新邀请
     */
    public int callReinvite(int callId, boolean unhold) throws SameThreadException {
        if (isCreated()) {
            // With unhold the re-INVITE carries PJSUA_CALL_UNHOLD; otherwise no flag is set.
            return pjsua.call_reinvite(callId,
                    unhold ? pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue() : 0, null);
        }
        return -1;
    }

    /**
     * Empty; GSM call-state changes have no effect on SIP calls here.
     */
    public void onGSMStateChanged(int call_state, String incomingNumber) throws SameThreadException {
    }

    // ------
    // Record feature
    // -----

    public void startRecording(int callId, int writerType) throws SameThreadException {
        // A writerType of 0 is replaced by mode 3. The recorder is started before it is added to
        // the call's list, and the flags change to canRecord false and isRecording true. On
        // IOException or RuntimeException only a log is written and the flags stay as they were.
        if (canRecord(callId)) {
            int writerMode = writerType;
            try {
                if (writerMode == 0) {
                    writerMode = 3;
                }

//                录音
                File recFolder = new File(SipManager.getInstance().getRecordsFolder());
                // The mkdir result is ignored; the call succeeds quietly when the folder already
                // exists.
                recFolder.mkdir();
                IRecorderHandler recoder = new SimpleWavRecorderHandler(getCallInfo(callId), recFolder, writerMode);
                recoder.startRecording();
                // The existing list is reused when present, so repeated starts add more recorders
                // to the same call.
                List<IRecorderHandler> recordersList = mCallRecorders.get(callId, new ArrayList<IRecorderHandler>());
                recordersList.add(recoder);
                mCallRecorders.put(callId, recordersList);
                updateRecordingStatus(callId, false, true);
            } catch (IOException e) {
                Log.e(TAG, "Impossible to record ", e);
            } catch (RuntimeException e) {
                Log.e(TAG, "Impossible to record ", e);
            }
        }
    }

    /**
     * Stop recording of the given call
     *
     * @param callId the sip call id of the call to stop recording on
     */
    public void stopRecording(int callId) throws SameThreadException {
        if (isCreated()) {
            List<IRecorderHandler> recoders = mCallRecorders.get(callId, null);
            if (recoders != null) {
                for (IRecorderHandler recoder : recoders) {
                    recoder.stopRecording();
                }
                // Deleting the entry makes isRecording false, and the status flips back to
                // canRecord true and isRecording false.
                mCallRecorders.delete(callId);
                updateRecordingStatus(callId, true, false);
            }
        }
    }

    /**
     * Check if the call try to record will record to something or not
     *
     * @param callId the sip call id of the call to test for record feature
     * @return true if current call is recordable
     */
    public boolean canRecord(int callId) {
        if (isCreated()) {
            SipCallSession inCall = getCallInfo(callId);
            if (inCall != null) {
                int mediaStatus = inCall.getMediaStatus();
                // Recording is allowed only for media status 1 or 3; any other status, or an
                // unknown call, returns false.
                return (mediaStatus == 1 || mediaStatus == 3);
            }
        }
        return false;
    }

    /**
     * Check if the call is currently recording or not
     *
     * @param callId the sip call id of the call to test for record feature
     * @return true if current call is recording
     */
    public boolean isRecording(int callId) throws SameThreadException {
        List<IRecorderHandler> recorders = mCallRecorders.get(callId, null);
        // An empty list counts as not recording.
        return (recorders != null && recorders.size() > 0);
    }

    private void updateRecordingStatus(int callId, boolean canRecord, boolean isRecording) {
        // Sets the flags on the stored session and puts it back while holding the session array's
        // lock.
        SipCallSessionImpl callInfo = getCallInfo(callId);
        callInfo.setCanRecord(canRecord);
        callInfo.setIsRecording(isRecording);

        synchronized (getSipCallSessions()) {
            getSipCallSessions().put(callId, callInfo);
        }
    }

    /**
     * Returns the live array rather than a copy, so callers read and write the shared state
     * directly.
     */
    public SparseArray<SipCallSessionImpl> getSipCallSessions() {
        return mSipCallSessionImpls;
    }

    /**
     * Returns null for a call id that has no stored session.
     */
    public SipCallSessionImpl getCallInfo(Integer callId) {
        synchronized (mSipCallSessionImpls) {
            return mSipCallSessionImpls.get(callId.intValue(), null);
        }
    }

    /**
     * Builds a new array of the stored sessions in ascending call-id order; the incoming-call busy
     * check uses it.
     */
    public SipCallSessionImpl[] getCalls() {
        if (mSipCallSessionImpls != null) {
            List<SipCallSessionImpl> calls = new ArrayList<>();
            for (int i = 0; i < mSipCallSessionImpls.size(); i++) {
                // Call ids are looked up by stored keys, so every session is found whatever
                // the ids are.
                SipCallSessionImpl call = getCallInfo(mSipCallSessionImpls.keyAt(i));
                if (call != null) {
                    calls.add(call);
                }
            }
            return calls.toArray(new SipCallSessionImpl[calls.size()]);
        }
        return new SipCallSessionImpl[0];
    }

    public SipCallSession getPublicCallInfo(int callId) {
        SipCallSession internalCallSession = getCallInfo(callId);
        // The caller gets a new SipCallSession built from the internal session, so it does not
        // share the stored object.
        return (internalCallSession == null) ? null : new SipCallSession(internalCallSession);
    }

    /**
     * Returns the first active session in ascending call-id order, or null when none is active.
     */
    public SipCallSession getActiveCallInProgress() {
        SipCallSession callInfo;
        for (int i = 0; i < mSipCallSessionImpls.size(); i++) {
            callInfo = getCallInfo(mSipCallSessionImpls.keyAt(i));
            if (callInfo != null && callInfo.isActive()) {
                return callInfo;
            }
        }
        return null;
    }

    /**
     * Same scan as getActiveCallInProgress, but the session must also be ongoing.
     */
    public SipCallSession getActiveCallOngoing() {
        SipCallSession callInfo;
        for (int i = 0; i < mSipCallSessionImpls.size(); i++) {
            callInfo = getCallInfo(mSipCallSessionImpls.keyAt(i));
            if (callInfo != null && callInfo.isActive() && callInfo.isOngoing()) {
                return callInfo;
            }
        }
        return null;
    }


}
