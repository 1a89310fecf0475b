/*
 * Wraps the app's demand-related server calls. Each method packs its arguments into a string map
 * and passes it, with a fixed endpoint, to request or postrequest from BaseRequestInterface. The
 * response reaches the IInfoReceive given to the constructor. Voice upload uses the file overload
 * of postrequest, while postpic compresses an image on a new thread and posts the bytes through
 * the shared HttpRequestTool.
 */
package com.mellalix.didi.client.didi;

import android.widget.Toast;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.base.BaseRequestInterface;
import com.mellalix.didi.client.common.HttpRequestTool;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.imgloader.BitmapCompress;

import java.util.HashMap;
import java.util.Map;

public class DiDiRequestInterface extends BaseRequestInterface {

	public DiDiRequestInterface(IInfoReceive receive) {
		super(receive);
	}

	/**
	 * 滴滴发布/确认
	 * 
	 * @param params
	 * @param showDialog
	 */
	public void sendDemand(Map<String, String> params, boolean showDialog) {
		postrequest("http://www.app-server.example/api/demand/release", params,
				showDialog);
	}

	/**
	 * 发送声音
	 * 
	 * @param fileName
	 * @param fileUri
	 * @param showDialog
	 */
	public void postVoice(String fileName, String fileUri, boolean showDialog) {
		// This overload takes no map or dialog flag, so both are stored on the instance first; the
		// parameter map is left empty. The content type ends with a CRLF pair, as in postpic.
		this.setShowDialog(showDialog);
		this.setParams(new HashMap<String, String>());
		this.postrequest("http://www.app-server.example/api/public/uploadvoice",
				fileName, fileUri, "audio/amr\r\n\r\n");
	}

	/**
	 * 滴滴选择商户
	 * 
	 * @param did
	 *            表示滴滴要求id
	 * @param userid
	 *            用户ID
	 * @param mid
	 *            表示商户id
	 * @param showDialog
	 */
	public void setDemandBusinesser(String did, String userid, String mid,
			boolean showDialog) {
		// Sends the same three keys as cancelDemandBusinesser; the two differ only in endpoint.
		Map<String, String> params = new HashMap<String, String>();
		params.put("did", did);
		params.put("userid", userid);
		params.put("mid", mid);
		request("http://www.app-server.example/api/demand/decide", params, showDialog);
	}

	public void cancelDemandBusinesser(String did, String userid, String mid,
			boolean showDialog) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("did", did);
		params.put("userid", userid);
		params.put("mid", mid);
		request("http://www.app-server.example/api/demand/confirm", params, showDialog);
	}

	/**
	 * 收藏商家
	 * 
	 * @param userid
	 * @param mid
	 * @param type
	 * @param showDialog
	 */
	public void collectDemandBusinesser(String userid, String mid, String type,
			boolean showDialog) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("mid", mid);
		params.put("type", type);
		request("http://www.app-server.example/api/user/collect", params, showDialog);
	}

	/**
	 * 商家基本信息
	 * 
	 * @param userid
	 * @param mid
	 */
	public void getBusinesserInfo(String userid, String mid, boolean showDialog) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("mid", mid);
		request("http://www.app-server.example/api/demand/merchantinfo", params,
				showDialog);
	}
	/**
	 * 推荐商家信息
	 * 
	 * @param userid
	 * @param demandid
	 */
	public void getRecommandBusinessList(String userid,String demandid, boolean showDialog) {
		// Uses the same endpoint as getBusinesserInfo but sends demandid in place of mid.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("demandid", demandid);
		request("http://www.app-server.example/api/demand/merchantinfo", params,
				showDialog);
	}

	/**
	 * A null or empty path returns with no request and no feedback. The parameters are stored on
	 * the instance before the thread starts, and the compression and posting then run off the
	 * calling thread.
	 */
	public void postpic(final String path) {
		if (path == null || "".equals(path)) {
			return;
		}
		final Map<String, String> params = new HashMap<String, String>();
		params.put("type", "5");
		this.setParams(params);
		new Thread() {

			public void run() {
				final byte[] temp = BitmapCompress.compressForDiDi(path);
				// An empty compressed result skips the upload and shows a toast on the UI thread
				// instead.
				if (temp.length > 0) {
					setUrl("http://www.app-server.example/api/public/uploadimage");
					try {
						// The tool is created lazily with the stored receiver, so the upload
						// response reaches the same IInfoReceive as the other calls.
						if (getTool() == null) {
							setTool(new HttpRequestTool(getReceive()));
						}
						getTool().setTimeout(20000);
						getTool().setProgressDialogTitle("正在发布，请稍后");
						getTool().setProgressDialog(getActivity());
						getTool().doPost(
								getUrl(),
								getParams(),
								temp,
								"file" + System.currentTimeMillis() + ".jpg",
								"image/jpeg\r\n\r\n");
					} catch (Exception e) {
						// On any exception only the progress dialog is hidden; nothing here calls
						// the receiver.
						e.printStackTrace();
						getTool().hideProgressDialog();
					}
				} else {
					// The toast needs an attached activity; without one the failure goes
					// unreported.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getActivity(), "上传的文件不存在，请重新选择!",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}.start();

	}

	public void sendLabel(Map<String, String> params, boolean showDialog) {
		postrequest("http://www.app-server.example/api/demand/label", params,
				showDialog);
	}

	/**
	 * 查看或编辑滴滴
	 * 
	 * @param params
	 * @param showDialog
	 */
	public void sendAndEdit(String url, Map<String, String> params,
			boolean showDialog) {
		// The caller supplies the endpoint, so the same call serves both viewing and editing.
		request(url, params, showDialog);
	}

	/**
	 * 后台运行滴滴
	 * 
	 * @param params
	 * @param showDialog
	 */
	public void sendBackgroundWait(Map<String, String> params,
			boolean showDialog) {
		request("http://www.app-server.example/api/demand/bgrun", params, showDialog);
	}

	/**
	 * 结束滴滴
	 * 
	 * @param params
	 * @param showDialog
	 */
	public void sendendDemand(Map<String, String> params, boolean showDialog) {
		request("http://www.app-server.example/api/demand/end", params, showDialog);
	}

	public void getNearMerchants(String sid, double longitude,
			double latitude, boolean showDialog) {
		Map<String, String> params = new HashMap<String, String>();
		// The user id comes from the current login info and is put in the map as it is.
		String userid = ClientApplication.getApplication().getLoginInfo()
				.getUserid();
		params.put("userid", userid);
		params.put("sid", sid);
		params.put("longitude", longitude + "");
		params.put("latitude", latitude + "");
		request("http://www.app-server.example/api/demand/nearmerchant", params,
				showDialog);
	}

	/**
	 * Adds city, radius and type to the first overload's fields and uses a different endpoint.
	 * Numbers become strings by concatenation, so a longitude of 12.5 is sent as "12.5" and a
	 * radius of 300 as "300".
	 */
	public void getNearMerchants(String sid, double longitude,
			double latitude, String city, int radius, int type,
			boolean showDialog) {
		Map<String, String> params = new HashMap<String, String>();
		String userid = ClientApplication.getApplication().getLoginInfo()
				.getUserid();
		params.put("userid", userid);
		params.put("sid", sid);
		params.put("longitude", longitude + "");
		params.put("latitude", latitude + "");
		params.put("city", city);
		params.put("radius", radius + "");
		params.put("type", type + "");

		request("http://www.app-server.example/api/demand/near", params, showDialog);
	}
}
