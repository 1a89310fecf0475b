/*
 * Shows the logged-in user's merchants in a swipe list, and lets the user delete a row, search a
 * merchant by mobile number and open a detail screen. Every server call goes through merchantGet,
 * which packs the reply into a Message with the request type in arg1 and posts it to
 * MerchantHandler; the handler parses the JSON and updates merchantsList, the adapter or the
 * search-result panel. The adapter holds the same list reference that updatePersonalMerchants
 * passes in, so in-place edits followed by notifyDataSetChanged show up. Detail screens that
 * return RESULT_OK reach onActivityResult, which removes the opened row or puts the searched
 * merchant at the top. initData and initEvent use mContext and the views that initView assigns.
 */
package com.mellalix.didi.client.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.common.IInfoReceive.ReceiveMsgType;
import com.mellalix.didi.client.common.IInfoReceive.ResponseObj;
import com.mellalix.didi.client.didi.DidiRemarkEditText;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.util.DistanceUtils;
import com.mellalix.didi.client.view.CircleImageView;
import com.mellalix.didi.client.view.SwipeListView;
import com.mellalix.didi.client.view.TipsToast.DialogType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的商户
 */
public class PersonalMerchants extends BaseActivity {
	/** 请求获取商家列表 */
	private final static int MERCHANTS = 0;
	/** 请求删除商家 */
	private final static int ITEM_DELETE = 1;
	/** 请求搜索商家详细信息 */
	private final static int SEARCH_MERCHANT = 2;
	/** 商家id */
	public final static String MERCHANT_ID = "merchant_id";
	/** 是否是从搜索进入详情界面的标记 */
	public final static String IS_FROM_MERCHANT_SEARCH = "isFromSearch";
	/** 是否是从列表项进入详情界面的标记 */
	public final static String IS_FROM_MERCHANTS_ITEM = "isFromItemSelf";
	/** 上次获取结果的id */
	private String mLastId = "0";
	/**
	 * Stays null when no one is logged in; merchantGet then sends "" in its place.
	 */
	private String userId;
	/** 商户列表 */
	private SwipeListView lvPMMerchants;
	/**
	 * Shared image loader for the search avatar and the list avatars; onDestroy releases it.
	 */
	private AsyncImageLoader loader;
	/**
	 * Set to this in initView; the adapter and the intents use it.
	 */
	private Context mContext;
	/**
	 * Created lazily, by the first non-empty list reply or by adding a search result. After
	 * updatePersonalMerchants the adapter holds this same list, so both see every edit.
	 */
	private List<MerchantItemBean> merchantsList;
	/**
	 * Built on the first call to updatePersonalMerchants and reused afterwards; the delete handler
	 * calls notifyDataSetChanged on it directly.
	 */
	private PersonalMerchantsAdapter mPersonalMerchantsAdapter;
	/** 搜索框 */
	private DidiRemarkEditText etPMSearch;
	/** 搜索按钮 */
	private ImageView ibPMSearch;
	/** 搜索结果布局 */
	private RelativeLayout rlPMSearchMerchant;
	/** 商户头像 */
	private CircleImageView ivPMAvatar;
	/** 商户名字 */
	private TextView tvPMName;
	/** 商户位置城市 */
	private TextView tvPMCity;
	/** 商户距离 */
	private TextView tvPMIDistance;
	/** 商户服务分值 */
	private RatingBar rbPMStars;
	/** 用于保存数据 */
	private MerchantItemBean mMerchantItemBean;
	/** 需要删除itme的索引 */
	private int indexSelected = -1;

	/**
	 * Replaced by each merchantGet call, so onDestroy stops only the most recent request.
	 */
	private PersonalRequestImpl request = null;
	/**
	 * Receives every reply from merchantGet; set to null in onDestroy so that late callbacks are
	 * dropped.
	 */
	private MerchantHandler mMerchantHandler;

