/*
 * Plays the ringtone and vibration for an incoming SIP call and stops both. The ringtone is
 * resolved once from SipManager's setting, with the system default as a fallback, and is kept
 * until stopRingtone clears it; the vibrator handle is fetched again on each play.
 */
package com.normetix.core;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class SipRingManager {
    private Context mContext;
    private Ringtone mRingtone;
    private Vibrator mVibrator;

    /**
     * Android vibrator pattern: wait 0 ms, vibrate 1000 ms, pause 1000 ms; playRingtone repeats it
     * from index 1, giving one second on and one second off until cancelled.
     */
    public static final long[] vibratePattern = {0, 1000, 1000};

    public SipRingManager(Context context) {
        this.mContext = context;
    }

    /**
     * 播 放 铃 声
     */
    public void playRingtone() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        int vibrateSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
//        ~键盘管理器
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        try {
//            ~获取铃音
            if (mRingtone == null) {
                String sUriSipRingtone = SipManager.getInstance().getRingTone();
                if (TextUtils.isEmpty(sUriSipRingtone)) {
                    sUriSipRingtone = Settings.System.DEFAULT_RINGTONE_URI.toString();
                }
                mRingtone = RingtoneManager.getRingtone(mContext, Uri.parse(sUriSipRingtone));
            }

            // Sound plays only in normal ringer mode, while vibration runs in both normal and
            // vibrate modes.
            if (mRingtone != null && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
//                ~响
                mRingtone.play();
            }
//            ~震动
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (mVibrator!=null && ringerMode != AudioManager.RINGER_MODE_SILENT){
                mVibrator.vibrate(vibratePattern,1);
            }
        } catch (Exception e) {
            // Any exception is logged so that a ringing failure does not reach the caller.
            Log.e("SipRingManager", "playRingtone failed", e);
        }
    }

    public void stopRingtone() {
        if (mRingtone != null) {
            mRingtone.stop();
        }
        // Both fields are cleared so the next playRingtone reads the ringtone setting again.
        mRingtone = null;
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        mVibrator = null;
    }
}
