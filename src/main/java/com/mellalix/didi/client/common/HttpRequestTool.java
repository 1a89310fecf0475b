package com.mellalix.didi.client.common;

import android.app.Activity;

import com.mellalix.didi.client.view.DialogLoading;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Runs a request against the server, shows the loading dialog while it runs and hands the
 * answer to the receiver with its type: status 1 is OK, another status FAILED, no answer TIMEOUT.
 * Callers run it on a worker thread; the receiver is called there too.
 */
public class HttpRequestTool {

	private IInfoReceive receive;
	private int timeout = HttpRequestImpl.CONNECTION_TIMEOUT;
	private String progressDialogTitle;
	private Activity activity;
	private DialogLoading dialog;
	private volatile boolean cancelled;

	public HttpRequestTool(IInfoReceive receive) {
		this.receive = receive;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setProgressDialogTitle(String title) {
		this.progressDialogTitle = title;
	}

	/** Shows the loading dialog over the activity until the answer comes. */
	public void setProgressDialog(final Activity activity) {
		this.activity = activity;
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing() || cancelled) {
					return;
				}
				dialog = progressDialogTitle == null ? new DialogLoading(activity)
						: new DialogLoading(activity, progressDialogTitle);
				dialog.show();
			}
		});
	}

	public void hideProgressDialog() {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = null;
			}
		});
	}

	/** Stops the receiver from being told of an answer still on its way. */
	public void cancel() {
		cancelled = true;
		hideProgressDialog();
	}

	public void doGet(String url, Map<String, String> params) {
		String query = "";
		try {
			query = HttpRequestImpl.encodeParams(params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String full = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		try {
			deliver(HttpRequestImpl.get(full, timeout), true);
		} catch (IOException e) {
			deliver(HttpRequestImpl.failure(e), false);
		}
	}

	public void doPost(String url, Map<String, String> params) {
		try {
			deliver(new String(HttpRequestImpl.post(url, params, timeout), "UTF-8"), true);
		} catch (IOException e) {
			deliver(HttpRequestImpl.failure(e), false);
		}
	}

	public void doPost(String url, Map<String, String> params, byte[] data, String fileName,
			String mimeHeader) {
		try {
			deliver(HttpRequestImpl.upload(url, params, data, fileName, mimeHeader, timeout), true);
		} catch (IOException e) {
			deliver(HttpRequestImpl.failure(e), false);
		}
	}

	private void deliver(String body, boolean answered) {
		hideProgressDialog();
		if (cancelled || receive == null) {
			return;
		}
		// Some answers start with a byte order mark.
		if (body.startsWith("\uFEFF")) {
			body = body.substring(1);
		}
		IInfoReceive.ReceiveMsgType type;
		try {
			JSONObject json = new JSONObject(body);
			if (!answered) {
				type = IInfoReceive.ReceiveMsgType.TIMEOUT;
			} else if (json.optInt("status", 0) == 1) {
				type = IInfoReceive.ReceiveMsgType.OK;
			} else {
				type = IInfoReceive.ReceiveMsgType.FAILED;
			}
		} catch (Exception e) {
			body = "{\"data\":\"\",\"info\":\"\",\"status\":0}";
			type = IInfoReceive.ReceiveMsgType.FAILED;
		}
		receive.onMsgReceiver(new IInfoReceive.ResponseObj(body, type));
	}
}
