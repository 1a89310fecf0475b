/*
 * Lets the user pick one of their saved trucks or, in edit mode, update or delete them, keeping
 * each change in step with the server. initData loads the list through truck(). The bottom bar and
 * each row's update icon open DidiTruckType with request code 200, and onActivityResult passes its
 * result to addtruck or editruck depending on isb. Every request posts its reply to a new
 * DidiCarsSelectAndEditHandler with what = 0 (add), 1 (list or delete) or 2 (edit), which parses
 * the JSON and changes lAndEditBenns. posit and didiTruckType carry the row and the chosen type
 * from the click to the reply, so they must not change while a request is pending.
 */
package com.mellalix.didi.client.didi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.common.IInfoReceive.ResponseObj;
import com.mellalix.didi.client.view.TipsToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DidiCarsSelectAndEdit extends BaseActivity implements
		OnItemClickListener {
	/**
	 * Extra key read at start for the caller's current truck id, and written back on exit when
	 * that truck was deleted here.
	 */
	public static final String INTENT_CHECKBOXID = "checkboxId";

	/**
	 * Trucks shown in the list. It is null until the first list reply creates it; add, edit and
	 * delete replies then change it by index.
	 */
	private List<CarsSelectAndEditBenn> lAndEditBenns;
	/** 已有车辆类型方面 **/
	private ListView lvDCHCarsHas;
	private CarHasAdapter mCarHasAdapter;
	/**
	 * Toggled by the title bar's right button. getView reads it for every row, so the adapter must
	 * be refreshed after each change.
	 */
	private boolean isShowEdit = false; // 是对lv 子类的编辑 显示
	private TextView tvRightButton;
	/**
	 * Replaced on each request; the request callbacks check it for null before posting.
	 */
	private DidiCarsSelectAndEditHandler didiCarsSelectAndEditHandler; // 一个总handler
	/**
	 * Last truck type returned by DidiTruckType. The add and edit replies build the new row from
	 * it rather than from the server reply.
	 */
	DidiTruckTypeBeen didiTruckType;
	private String userid;
	/**
	 * True only between a row's update click and the result for that click. The bottom bar clears
	 * it so that a new pick is sent as an add.
	 */
	private boolean isb = false; // 是否是编辑车辆的
	/**
	 * Row index of the last update or delete click. The edit and delete replies use it to replace
	 * or remove that row.
	 */
	private int posit;
	private Context mContext;
	private LinearLayout llDCHBottom;// 车辆类型选择页面。 活动。
	/**
	 * Id sent with the last delete request; it is compared with intentCheckboxId when that request
	 * succeeds.
	 */
	private String deleteCheckboxId;
	private String intentCheckboxId;// 传入的箱型
	/**
	 * Set when the caller's current truck was deleted, so that onBackPressed returns RESULT_OK
	 * with the deleted id.
	 */
	private boolean isDeleteCheckboxId = false;
	/**
	 * Latest request. Each new request replaces it, so onDestroy only stops the most recent one.
	 */
	private DiDiRequestInterface requestInterface;

	@Override
	public void initData() {
		// An empty id makes truck() fetch the list only, without sending a delete.
		truck(userid, "", true);
	}

	/**
	 * 更新lv子类的信息
	 */
	private void updateCarsHasAdapter() {
		// The adapter is created once, around the list reference held at that moment; later calls
		// only notify it.
		if (mCarHasAdapter == null) {
			mCarHasAdapter = new CarHasAdapter(this.mContext, lAndEditBenns);
			lvDCHCarsHas.setAdapter(mCarHasAdapter);
		} else {
			mCarHasAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initEvent() {
		llDCHBottom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any pending edit, so the picked type is sent as a new truck in
				// onActivityResult.
				isb = false;
				startActivityForResult(new Intent(mContext,
						DidiTruckType.class), 200);
			}
		});

		lvDCHCarsHas.setOnItemClickListener(this);
	}

	@Override
	public void initView() {
		mContext = this;
		// May be null when the caller passed no current truck; the delete check in the handler
		// then never matches.
		intentCheckboxId = getIntent().getStringExtra(INTENT_CHECKBOXID);
		setContentView(R.layout.didi_car_select_and_edit);

		CommonTitleBar.addRightTextToTitleBar(this, 0, new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, "货车类型", "编辑", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches every row between tick mode and edit mode. The adapter refresh below
				// redraws the visible rows with the new state.
				isShowEdit = !isShowEdit;
				if (isShowEdit) {
					tvRightButton.setText("完成");
				} else {
					tvRightButton.setText("编辑");
				}

				updateCarsHasAdapter();

			}
		});

		lvDCHCarsHas = (ListView) findViewById(R.id.lvDCHCarsHas);

		// The right title text is found by the id that CommonTitleBar gives it, so this lookup
		// must run after addRightTextToTitleBar.
		tvRightButton = (TextView) findViewById(CommonTitleBar.rightId);
		llDCHBottom = (LinearLayout) findViewById(R.id.llDCHBottom);

		userid = ClientApplication.getApplication().getLoginInfo().getUserid();

	}

	private void showToast(String content, TipsToast.DialogType type) {
		TipsToast.showToast(mContext, content, 0, type);
	}

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// A result is set here only when the caller's current truck was deleted. It reuses the
		// launch intent, so any extra that onItemClick put there also stays in it.
		if (isDeleteCheckboxId) {
			Intent i = getIntent();
			i.putExtra(INTENT_CHECKBOXID, deleteCheckboxId);
			setResult(RESULT_OK, getIntent());
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the pending request before the activity goes away; an interruption while stopping
		// is only logged.
		if (requestInterface != null) {
			try {
				requestInterface.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			requestInterface = null;
		}

		// Detaches the adapter so the list view no longer holds the adapter and its rows once the
		// view is dropped.
		lvDCHCarsHas.setAdapter(null);
		lvDCHCarsHas = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The chosen truck goes back in the launch intent under didicarsselectandedit_result;
		// putExtra needs CarsSelectAndEditBenn to be Serializable or Parcelable.
		Intent intent = getIntent();
		intent.putExtra("didicarsselectandedit_result",
				lAndEditBenns.get(position));
		setResult(RESULT_OK, intent);
		onBackPressed();

	}

	/** 获取子页面的返回数据 **/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 200 is used, for both adding and editing; isb tells which one this
		// result is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				didiTruckType = (DidiTruckTypeBeen) data
						.getSerializableExtra("didiTruckType_result");
				if (didiTruckType != null) {
					if (isb) { // 编辑车辆情况
						// The edit keeps the server id of the row at posit and sends the new
						// type's name and dimensions.
						editruck(lAndEditBenns.get(posit).getId(), userid,
								didiTruckType.getCheckBoxname(),
								didiTruckType.getLength(),
								didiTruckType.getInnerwidth(),
								didiTruckType.getHigh(),
								didiTruckType.getBearingweight(), true);
					} else { // 新增车辆情况
						addtruck(userid, didiTruckType.getCheckBoxname(),
								didiTruckType.getLength(),
								didiTruckType.getInnerwidth(),
								didiTruckType.getHigh(),
								didiTruckType.getBearingweight(), true);
					}
					// Reset so that the next pick defaults to an add.
					isb = false;
				}
				break;
			default:
				break;
			}
		}

	}

	/** 添加车辆 **/
	protected void addtruck(String userid, String truckname, String length,
			String width, String height, String load, boolean showDialog) {

		// Every value is sent to the server as the string DidiTruckType returned, without
		// conversion.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("truckname", truckname);
		params.put("length", length);
		params.put("width", width);
		params.put("height", height);
		params.put("load", load);

		// A new handler for each request; what = 0 below routes this reply to the add branch.
		didiCarsSelectAndEditHandler = new DidiCarsSelectAndEditHandler();
		IInfoReceive iReceive = new IInfoReceive() {
			@Override
			public void onMsgReceiver(ResponseObj receiveInfo) {
				if (didiCarsSelectAndEditHandler != null) {
					Message message = Message.obtain();
					message.obj = receiveInfo;
					message.what = 0;
					didiCarsSelectAndEditHandler.sendMessage(message);
				}
			}

		};
		requestInterface = new DiDiRequestInterface(iReceive);
		requestInterface.setActivity(this);
		requestInterface.sendAndEdit("http://www.trucks.example/api/user/addtruck", params,
				showDialog);
	}

	/** 编辑车辆 **/
	protected void editruck(String id, String userid, String truckname,
			String length, String width, String height, String load,
			boolean showDialog) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("userid", userid);
		params.put("truckname", truckname);
		params.put("length", length);
		params.put("width", width);
		params.put("height", height);
		params.put("load", load);

		didiCarsSelectAndEditHandler = new DidiCarsSelectAndEditHandler();
		IInfoReceive iReceive = new IInfoReceive() {
			@Override
			public void onMsgReceiver(ResponseObj receiveInfo) {
				if (didiCarsSelectAndEditHandler != null) {
					Message message = Message.obtain();
					message.obj = receiveInfo;
					// what = 2 routes the reply to the edit branch, which rewrites the row at
					// posit.
					message.what = 2;
					didiCarsSelectAndEditHandler.sendMessage(message);
				}
			}

		};
		requestInterface = new DiDiRequestInterface(iReceive);
		requestInterface.setActivity(this);
		requestInterface.sendAndEdit("http://www.trucks.example/api/user/edittruck", params,
				showDialog);
	}

	/** 获取车辆列表，传入 id 时删除该车辆 **/
	protected void truck(String userid, String id, boolean showDialog) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		// A non-empty id turns the list request into a delete, and the id is kept for the check
		// against the caller's truck. id must not be null, since equals is called on it.
		if (!id.equals("")) {
			params.put("id", id);
			deleteCheckboxId = id;
		}

		didiCarsSelectAndEditHandler = new DidiCarsSelectAndEditHandler();
		IInfoReceive iReceive = new IInfoReceive() {
			@Override
			public void onMsgReceiver(ResponseObj receiveInfo) {
				if (didiCarsSelectAndEditHandler != null) {
					Message message = Message.obtain();
					message.obj = receiveInfo;
					// The plain list reply and the delete reply both use what = 1; the handler
					// tells them apart by whether data is empty.
					message.what = 1;
					didiCarsSelectAndEditHandler.sendMessage(message);
				}
			}

		};
		requestInterface = new DiDiRequestInterface(iReceive);
		requestInterface.setActivity(this);
		requestInterface.sendAndEdit("http://www.trucks.example/api/user/truck", params, showDialog);
	}

	/** 车辆类型已有选择的适配器 **/
	private class CarHasAdapter extends BaseAdapter {

		private Context mContext;
		private List<CarsSelectAndEditBenn> carsHasList;

		public CarHasAdapter(Context context, List<CarsSelectAndEditBenn> list) {
			this.mContext = context;
			this.carsHasList = list;
		}

		@Override
		public int getCount() {
			// A null list, as before the first load, shows zero rows.
			return carsHasList != null ? carsHasList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return carsHasList != null ? carsHasList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class carsHolder {
			public ImageView ivDCSAEIGou;
			public LinearLayout llDCSAEIEdit;
			public ImageView ivDCSAEIUpdate;
			public ImageView ivDCSAEIDelete;
			public TextView height;
			public TextView width;
			public TextView length;
			public TextView load;
			public TextView truckname;
			public RelativeLayout rlDCSAEIMain;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// position and bean are final so that the listeners below capture this row's values. A
			// recycled view gets new listeners on each call.
			final CarsSelectAndEditBenn bean = carsHasList.get(position);
			carsHolder holder;
			// A new row view is inflated once and its child views are cached in a holder tag;
			// recycled views reuse that holder.
			if (convertView == null) {
				holder = new carsHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.didi_car_select_and_edit_lv_item, null);
				holder.rlDCSAEIMain = (RelativeLayout) convertView
						.findViewById(R.id.rlDCSAEIMain);
				holder.ivDCSAEIGou = (ImageView) convertView
						.findViewById(R.id.ivDCSAEIGou);
				holder.ivDCSAEIUpdate = (ImageView) convertView
						.findViewById(R.id.ivDCSAEIUpdate);
				holder.ivDCSAEIDelete = (ImageView) convertView
						.findViewById(R.id.ivDCSAEIDelete);
				holder.llDCSAEIEdit = (LinearLayout) convertView
						.findViewById(R.id.llDCSAEIEdit);
				holder.height = (TextView) convertView.findViewById(R.id.height);
				holder.width = (TextView) convertView.findViewById(R.id.width);
				holder.length = (TextView) convertView.findViewById(R.id.length);
				holder.load = (TextView) convertView.findViewById(R.id.load);
				holder.truckname = (TextView) convertView
						.findViewById(R.id.truckname);
				convertView.setTag(holder);
			} else {
				holder = (carsHolder) convertView.getTag();
			}
			// Edit mode hides the tick and shows the update and delete icons with a different
			// background; normal mode does the reverse.
			if (isShowEdit) {
				holder.ivDCSAEIGou.setVisibility(View.GONE);
				holder.llDCSAEIEdit.setVisibility(View.VISIBLE);
				holder.rlDCSAEIMain
						.setBackgroundResource(R.drawable.selector_white_half_middleblue_bg);
			} else {
				holder.llDCSAEIEdit.setVisibility(View.GONE);
				holder.ivDCSAEIGou.setVisibility(View.VISIBLE);
				holder.rlDCSAEIMain
						.setBackgroundResource(R.drawable.selector_white_middleblue_bg);
			}
			holder.ivDCSAEIUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					posit = position; // 被单击的列表项位置
					isb = true;

					// Prefills DidiTruckType with this truck's values. checkID is looked up from
					// the truck name, and trucktype 1 is passed with it.
					Intent update = new Intent(mContext, DidiTruckType.class);
					Bundle bundle = new Bundle();

					// 把 车牌类型的 checkID 直接传过去。
					bundle.putString(
							"checkID",
							DidiTruckType.getTruckIDByName(bean.getTruckname()));
					bundle.putString("cLength", bean.getLength());
					bundle.putString("cWidth", bean.getWidth());
					bundle.putString("cHight", bean.getHeight());
					bundle.putString("cWeight", bean.getLoad());
					update.putExtras(bundle);
					update.putExtra("trucktype", 1);
					startActivityForResult(update, 200);
				}
			});

			holder.ivDCSAEIDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					posit = position; // 被单击的列表项位置
					// Sends a delete for this row's id; the row is removed only after the server
					// replies.
					truck(userid,
							carsHasList.get(position).getId(),
							true);
				}
			});

			// Dimensions are shown in metres and the load in tonnes, with the stored strings
			// inserted unchanged.
			holder.height.setText("内高 ：" + carsHasList.get(position).getHeight()
					+ "m");
			holder.width.setText("内宽: "
					+ carsHasList.get(position).getWidth() + "m");
			holder.length.setText("长度: "
					+ carsHasList.get(position).getLength() + "m");
			holder.load.setText("承重量: " + carsHasList.get(position).getLoad()
					+ "吨");
			holder.truckname.setText(carsHasList.get(position).getTruckname());

			return convertView;
		}
	}

	private class DidiCarsSelectAndEditHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Every what code expects msg.obj to be the ResponseObj posted by a request callback.
			super.handleMessage(msg);
			ResponseObj eResponseObj = (ResponseObj) msg.obj;

			switch (msg.what) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(
							eResponseObj.getJsonStr());

					// Status "1" means success. On any other status the server's "info" text is
					// shown, as it is for edits.
					if (jsonObject.getString("status").equals("1")) {
						// 成功后操作
						CarsSelectAndEditBenn carsSelectAndEditBenn = new CarsSelectAndEditBenn();
						// The new row is built from the locally picked type; only its id comes
						// from the server's data field.
						carsSelectAndEditBenn.setHeight(didiTruckType.getHigh());
						carsSelectAndEditBenn.setLoad(didiTruckType
								.getBearingweight());
						carsSelectAndEditBenn
								.setLength(didiTruckType.getLength());
						carsSelectAndEditBenn.setTruckname(didiTruckType
								.getCheckBoxname());
						carsSelectAndEditBenn.setWidth(didiTruckType
								.getInnerwidth());
						carsSelectAndEditBenn.setId(jsonObject
								.getString("data"));
						lAndEditBenns.add(carsSelectAndEditBenn);

						// Relies on the list having loaded first, since the list reply creates
						// both lAndEditBenns and the adapter.
						mCarHasAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(mContext,
								jsonObject.getString("info"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					JSONObject jsonObject = new JSONObject(
							eResponseObj.getJsonStr());
					if (jsonObject.getString("status").equals("1")) {
						// A delete of the truck the caller had selected is remembered so that
						// onBackPressed can report it.
						if (intentCheckboxId != null
								&& deleteCheckboxId != null
								&& deleteCheckboxId.equals(intentCheckboxId)) {
							isDeleteCheckboxId = true;
						}

						// An empty data string marks a delete reply; otherwise data is the truck
						// array. For example, deleting row 2 of 5 removes the entry at posit 2,
						// leaving 4.
						if (jsonObject.getString("data").equals("")) {
							// 如果是删除
							lAndEditBenns.remove(posit);
							mCarHasAdapter.notifyDataSetChanged();
						} else {
							// A full list reply replaces the list with a new one built from each
							// array entry.
							lAndEditBenns = new ArrayList<CarsSelectAndEditBenn>();

							JSONArray jArray = jsonObject.getJSONArray("data");
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jsonObject2 = jArray
										.getJSONObject(i);
								CarsSelectAndEditBenn cAndEditBenn = new CarsSelectAndEditBenn();
								cAndEditBenn.setHeight(jsonObject2
										.getString("height"));
								cAndEditBenn.setId(jsonObject2.getString("id"));
								cAndEditBenn.setLength(jsonObject2
										.getString("length"));
								cAndEditBenn.setLoad(jsonObject2
										.getString("load"));
								cAndEditBenn.setTruckname(jsonObject2
										.getString("truckname"));
								cAndEditBenn.setWidth(jsonObject2
										.getString("width"));
								lAndEditBenns.add(cAndEditBenn);
							}

							updateCarsHasAdapter();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure, including a missing field, ends here with a generic
					// failure toast. A status other than 1 in this branch shows nothing.
					Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 2:
				try {
					JSONObject jsonObject = new JSONObject(
							eResponseObj.getJsonStr());
					if (jsonObject.getString("status").equals("1")) {
						CarsSelectAndEditBenn carsSelectAndEditBenn = new CarsSelectAndEditBenn();
						carsSelectAndEditBenn.setHeight(didiTruckType.getHigh());
						carsSelectAndEditBenn.setLoad(didiTruckType
								.getBearingweight());
						carsSelectAndEditBenn
								.setLength(didiTruckType.getLength());
						carsSelectAndEditBenn.setTruckname(didiTruckType
								.getCheckBoxname());
						carsSelectAndEditBenn.setWidth(didiTruckType
								.getInnerwidth());
						// The edited row keeps the server id of the old entry at posit, and the
						// new entry is put back at the same index so the list order is unchanged.
						carsSelectAndEditBenn.setId(lAndEditBenns.get(posit)
								.getId());
						lAndEditBenns.remove(posit);
						lAndEditBenns.add(posit, carsSelectAndEditBenn);
						mCarHasAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(mContext,
								jsonObject.getString("info"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	}
}
