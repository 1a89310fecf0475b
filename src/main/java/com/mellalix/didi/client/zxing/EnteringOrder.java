/*
 * Shows the logged-in user's list of followed parcel tracking numbers and lets the user open, add
 * or unfollow entries. initView puts the scanner's result in the input field and starts a spinner.
 * When a user id exists, it runs EnteringOrderAsyncTask with only that id to fetch the list, and
 * onPostExecute copies the parsed rows into ExpressOrderList and builds the adapter. Tapping a row
 * or the button opens DiDiExpressDetail, and onActivityResult adds or drops the returned number. A
 * long press confirms an unfollow, reruns the task with an enumber key and, on status "1", removes
 * the row whose index DialogForNewVersion stored in position.
 */
package com.mellalix.didi.client.zxing;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.didi.DiDiExpressDetail;
import com.mellalix.didi.client.didi.ExpressDetailBean;
import com.mellalix.didi.client.view.APopupWindow;
import com.mellalix.didi.client.view.DialogForTwoButtonView;
import com.mellalix.didi.client.view.TipsToast;
import com.mellalix.didi.client.view.XListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnteringOrder extends BaseActivity {

	private EditText editText_scan;
	private XListView xListView;
	private Button button;
	private ImageView txt_box321_clearall_btn;
	private ImageView ivEnteringCenLoading;
	private EnteringOrderAsyncTask asyncTask;
	private EnteringListViewAdapter adapter;
	/**
	 * Index into ExpressOrderList of the row being unfollowed. DialogForNewVersion sets it and the
	 * unfollow task's onPostExecute reads it.
	 */
	private int position;
	private ClientApplication application = ClientApplication
			.getApplication();
	/**
	 * Backing list read directly by the adapter. It is changed only on the UI thread, in
	 * onPostExecute and onActivityResult; background parsing first goes into the task's own list.
	 */
	private List<ExpressOrderBean> ExpressOrderList;

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_entering_order);
		xListView = (XListView) findViewById(R.id.xianview_scan_order);
		editText_scan = (EditText) findViewById(R.id.editText_scan);
		// 扫描页读到的运单号先填进输入框
		editText_scan.setText(getIntent().getStringExtra(MipcaActivityCapture.RESULT));
		button = (Button) findViewById(R.id.btn_entering_order);
		txt_box321_clearall_btn = (ImageView) findViewById(R.id.txt_box321_clearall_btn);
		ivEnteringCenLoading = (ImageView) findViewById(R.id.ivEnteringCenLoading);

		ExpressOrderList = new ArrayList<ExpressOrderBean>();

		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		}, "录入运单号");
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				this, R.anim.dialog_loading_animation);
		ivEnteringCenLoading.startAnimation(hyperspaceJumpAnimation);
		// Kept in a field so onBackPressed can cancel this first load. An AsyncTask instance runs
		// only once, so each unfollow creates a new one.
		asyncTask = new EnteringOrderAsyncTask();

		// Without a user id no request is made. The spinner is stopped here because onPostExecute,
		// which normally does it, will not run, and the adapter stays unset until onActivityResult
		// creates it.
		if (application.getLoginInfo() != null
				&& !"".equals(application.getLoginInfo())
				&& application.getLoginInfo().getUserid() != null
				&& !"".equals(application.getLoginInfo().getUserid())) {

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userid", application.getLoginInfo().getUserid());
			// The map has no enumber key, which makes doInBackground fetch the list rather than
			// send an unfollow.
			asyncTask.execute(hashMap);
		} else {
			ivEnteringCenLoading.clearAnimation();
			ivEnteringCenLoading.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
		// Both pull gestures are off, so the list changes only through the task or through
		// returned results.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
	}

	@Override
	public void initEvent() {
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// XListView keeps a header at position 0, so data rows start at 1 and map to
				// adapter index position - 1. For example, tapping position 3 opens item 2.
				// Positions past the last row are ignored.
				if (position == 0 || position > adapter.getCount()) {
					return;
				}
				Intent i = new Intent();
				i.setClass(getApplicationContext(), DiDiExpressDetail.class);
				i.putExtra("express_number", adapter.getItem(position - 1)
						.getNumber());
				// onActivityResult does not check this request code 10. It reacts to any RESULT_OK
				// that carries the detail extra.
				startActivityForResult(i, 10);
			}
		});

		xListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same header offset as the click handler. Returning true consumes the long press
				// so no item click follows it.
				if (position == 0 || position > adapter.getCount()) {
					return true;
				}
				// Passes the raw list position; DialogForNewVersion subtracts the header offset.
				DialogForNewVersion("是否要取消该运单号的关注", position);
				return true;
			}
		});

		txt_box321_clearall_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText_scan.setText("");
			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks the untrimmed text; trimming happens only when the number is put into the
				// intent.
				if ("".equals(editText_scan.getText().toString())) {
					showToast(EnteringOrder.this, "请输入运单号", 0);
				} else {
					Intent i = new Intent();
					i.setClass(getApplicationContext(),
							DiDiExpressDetail.class);
					i.putExtra("express_number", editText_scan.getText()
							.toString().trim());
					startActivityForResult(i, 10);
					// Cleared right after launching, so the field is empty when the user comes
					// back.
					editText_scan.setText("");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The flag "1" means add the returned number and "0" means remove it.
		if (resultCode == RESULT_OK) {
			Serializable serializable = data
					.getSerializableExtra("express_detail_callback");
			if (serializable != null) {
				ExpressDetailBean expressDetailBean = (ExpressDetailBean) serializable;
				if ("1".equals(data.getStringExtra("express_add_or_cancel"))) {
					ExpressOrderBean expressOrderBean = new ExpressOrderBean();
					expressOrderBean.setCompany(expressDetailBean.getCom());
					expressOrderBean.setNumber(expressDetailBean.getNu());
					// If the number is already listed, the method returns before
					// updateOrderAdapter and the list is unchanged.
					for (int i = 0; i < ExpressOrderList.size(); i++) {
						ExpressOrderBean orderBean = ExpressOrderList.get(i);
						if (orderBean.getNumber().equals(
								expressDetailBean.getNu()))
							return;
					}
					ExpressOrderList.add(expressOrderBean);
				} else if ("0"
						.equals(data.getStringExtra("express_add_or_cancel"))) {
					for (int i = 0; i < ExpressOrderList.size(); i++) {
						ExpressOrderBean orderBean = ExpressOrderList.get(i);
						if (orderBean.getNumber().equals(
								expressDetailBean.getNu())) {
							ExpressOrderList.remove(orderBean);
						}
					}
				}
				// Reached after either branch and for any other flag value, so the view is
				// refreshed.
				updateOrderAdapter();
			}
		}
	}

	/**
	 * The first call creates and attaches the adapter; later calls only notify it. The adapter
	 * reads ExpressOrderList itself, so there is no copy to keep in step.
	 */
	private void updateOrderAdapter() {
		if (adapter == null) {
			adapter = new EnteringListViewAdapter();
			xListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds no data of its own; every method reads the outer ExpressOrderList.
	 */
	private class EnteringListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (ExpressOrderList != null) ? ExpressOrderList.size() : 0;
		}

		@Override
		public ExpressOrderBean getItem(int arg0) {
			return (ExpressOrderList != null) ? ExpressOrderList.get(arg0)
					: null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			// A new row is inflated and its holder stored in the tag; a recycled row gets its
			// holder back, so findViewById runs once per row view.
			ViewHolder holder = null;
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = LayoutInflater.from(EnteringOrder.this).inflate(
						R.layout.didi_express_order_item, null);
				holder.number = (TextView) arg1.findViewById(R.id.tvDEDNumber);
				holder.company = (TextView) arg1
						.findViewById(R.id.tvDEDCompany);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}

			ExpressOrderBean bean = ExpressOrderList.get(arg0);
			holder.number.setText(bean.number);
			holder.company.setText(bean.company);
			return arg1;
		}

	}

	private class ViewHolder {

		private TextView number;
		private TextView company;

		public TextView getNumber() {
			return number;
		}

		public void setNumber(TextView number) {
			this.number = number;
		}

		public TextView getCompany() {
			return company;
		}

		public void setCompany(TextView company) {
			this.company = company;
		}

	}

	/**
	 * Row model with a tracking number and company name, built from the server fields enumber and
	 * company or from the detail screen's nu and com.
	 */
	public class ExpressOrderBean {
		String number;
		String company;

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getCompany() {
			return company;
		}

		public void setCompany(String company) {
			this.company = company;
		}
	}

	/**
	 * Serves two requests, chosen by whether the map has an enumber key. Without the key it
	 * fetches the user's list into loaded; with it the unfollow call is sent and removed is set on
	 * success. Results wait in fields until onPostExecute applies them on the UI thread.
	 */
	private class EnteringOrderAsyncTask extends
			AsyncTask<HashMap<String, String>, Void, String> {

		String result = null;
		byte[] byt = null;
		HashMap<String, String> hashMap = null;
		List<ExpressOrderBean> loaded = new ArrayList<ExpressOrderBean>();
		boolean removed = false;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			ivEnteringCenLoading.clearAnimation();
			ivEnteringCenLoading.setVisibility(View.GONE);
			// For an unfollow task loaded is empty, so addAll changes nothing; for a list fetch
			// removed stays false.
			ExpressOrderList.addAll(loaded);
			if (removed) {
				// Uses the index saved by DialogForNewVersion. A long press at position 3 saves 2,
				// which removes the third row.
				ExpressOrderList.remove(position);
			}
			updateOrderAdapter();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			hashMap = params[0];
			try {
				// The login is checked again here. Without it byt stays null, nothing is parsed,
				// and only the spinner is cleared afterwards.
				if (application.getLoginInfo() != null
						&& !"".equals(application.getLoginInfo())
						&& application.getLoginInfo().getUserid() != null
						&& !"".equals(application.getLoginInfo().getUserid())) {
					if (hashMap.get("enumber") != null) {
						byt = httpGetFromServer(
								"http://www.api-host.example/api/user/express"
										+ "?userid=" + hashMap.get("userid")
										+ "&enumber=" + hashMap.get("enumber"),
								"utf-8");
					} else {
						byt = httpGetFromServer(
								"http://www.api-host.example/api/user/express"
										+ "?userid=" + hashMap.get("userid"),
								"utf-8");
					}
				}
			} catch (Exception e) {
				// A network failure, timeout or bad URL ends here. The toast is posted to the main
				// looper because doInBackground runs off the UI thread.
				e.printStackTrace();
				// 弹出提示框
				new Handler(getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						showTipToast("网络异常!", 0, TipsToast.DialogType.LOAD_FAILURE);
					}
				});
			}
			// result stays null when no request was made, it threw, or the HTTP code was not 200,
			// 404 or 503.
			if (byt != null) {
				result = new String(byt);
			}
			JSONObject jsonobj;
			try {
				if (result != null) {
					jsonobj = new JSONObject(result);
					// Status "1" is success. The built 404 and 503 bodies and any server error go
					// to the else branch, which shows their info text.
					if ("1".equals(jsonobj.getString("status"))) {
						if (hashMap.get("enumber") == null) {
							// Each element needs company and enumber. A missing field throws
							// JSONException and ends the loop, but the beans already added to
							// loaded are still shown.
							JSONArray array = jsonobj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								ExpressOrderBean bean = new ExpressOrderBean();
								bean.setCompany(object.getString("company"));
								bean.setNumber(object.getString("enumber"));
								loaded.add(bean);
							}
						} else {
							removed = true;
						}
					} else {
						// 弹出提示框
						new Handler(getMainLooper()).post(new Runnable() {

							@Override
							public void run() {
								try {
									showToast(EnteringOrder.this,
											jsonobj.getString("info"), 0);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * 
	 * Description:读取流
	 * 
	 * @param path
	 *            请求路径
	 * @param encoding
	 *            编码
	 * @return
	 * @throws Exception
	 */
	private static byte[] httpGetFromServer(String path, String encoding)
			throws Exception {
		byte[] result = null;
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000); // 连接服务器等待时间
		conn.setReadTimeout(3000); // 数据接收等待时间
		conn.setRequestMethod("GET");
		InputStream is = null;
		try {
		conn.connect();
		int code = conn.getResponseCode(); // code==200代表访问成功
		// Only 200 returns the real body. 404 and 503 return a built JSON body with that numeric
		// status and a message, so callers show it. Any other code leaves result null.
		switch (code) {
		case HttpURLConnection.HTTP_OK: // 200
			is = conn.getInputStream(); // 取返回的数据
			// Reads 1 KB chunks until read returns -1, so a body of any length is collected.
			byte[] buff = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len = 0;
			while ((len = is.read(buff)) != -1) {
				baos.write(buff, 0, len);
				baos.flush();
			}
			result = baos.toByteArray();
			baos.close();
			is.close();
			break;
		case HttpURLConnection.HTTP_NOT_FOUND: // 404
			String temp = "{\"data\":\"\",\"info\":\"" + "网络问题!"
					+ "\",\"status\":" + "404}";
			result = temp.getBytes();
			break;
		case HttpURLConnection.HTTP_UNAVAILABLE: // 503
			String temp1 = "{\"data\":\"\",\"info\":\"" + "连接服务器超时?"
					+ "\",\"status\":" + "503}";
			result = temp1.getBytes();
			break;
		default:
		}
		} finally {
			// Runs on success and when connect or read throws, so the stream is closed and the
			// connection released either way.
			if (is != null) {
				is.close();
			}
			conn.disconnect();
		}
		return result;
	}

	/**
	 * Saves position - 1 for onPostExecute and shows a confirm dialog. Only the confirm button
	 * starts the unfollow. Its listener uses the same position - 1 to read the number, so the row
	 * removed is the one whose number was sent.
	 */
	private void DialogForNewVersion(String nitice, int position) {
		this.position = position - 1;
		new DialogForTwoButtonView(this,
				"取消关注", nitice, "确定", new APopupWindow.onClickItemListener() {

					@Override
					public void clickItem(View v) {
						// If no user id is present, confirming does nothing.
						if (application.getLoginInfo() != null
								&& !"".equals(application.getLoginInfo())
								&& application.getLoginInfo().getUserid() != null
								&& !"".equals(application.getLoginInfo()
										.getUserid())) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("userid", application.getLoginInfo()
									.getUserid());
							hashMap.put("enumber", adapter.getItem(
									position - 1).getNumber());
							EnteringOrderAsyncTask orderAsyncTask = new EnteringOrderAsyncTask();
							orderAsyncTask.execute(hashMap);
						}
					}
				}, "取消", new APopupWindow.onClickItemListener() {

					@Override
					public void clickItem(View v) {
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Only the first list-loading task is cancelled. A cancelled AsyncTask skips
		// onPostExecute, so an interrupted load adds no rows.
		if (asyncTask != null && !asyncTask.isCancelled()) {
			asyncTask.cancel(true);
		}
	}
}
