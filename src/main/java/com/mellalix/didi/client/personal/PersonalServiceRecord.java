package com.mellalix.didi.client.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.view.TipsToast.DialogType;
import com.mellalix.didi.client.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务记录
 * 
 * The user's orders in two tabs, in service and completed, each a list of /api/order/order pages
 * of ten (status "1" and "2") that refreshes and loads more. A row opens the order's detail; when
 * the detail comes back changed, both lists load again. A red dot marks the orders that have
 * unread order messages.
 */
public class PersonalServiceRecord extends BaseActivity {

	/** The status sent for each tab: in service, completed. */
	private static final String[] STATUS = { "1", "2" };
	/** Order messages: finish asked, confirmed, merchant reply, progress, waybill number. */
	private static final int[] ORDER_MSG_TYPES = { 102, 103, 104, 111, 119 };
	private static final int SERVICE_DETAIL = 0;

	private Context mContext;
	private String userId;
	private TextView[] tabs;
	private ViewPager vpPSRRecords;
	private RecordPage[] pages;
	private RecordHandler mRecordHandler;

	/** One tab: its list, its orders and the id the next page starts after. */
	private class RecordPage {
		XListView lvPSRRecords;
		List<ServiceRecordBean> records = new ArrayList<ServiceRecordBean>();
		PersonalServiceRecordAdapter adapter;
		String lastId = "0";
		PersonalRequestImpl request;
	}

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		mContext = this;
		setContentView(R.layout.personal_service_record);
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getString(R.string.pop_main_service_record));
		tabs = new TextView[] { (TextView) findViewById(R.id.tvPSRInService),
				(TextView) findViewById(R.id.tvPSRComplete) };
		vpPSRRecords = (ViewPager) findViewById(R.id.vpPSRRecords);
		pages = new RecordPage[STATUS.length];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new RecordPage();
			pages[i].lvPSRRecords = (XListView) getLayoutInflater().inflate(
					R.layout.personal_service_record_vp_item, null);
			pages[i].adapter = new PersonalServiceRecordAdapter(mContext, pages[i].records, noticeIds());
			pages[i].lvPSRRecords.setAdapter(pages[i].adapter);
			pages[i].lvPSRRecords.setOnScrollListener(pages[i].adapter);
		}
		vpPSRRecords.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position].lvPSRRecords);
				return pages[position].lvPSRRecords;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		tabs[0].setSelected(true);
	}

	@Override
	public void initData() {
		mRecordHandler = new RecordHandler();
		if (ClientApplication.getApplication().getLoginInfo() == null) {
			showTipToast(getString(R.string.login_first), 0, DialogType.LOAD_FAILURE);
			finish();
			return;
		}
		userId = ClientApplication.getApplication().getLoginInfo().getUserid();
		for (int i = 0; i < pages.length; i++) {
			recordsGet(i, "0");
		}
	}

	@Override
	public void initEvent() {
		for (int i = 0; i < pages.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vpPSRRecords.setCurrentItem(index);
				}
			});
			final RecordPage page = pages[i];
			page.lvPSRRecords.setPullLoadEnable(false);
			page.lvPSRRecords.setPullRefreshEnable(true);
			page.lvPSRRecords.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					recordsGet(index, "0");
				}

				@Override
				public void onLoadMore() {
					recordsGet(index, page.lastId);
				}
			});
			// The list's header row comes first, so row position - 1 is the order's index.
			page.lvPSRRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position >= 1 && position - 1 < page.records.size()) {
						Intent detail = new Intent(mContext, PersonalServiceDetail.class);
						detail.putExtra("service_detail", page.records.get(position - 1).getOrderid());
						startActivityForResult(detail, SERVICE_DETAIL);
					}
				}
			});
		}
		vpPSRRecords.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < tabs.length; i++) {
					tabs[i].setSelected(i == position);
				}
			}
		});
	}

	/** Asks for the tab's orders after lastId, "0" for the first page; the previous request stops. */
	private void recordsGet(final int index, final String lastId) {
		final RecordPage page = pages[index];
		stop(page);
		page.request = new PersonalRequestImpl(new IInfoReceive() {
			@Override
			public void onMsgReceiver(ResponseObj receiveInfo) {
				if (mRecordHandler != null) {
					mRecordHandler.sendMessage(mRecordHandler.obtainMessage(0, index,
							lastId.equals("0") ? 1 : 0, receiveInfo));
				}
			}
		});
		if (lastId.equals("0") && page.records.isEmpty()) {
			page.request.setActivity(this);
			page.request.setDialogTitle(getString(R.string.get_ing));
		}
		page.request.serviceRecordGet(userId, STATUS[index], lastId);
	}

	/** The orders with unread order messages. */
	private List<String> noticeIds() {
		List<String> ids = new ArrayList<String>();
		for (int type : ORDER_MSG_TYPES) {
			ids.addAll(MsgCenterManager.getInstance().getSystemMsgAllIdListBySystemType(type));
		}
		return ids;
	}

	/** arg1 is the tab, arg2 1 for a first page, obj the answer. */
	private class RecordHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			RecordPage page = pages[msg.arg1];
			IInfoReceive.ResponseObj responseObj = (IInfoReceive.ResponseObj) msg.obj;
			page.lvPSRRecords.stopRefresh();
			page.lvPSRRecords.stopLoadMore();
			try {
				JSONObject json = new JSONObject(responseObj.getJsonStr());
				if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
					if (msg.arg2 == 1) {
						page.records.clear();
					}
					JSONArray array = json.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						page.records.add(ServiceRecordBean.getServiceRecord(array.getJSONObject(i)));
					}
					if (!page.records.isEmpty()) {
						page.lastId = page.records.get(page.records.size() - 1).getOrderid();
					}
					// A full page may have more after it.
					page.lvPSRRecords.setPullLoadEnable(array.length() >= 10);
					page.adapter.setNew(page.records, noticeIds());
				} else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.TIMEOUT) {
					showTipToast(getString(R.string.time_out), 0, DialogType.LOAD_FAILURE);
				} else {
					showTipToast(json.getString("info"), 0, DialogType.LOAD_FAILURE);
				}
			} catch (JSONException e) {
				showTipToast(getString(R.string.exception), 0, DialogType.LOAD_FAILURE);
			}
		}
	}

	/** A detail that comes back with RESULT_OK changed its order: both tabs load again. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SERVICE_DETAIL && resultCode == RESULT_OK) {
			for (int i = 0; i < pages.length; i++) {
				recordsGet(i, "0");
			}
		}
	}

	/** Messages read on the detail screen take their dots away. */
	@Override
	protected void onResume() {
		for (RecordPage page : pages) {
			page.adapter.setNew(page.records, noticeIds());
		}
		super.onResume();
	}

	private void stop(RecordPage page) {
		if (page.request != null) {
			try {
				page.request.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			page.request = null;
		}
	}

	@Override
	protected void onDestroy() {
		mRecordHandler = null;
		for (RecordPage page : pages) {
			stop(page);
			page.adapter.loaderRelease();
		}
		super.onDestroy();
	}
}
