/*
 * Shows three switches for system messages, bell and vibration, and ties each one to a flag in
 * ClientApplication. A checked switch means that kind of notice is closed, not enabled. initData
 * copies the stored flags onto the switches, and initEvent writes each change back. Toggling the
 * message switch also stops or resumes the JPush service.
 */
package com.mellalix.didi.client.personal;

import android.content.Context;
import android.view.View;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.jpush.JpushService;
import com.mellalix.didi.client.view.SlipButton;

/**
 * 个人中心--通知设置
 *
 */
public class PersonalSettingNotice extends BaseActivity {
    private Context mContext;

    private SlipButton sbPSNMsgNotice;
    private SlipButton sbPSNBellNotice;
    private SlipButton sbPSNVibratorNotice;

    /**
     * Dereferences the switches, so initView must already have found them.
     */
    @Override
    public void initData() {
        if (ClientApplication.getApplication().isCloseReceiveSystemMsg()) {
            sbPSNMsgNotice.setCheck(true);
        } else {
            sbPSNMsgNotice.setCheck(false);
        }
        if (ClientApplication.getApplication().isCloseBell()) {
            sbPSNBellNotice.setCheck(true);
        } else {
            sbPSNBellNotice.setCheck(false);
        }
        if (ClientApplication.getApplication().isCloseVibrator()) {
            sbPSNVibratorNotice.setCheck(true);
        } else {
            sbPSNVibratorNotice.setCheck(false);
        }

    }

    @Override
    public void initEvent() {
        sbPSNMsgNotice.SetOnChangedListener(new SlipButton.OnChangedListener() {


            @Override
            public void OnChanged(final boolean CheckState) {
                // Stores the flag before starting or stopping push, so checked (true) stops JPush
                // and unchecked resumes it.
                ClientApplication.getApplication().setIsCloseReceiveSystemMsg(CheckState);
                if (CheckState) {
                    JpushService.stopJpushService(ClientApplication.getApplication());
                } else {
                    JpushService.resumeJpushService(ClientApplication.getApplication());
                }
            }
        });

        sbPSNBellNotice.SetOnChangedListener(new SlipButton.OnChangedListener() {


            @Override
            public void OnChanged(final boolean CheckState) {
                // Only records the flag here, with no service call, unlike the message switch.
                ClientApplication.getApplication().setIsCloseBell(CheckState);
            }
        });
        sbPSNVibratorNotice.SetOnChangedListener(new SlipButton.OnChangedListener() {


            @Override
            public void OnChanged(final boolean CheckState) {
                ClientApplication.getApplication().setIsCloseVibrator(CheckState);
            }
        });

    }

    @Override
    public void initView() {
        mContext = this;
        setContentView(R.layout.personal_setting_notice);

        CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                PersonalSettingNotice.this.onBackPressed();
            }
        }, "通知设置");
        sbPSNMsgNotice = (SlipButton) this.findViewById(R.id.sbPSNMsgNotice);
        sbPSNBellNotice = (SlipButton) this.findViewById(R.id.sbPSNBellNotice);
        sbPSNVibratorNotice = (SlipButton) this.findViewById(R.id.sbPSNVibratorNotice);

    }

    @Override
    public boolean debug() {
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
