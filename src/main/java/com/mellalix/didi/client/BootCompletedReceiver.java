/*
 * On any broadcast it receives, this logs the stored user back in through AppManager, and does
 * nothing when there is no saved login info or the user id is null or empty.
 */
package com.mellalix.didi.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellalix.didi.client.base.AppManager;
import com.mellalix.didi.client.login.LoginUserInfoBean;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LoginUserInfoBean member = ClientApplication.getApplication()
				.getLoginInfo();
		if (member == null || member.getUserid() == null
				|| "".equals(member.getUserid())) {
			return;
		}
		AppManager.AppLogin(ClientApplication.getApplication(),
				member.getUserid());
	}
}
