/*
 * Shows a dialog when the IM connection reports a login conflict, letting the user either log out
 * or reconnect. onCreate builds the dialog text from string resources and shows it at once. Each
 * button finishes this activity after its action, and reconnecting also restarts the push service
 * and registers the current user with it.
 */
package com.mellalix.didi.client.xmpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.AppManager;
import com.mellalix.didi.client.jpush.JpushService;
import com.mellalix.xmpp.core.manager.ConnectionManager;

/**
 * 连接冲突dialog activity，这里主要重写onCreate函数创建dialog，并设置相关的点击事件。
 */

public class ConflictDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String appName = getString(R.string.app_name);
		String tips = getString(R.string.xmpp_imservice_confilct_tips);
		Dialog dialog=createXmppConnDialog(this, appName + tips, getString(R.string.other_login));
		dialog.show();
	}
	
	public Dialog createXmppConnDialog(Context context, String title,
			String message) {
		// The context must be an Activity, or this cast throws; both button handlers finish that
		// activity.
		final Activity activity=(Activity) context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(message);
		builder.setNegativeButton("退出登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AppManager.AppConfictLoginOut(context);
				activity.finish();
			}
		});
		builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reconnects first, then sets up push; this button does not call dismiss itself.
				ConnectionManager.connect();
				openJpushService(context);
				activity.finish();
			}
		});

		AlertDialog dialog = builder.create();
		// With both flags off, the dialog closes only through one of its two buttons, not through
		// back presses or outside taps.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}
	
	
	/**
	 * 设置推送的用户信息
	 */
	private void openJpushService(Context context) {
		// Skips push setup entirely when there is no login info; otherwise the user is registered
		// as the user ID followed by "_1_dd".
		if (ClientApplication.getApplication().getLoginInfo() != null) {
			String userid = ClientApplication.getApplication().getLoginInfo().getUserid(); 
			// 开启服务
			JpushService.resumeJpushService(ClientApplication.getApplication());
			// 设置用户
			JpushService.setJpushServiceUser(ClientApplication.getApplication(), userid + "_1_dd", "android");
		}
	}

}