	/**
	 * Runs after initView, which assigns mContext and the views used here. When no one is logged
	 * in, execution carries on after onBackPressed, but no list request goes out.
	 */
	@Override
	public void initData() {
		if (ClientApplication.getApplication().getLoginInfo() == null) {
			showToast("请先登录", DialogType.LOAD_FAILURE);
			onBackPressed();
		} else {
			userId = ClientApplication.getApplication().getLoginInfo()
					.getUserid();
		}
		// Runs even after the not-logged-in branch, so loader is set before onDestroy calls
		// release on it.
		loader = AsyncImageLoader.getInstance(mContext);
		mMerchantHandler = new MerchantHandler();

		// Resets a static flag on SwipeListView before the list is used; because it is static, the
		// change is shared by every SwipeListView.
		SwipeListView.mIsStopIsCanShow = false;
		// 初始化请求, when someone is logged in
		if (userId != null) {
			// List replies are appended to merchantsList without clearing it, so this single
			// request at start-up fills the list.
			merchantGet(MERCHANTS, mLastId, null, -1);
		}

	}

	/**
	 * 商户更新以及变化处理
	 * 
	 * @param list
	 */
	private void updatePersonalMerchants(List<MerchantItemBean> list) {
		// The first call captures the list reference and the width of the swipe area for the
		// adapter; later calls swap in the given list and refresh. A null list is accepted, and
		// getCount then reports zero rows.
		if (mPersonalMerchantsAdapter == null) {
			mPersonalMerchantsAdapter = new PersonalMerchantsAdapter(mContext,
					list, lvPMMerchants.getRightViewWidth());// 获取滑动删除的宽度
			lvPMMerchants.setAdapter(mPersonalMerchantsAdapter);
		} else {
			mPersonalMerchantsAdapter.setNew(list);
		}
	}

	@Override
	public boolean debug() {
		return false;
	}

	/**
	 * 请求商家信息
	 * 
	 * @param type
	 *            请求类型{@link PersonalMerchants#MERCHANTS},{@link PersonalMerchants#ITEM_DELETE},{@link PersonalMerchants#SEARCH_MERCHANT}
	 * @param lastid
	 *            上次获取结果的id
	 * @param mId
	 *            商家id{@link PersonalMerchants#MERCHANT_ID}
	 * @param position
	 *            需要删除的商家在列表中的位置
	 */
	private void merchantGet(final int type, String lastid, final String mId,
			final int position) {
		// The reply is handed to the handler rather than handled here, so all parsing and view
		// work happens in handleMessage. The request type goes in arg1, the row position in arg2
		// and the merchant id in the bundle; if the activity has already been destroyed the
		// handler is null and the reply is discarded.
		request = new PersonalRequestImpl(new IInfoReceive() {

			@Override
			public void onMsgReceiver(ResponseObj receiveInfo) {
				if (mMerchantHandler != null) {
					Message msg = mMerchantHandler.obtainMessage();
					msg.arg1 = type;
					msg.arg2 = position;
					msg.obj = receiveInfo;
					msg.getData().putString(MERCHANT_ID, mId);
					if (type == ITEM_DELETE) {
						// Delete replies reach the handler 500 ms late; list and search replies
						// are posted at once. arg2 holds the row position captured when delete was
						// tapped, and the handler removes by merchant id, not by that position.
						mMerchantHandler.sendMessageDelayed(msg, 500);
					} else {
						mMerchantHandler.sendMessage(msg);
					}
				}
			}
		});
		request.setActivity(this);
		// The type decides which call is sent and which progress title is shown; any null id is
		// replaced with an empty string before the call.
		if (type == MERCHANTS) {
			request.setDialogTitle("获取中...");
			request.merchantGet(userId == null ? "" : userId);
		} else if (type == ITEM_DELETE) {
			request.setDialogTitle("移除中...");
			request.merchantAddAndRemove(userId == null ? "" : userId,
					mId == null ? "" : mId, "1");
		} else if (type == SEARCH_MERCHANT) {
			request.setDialogTitle("搜索中...");
			// Search reads the edit box again instead of taking a parameter, which is why callers
			// pass null for lastid and mId.
			String mid = etPMSearch.getText().toString().trim();
			request.merchantSearch(mid, userId == null ? "" : userId);
		}

	}

