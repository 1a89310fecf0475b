package com.mellalix.didi.client.base;

import android.app.Activity;
import android.os.Environment;

import com.mellalix.didi.client.common.HttpRequestImpl;
import com.mellalix.didi.client.common.HttpRequestTool;
import com.mellalix.didi.client.common.IInfoReceive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the request classes: each request runs on its own thread through an HttpRequestTool,
 * which hands the answer to the receiver.
 */
public class BaseRequestInterface {

	private IInfoReceive receive;
	private HttpRequestTool tool;
	private Map<String, String> params = new HashMap<String, String>();
	private String url;
	private boolean showDialog;
	private Activity activity;
	private String dialogTitle;
	private Thread thread;

	public BaseRequestInterface(IInfoReceive receive) {
		this.receive = receive;
	}

	/** A GET with the parameters in the query. */
	public void request(String url, Map<String, String> params, boolean showDialog) {
		start(url, params, showDialog, false);
	}

	/** A form POST. */
	public void postrequest(String url, Map<String, String> params, boolean showDialog) {
		start(url, params, showDialog, true);
	}

	/** A multipart upload of bytes, with the parameters set before. */
	public void postrequest(final String url, final String fileName, final byte[] data,
			final String mimeHeader) {
		this.url = url;
		final Map<String, String> params = this.params;
		final HttpRequestTool tool = this.tool = new HttpRequestTool(receive);
		run(new Runnable() {
			@Override
			public void run() {
				tool.doPost(url, params, data, fileName, mimeHeader);
			}
		});
	}

	/** A multipart upload of a local file, with the parameters set before. */
	public void postrequest(final String url, final String fileName, final String filePath,
			final String mimeHeader) {
		this.url = url;
		final Map<String, String> params = this.params;
		final HttpRequestTool tool = this.tool = new HttpRequestTool(receive);
		run(new Runnable() {
			@Override
			public void run() {
				byte[] data;
				try {
					data = readFile(filePath);
				} catch (IOException e) {
					e.printStackTrace();
					data = new byte[0];
				}
				tool.doPost(url, params, data, fileName, mimeHeader);
			}
		});
	}

	private void start(final String url, final Map<String, String> params, boolean showDialog,
			final boolean post) {
		this.url = url;
		this.params = params;
		this.showDialog = showDialog;
		final HttpRequestTool tool = this.tool = new HttpRequestTool(receive);
		run(new Runnable() {
			@Override
			public void run() {
				if (post) {
					tool.doPost(url, params);
				} else {
					tool.doGet(url, params);
				}
			}
		});
	}

	private void run(Runnable work) {
		tool.setProgressDialogTitle(dialogTitle);
		if (showDialog) {
			tool.setProgressDialog(activity);
		}
		thread = new Thread(work);
		thread.start();
	}

	/** Ends the request that runs: its answer no longer reaches the receiver. */
	public void stop() throws InterruptedException {
		if (tool != null) {
			tool.cancel();
		}
		if (thread != null) {
			thread.interrupt();
		}
	}

	/**
	 * Downloads a file to relDir/fileName on external storage and returns its path, or "FAILED".
	 * Blocks: callers run it on a worker thread.
	 */
	public String downLoadVoice(String url, String relDir, String fileName) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), relDir);
			dir.mkdirs();
			File file = new File(dir, fileName);
			if (!HttpRequestImpl.download(url, file)) {
				return "FAILED";
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "FAILED";
		}
	}

	private static byte[] readFile(String path) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
		} finally {
			in.close();
		}
		return data;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public HttpRequestTool getTool() {
		return tool;
	}

	public void setTool(HttpRequestTool tool) {
		this.tool = tool;
	}

	public IInfoReceive getReceive() {
		return receive;
	}
}