	@Override
	public void initEvent() {
		// The clicked position indexes merchantsList directly. indexSelected remembers the row so
		// onActivityResult can remove it when the detail screen returns RESULT_OK.
		lvPMMerchants.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra(MERCHANT_ID, merchantsList.get(position)
						.getMid());
				indexSelected = position;
				intent.putExtra(IS_FROM_MERCHANTS_ITEM, true);
				intent.setClass(mContext, PersonalMerchantDetail.class);
				startActivityForResult(intent, MERCHANTS);
			}
		});
		ibPMSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Blank input shows the prompt and nothing is sent. Otherwise the text must be
				// exactly 11 digits starting with 1: "13800000000" passes, while "1380000000" (10
				// digits) or "23800000000" shows the format toast.
				if (etPMSearch.getText().toString().trim() == null
						|| etPMSearch.getText().toString().trim().equals("")) {
					showToast(
							getString(R.string.personal_merchants_inputmsg),
							DialogType.LOAD_FAILURE);
				} else {
					// 请求通过商家的手机号搜索商家
					if (!(etPMSearch.getText().toString().trim()
							.matches("^1([0-9]{10})$"))) {
						showToast(
								getString(R.string.mobile_format),
								DialogType.LOAD_FAILURE);
					} else {
						merchantGet(SEARCH_MERCHANT, null, null, -1);
					}
				}

			}
		});
		// Opens detail for the merchant found by the last search; mMerchantItemBean is filled by
		// the SEARCH_MERCHANT branch of the handler when it shows this panel.
		rlPMSearchMerchant.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, PersonalMerchantDetail.class);
				intent.putExtra(MERCHANT_ID, mMerchantItemBean.getMid());
				intent.putExtra(IS_FROM_MERCHANT_SEARCH, true);
				startActivityForResult(intent, SEARCH_MERCHANT);
			}
		});
	}

	@Override
	public void initView() {
		mContext = this;
		setContentView(R.layout.personal_merchants);
		CommonTitleBar.addLeftBackAndMidTitle(this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, "我的商户");
		lvPMMerchants = (SwipeListView) findViewById(R.id.lvPMMerchants);
		ibPMSearch = (ImageView) findViewById(R.id.ibPMSearch);
		etPMSearch = (DidiRemarkEditText) findViewById(R.id.etPMSearch);
		rlPMSearchMerchant = (RelativeLayout) findViewById(R.id.rlPMSearchMerchant);
		ivPMAvatar = (CircleImageView) findViewById(R.id.ivPMAvatar);
		tvPMName = (TextView) findViewById(R.id.tvPMName);
		tvPMCity = (TextView) findViewById(R.id.tvPMCity);
		tvPMIDistance = (TextView) findViewById(R.id.tvPMIDistance);
		rbPMStars = (RatingBar) findViewById(R.id.rbPMStars);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK leave the list and the search panel unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Removes the row that was opened from the list and clears the remembered index, so a
			// later result cannot remove a second row.
			case MERCHANTS:
				if (indexSelected != -1 && merchantsList != null) {
					merchantsList.remove(indexSelected);
					updatePersonalMerchants(merchantsList);
					indexSelected = -1;
				}
				break;
			// Closes the search panel and adds the searched merchant only if no row has the same
			// mid. For example, [A, B] with C searched becomes [C, A, B], while searching A leaves
			// [A, B] unchanged and keeps mMerchantItemBean.
			case SEARCH_MERCHANT:
				rlPMSearchMerchant.setVisibility(View.GONE);
				lvPMMerchants.setVisibility(View.VISIBLE);
				boolean mFlag = true;
				if (merchantsList == null) {
					merchantsList = new ArrayList<MerchantItemBean>();
				}
				for (int i = 0; i < merchantsList.size(); i++) {
					if (merchantsList.get(i).getMid()
							.equals(mMerchantItemBean.getMid())) {
						mFlag = false;
						break;
					}
				}
				if (mFlag) {// true 代表列表中没有该商家，加入列表
					merchantsList.add(0, mMerchantItemBean);
					updatePersonalMerchants(merchantsList);
					mMerchantItemBean = null;
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 信息提示toast
	 * 
	 * @param content
	 *            提示内容
	 * @param type
	 *            提示类型{@link DialogType}
	 */
	private void showToast(String content, DialogType type) {
		showTipToast(content, 0, type);
	}

	@Override
	public void onBackPressed() {
		// While a search result is showing, back closes the panel and clears the result instead of
		// finishing. The not-logged-in path in initData also arrives here, and with the panel
		// hidden it finishes the activity.
		if (rlPMSearchMerchant.getVisibility() == View.VISIBLE) {
			rlPMSearchMerchant.setVisibility(View.GONE);
			lvPMMerchants.setVisibility(View.VISIBLE);
			mMerchantItemBean = null;
		} else {
			finish();
		}
	}

	private class MerchantHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// arg1 holds the request type that merchantGet set, and it picks the branch here.
			switch (msg.arg1) {
			case MERCHANTS:// 获取商家列表
				if (msg.obj instanceof ResponseObj) {
					ResponseObj responseObj = (ResponseObj) msg.obj;
					try {
						// The body is parsed before the message type is checked, so an unparsable
						// body of any type ends in the catch with the generic retry toast.
						JSONObject json = new JSONObject(
								responseObj.getJsonStr());
						if (responseObj.getMsgType() == ReceiveMsgType.OK) {// 请求成功
							JSONArray array = json.getJSONArray("data");
							if (array.length() == 0) {
								showToast("暂无对应数据", DialogType.LOAD_FAILURE);
							} else {
								// Each element becomes a bean and is appended; nothing already in
								// merchantsList is cleared.
								for (int i = 0; i < array.length(); i++) {
									JSONObject temp = (JSONObject) array.get(i);
									MerchantItemBean merchant = new MerchantItemBean();
									merchant = MerchantItemBean
											.getMerchant(temp);
									if (merchantsList == null) {
										merchantsList = new ArrayList<MerchantItemBean>();
									}
									merchantsList.add(merchant);
								}
							}
							// Runs even when the array is empty. merchantsList can then still be
							// null, and the adapter shows no rows.
							updatePersonalMerchants(merchantsList);
						} else if (responseObj.getMsgType() == ReceiveMsgType.FAILED) {// 请求失败
							showToast(json.getString("info"),
									DialogType.LOAD_FAILURE);
						} else if (responseObj.getMsgType() == ReceiveMsgType.TIMEOUT) {// 请求超时
							showToast("获取超时，请检查网络", DialogType.LOAD_FAILURE);
						} else {
							showToast(json.getString("info"),
									DialogType.LOAD_FAILURE);
						}
					} catch (JSONException e) {
						showToast("异常了，请重试操作", DialogType.LOAD_FAILURE);
					}
				}
				break;

			case ITEM_DELETE:
				if (msg.obj instanceof ResponseObj) {
					ResponseObj responseObj = (ResponseObj) msg.obj;
					try {
						JSONObject json = new JSONObject(
								responseObj.getJsonStr());
						if (responseObj.getMsgType() == ReceiveMsgType.OK) {// 请求成功
							// On success the cached detail for this id is dropped and the first
							// row with a matching mid is removed. The row is found by the id
							// carried in the bundle rather than by position, so earlier removals
							// do not shift the target. If no row matches, the list stays as it
							// was.
							showToast("移除成功", DialogType.LOAD_SUCCESS);
							//---删除缓冲中的商家信息数据
							ClientApplication.getApplication().removeMerchantDetailBeanList(
									msg.getData().getString(MERCHANT_ID));
							for (int i = 0; i < merchantsList.size(); i++) {
								if (merchantsList.get(i).getMid()
										.equals(msg.getData().getString(MERCHANT_ID))) {
									merchantsList.remove(i);
									break;
								}
							}
							mPersonalMerchantsAdapter.notifyDataSetChanged();
						} else if (responseObj.getMsgType() == ReceiveMsgType.FAILED) {// 请求失败
							showToast(json.getString("info"),
									DialogType.LOAD_FAILURE);
						} else if (responseObj.getMsgType() == ReceiveMsgType.TIMEOUT) {// 请求超时
							showToast("操作超时，请检查网络", DialogType.LOAD_FAILURE);
						} else {
							showToast(json.getString("info"),
									DialogType.LOAD_FAILURE);
						}
					} catch (JSONException e) {
						showToast("异常了，请重试操作", DialogType.LOAD_FAILURE);
					}
				}
				break;

			case SEARCH_MERCHANT:
				if (msg.obj instanceof ResponseObj) {
					ResponseObj responseObj = (ResponseObj) msg.obj;
					try {
						JSONObject json = new JSONObject(
								responseObj.getJsonStr());
						if (responseObj.getMsgType() == ReceiveMsgType.OK) {// 请求成功
							JSONObject obj;
							obj = json.getJSONObject("data");
							// The found merchant replaces any earlier search result, and the list
							// is hidden behind the result panel.
							mMerchantItemBean = new MerchantItemBean();
							mMerchantItemBean = MerchantItemBean
									.getMerchant(obj);

							lvPMMerchants.setVisibility(View.GONE);
							rlPMSearchMerchant.setVisibility(View.VISIBLE);
							// The avatar loads only for a non-empty photo; otherwise the view
							// keeps whatever image it had before.
							if (mMerchantItemBean.getPhoto() != null
									&& !mMerchantItemBean.getPhoto().equals("")) {
								loader.addTask(mMerchantItemBean.getPhoto(),
										ivPMAvatar);
							}

							// A name equal to the text "null" counts as missing, just like a null
							// value.
							if (mMerchantItemBean.getBusinessname() != null
									&& !mMerchantItemBean.getBusinessname()
											.equals("null")) {
								tvPMName.setText(mMerchantItemBean
										.getBusinessname());
							} else {
								tvPMName.setText("未知商家");
							}
							tvPMCity.setText(mMerchantItemBean.getAddress());
							// Distance needs both the login coordinates and the merchant's
							// coordinates as strings that are not null, empty or "null"; if any of
							// them fails, the panel shows "0M". The list rows instead take the
							// user's position from getLocationBean.
							if (ClientApplication.getApplication()
									.getLoginInfo() != null
									&& ClientApplication.getApplication()
											.getLoginInfo().getLatitude() != null
									&& ClientApplication.getApplication()
											.getLoginInfo().getLongitude() != null
									&& !ClientApplication.getApplication()
											.getLoginInfo().getLatitude()
											.equals("")
									&& !ClientApplication.getApplication()
											.getLoginInfo().getLongitude()
											.equals("")
									&& !ClientApplication.getApplication()
											.getLoginInfo().getLatitude()
											.equals("null")
									&& !ClientApplication.getApplication()
											.getLoginInfo().getLongitude()
											.equals("null")
									&& mMerchantItemBean.getLatitude() != null
									&& mMerchantItemBean.getLongitude() != null
									&& !mMerchantItemBean.getLatitude().equals(
											"")
									&& !mMerchantItemBean.getLongitude()
											.equals("")
									&& !mMerchantItemBean.getLatitude().equals(
											"null")
									&& !mMerchantItemBean.getLongitude()
											.equals("null")) {
								tvPMIDistance.setText(DistanceUtils.getDistance(
										Double.parseDouble(ClientApplication
												.getApplication()
												.getLoginInfo().getLatitude()),
										Double.parseDouble(ClientApplication
												.getApplication()
												.getLoginInfo().getLongitude()),
										Double.parseDouble(mMerchantItemBean
												.getLatitude()),
										Double.parseDouble(mMerchantItemBean
												.getLongitude())));
							} else {
								tvPMIDistance.setText("0M");
							}

							// The stars value is read as text with Float.valueOf, so it must hold
							// a number.
							rbPMStars.setRating(Float
									.valueOf(mMerchantItemBean
											.getStars()));
						} else if (responseObj.getMsgType() == ReceiveMsgType.FAILED) {// 请求失败
							showToast(json.getString("info"),
									DialogType.LOAD_FAILURE);
						} else if (responseObj.getMsgType() == ReceiveMsgType.TIMEOUT) {// 请求超时
							showToast("操作超时，请检查网络", DialogType.LOAD_FAILURE);
						} else {
							showToast(json.getString("info"),
									DialogType.LOAD_FAILURE);
						}
					} catch (JSONException e) {
						showToast("异常了，请重试操作", DialogType.LOAD_FAILURE);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the latest request and removes pending messages, including any delayed delete
		// reply, before the fields they touch are set to null. Nulling the handler also makes
		// later callbacks drop their reply.
		if (request != null) {
			try {
				request.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			request = null;
		}
		if (mMerchantHandler != null) {
			mMerchantHandler.removeCallbacksAndMessages(null);
			mMerchantHandler = null;
		}
		merchantsList = null;
		if (lvPMMerchants != null) {
			lvPMMerchants = null;
		}
		mPersonalMerchantsAdapter = null;
		loader.release();
		super.onDestroy();
	}

	/**
	 * 商户适配器
	 */
	private class PersonalMerchantsAdapter extends BaseAdapter {
		/** 未认证图标标记 */
		public static final String NOTAUTH = "0";
		/** 认证审请中图标标记 */
		public static final String INGAUTH = "1";
		/** 认证图标标记 */
		public static final String EDAUTH = "2";
		private Context mContext;
		private List<MerchantItemBean> merchantsList;
		/**
		 * Width in pixels for the right-hand delete area, taken from the list when the adapter is
		 * built.
		 */
		private int mRightWidth = 0;

		public PersonalMerchantsAdapter(Context context,
				List<MerchantItemBean> list, int rightMenuWidth) {
			mContext = context;
			merchantsList = list;
			mRightWidth = rightMenuWidth;
		}

		/**
		 * Points the adapter at a new list and redraws; updatePersonalMerchants uses it after the
		 * first load.
		 */
		public void setNew(List<MerchantItemBean> list) {
			merchantsList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return merchantsList != null ? merchantsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return merchantsList != null ? merchantsList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id; rows have no separate stable id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MerchantsHolder merchantsHolder;
			// A new row is inflated only when there is no view to recycle; recycled rows get their
			// holder back from the tag.
			if (convertView == null) {
				merchantsHolder = new MerchantsHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.personal_merchants_lv_item, null);
				merchantsHolder.rlPMILeft = (RelativeLayout) convertView
						.findViewById(R.id.rlPMILeft);
				merchantsHolder.rlPMIRight = (RelativeLayout) convertView
						.findViewById(R.id.rlPMIRight);
				merchantsHolder.ivPMIMerchantAvatar = (CircleImageView) convertView
						.findViewById(R.id.ivPMIMerchantAvatar);
				merchantsHolder.tvPMIName = (TextView) convertView
						.findViewById(R.id.tvPMIName);
				merchantsHolder.tvPMICity = (TextView) convertView
						.findViewById(R.id.tvPMICity);
				merchantsHolder.tvPMIService = (TextView) convertView
						.findViewById(R.id.tvPMIService);
				merchantsHolder.tvPMIDistance = (TextView) convertView
						.findViewById(R.id.tvPMIDistance);
				merchantsHolder.delete = (TextView)convertView.findViewById(R.id.delete);
				merchantsHolder.rbPMIStars = (RatingBar) convertView
						.findViewById(R.id.rbPMIStars);
				convertView.setTag(merchantsHolder);
			} else {
				merchantsHolder = (MerchantsHolder) convertView.getTag();
			}
			// The left part fills the row, and the right part takes the fixed swipe width, so the
			// delete button's size follows the list's setting on every bind.
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			merchantsHolder.rlPMILeft.setLayoutParams(lp);
			lp = new android.widget.LinearLayout.LayoutParams(mRightWidth,
					LayoutParams.MATCH_PARENT);
			merchantsHolder.rlPMIRight.setLayoutParams(lp);
			final MerchantItemBean merchant = merchantsList.get(position);
			// Shows "0M" when the user's location or the merchant's coordinates are missing, empty
			// or "null"; otherwise it converts both pairs to doubles and formats the distance
			// between them.
			if (ClientApplication.getLocationBean() == null
					|| ClientApplication.getLocationBean().getLatitude() == null || ClientApplication.getLocationBean().getLongitude() == null
					|| merchant.getLatitude() == null
					|| merchant.getLongitude() == null
					|| merchant.getLatitude().equals("")
					|| merchant.getLongitude().equals("")
					|| merchant.getLatitude().equals("null")
					|| merchant.getLongitude().equals("null")) {
				merchantsHolder.tvPMIDistance.setText("0M");
			} else {
				merchantsHolder.tvPMIDistance.setText(DistanceUtils.getDistance(
						ClientApplication.getLocationBean().getLatitude()
							.doubleValue(),
						ClientApplication.getLocationBean().getLongitude()
							.doubleValue(), Double.parseDouble(merchant
								.getLatitude()), Double.parseDouble(merchant
										.getLongitude())));
			}
			// The default avatar is set explicitly here, so a recycled row does not keep the
			// previous merchant's photo.
			if (merchant.getPhoto()!=null&&
					!merchant.getPhoto().equals("")&&!merchant.getPhoto().equals("null")) {
				loader.addTask(merchant.getPhoto(),
						merchantsHolder.ivPMIMerchantAvatar);
			} else {
				merchantsHolder.ivPMIMerchantAvatar.setImageResource(R.drawable.default_avator);
			}
			if (merchant.getBusinessname() != null
					&& !merchant.getBusinessname().equals("null")) {
				merchantsHolder.tvPMIName.setText(merchant
						.getBusinessname());
			} else {
				merchantsHolder.tvPMIName.setText("未知商家");
			}
			merchantsHolder.tvPMICity.setText(merchant.getCity());
			// When isservice is "1" the service text replaces the rating stars; any other value
			// shows the stars parsed from getStars.
			if (merchant.getIsservice().equals("1")) {
				merchantsHolder.rbPMIStars.setVisibility(View.GONE);
				merchantsHolder.tvPMIService
						.setVisibility(View.VISIBLE);
				merchantsHolder.tvPMIService.setText(merchant
						.getService());
			} else {
				merchantsHolder.tvPMIService.setVisibility(View.GONE);
				merchantsHolder.rbPMIStars.setVisibility(View.VISIBLE);
				merchantsHolder.rbPMIStars.setRating(Float
						.valueOf(merchant.getStars()));
			}
			// The listener captures this row's merchant, so the delete request carries its mid.
			// The open swipe row is hidden at once, and the row itself disappears only after the
			// success reply is handled.
			merchantsHolder.delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					lvPMMerchants.hiddenRight(lvPMMerchants.mPreItemView);
					merchantGet(ITEM_DELETE, null, merchant.getMid(), position);
				}
			});
			return convertView;
		}

		/**
		 * Holds one row's child views, so a recycled row needs no further findViewById calls.
		 */
		public class MerchantsHolder {
			public RelativeLayout rlPMILeft;
			public RelativeLayout rlPMIRight;
			public CircleImageView ivPMIMerchantAvatar;
			public TextView tvPMIName;
			/** 商家位置城市 */
			public TextView tvPMICity;
			/** 商家服务说明 */
			public TextView tvPMIService;
			/** 商家距离 */
			public TextView tvPMIDistance;
			/** 商家服务分值 */
			public RatingBar rbPMIStars;
			/** vip图标 */
			public ImageView ivPMIVipImg;
			/** 删除按钮 */
			public TextView delete;
		}
	}
}
