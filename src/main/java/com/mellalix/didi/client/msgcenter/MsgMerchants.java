/*
 * Shows the merchants that replied to one demand, read from the local database by the demand id
 * taken from the launching intent, and opens a chat with a merchant when its row is tapped. A
 * title-bar button switches the list into a selection mode held in the static isShowSelect flag,
 * which MsgMerchantsAdapter reads while drawing rows. Selections live in the adapter's static
 * position-to-boolean map. Leaving selection mode sends the checked merchants to the group-send
 * screen, and incoming message events reload the list through MsgHandler. initView must run before
 * initData, because initData writes to the title views that initView looks up.
 */
package com.mellalix.didi.client.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.database.LHEDBOperationMethod;
import com.mellalix.didi.client.didi.DidiMsgGroupSend;
import com.mellalix.didi.client.msgcenter.MsgCenterManager.OnMessageChangedListener;
import com.mellalix.didi.client.msgcenter.MsgCenterManager.OnMessageChangedListener.MessageEvent;
import com.mellalix.didi.client.msgcenter.MsgMerchantsAdapter.MsgMerchantsHolder;
import com.mellalix.didi.client.msgcenter.RequestmentBeanMsg.Merchant;
import com.mellalix.didi.client.view.TipsToast.DialogType;
import com.mellalix.didi.client.xmpp.PersonalChat;
import com.mellalix.didi.client.xmpp.XmppIntentBean;
import com.mellalix.didi.client.xmpp.XmppPropetity;

import java.util.ArrayList;
import java.util.List;

/**
 * 需求商户留言响应的商户列表界面
 * 
 */
public class MsgMerchants extends BaseActivity implements OnMessageChangedListener {
	
	private Context mContext;

	private ListView lvMRMerchants;

	private MsgHandler mMsgHandler;
	private TextView tvMiddle, tvRight;

	private MsgCenterBean mMsgCenterBean;//消息中心Bean

	private List<Merchant> merchantList = null;
	private MsgMerchantsAdapter mMsgMerchantsAdapter;

	private ArrayList<Merchant> selectedMerchantList = null;
	/**
	 * Demand id used by every database query here; it stays -1 when the intent's id cannot be
	 * parsed as an integer.
	 */
	private int rid = -1;
	/**
	 * Public and static so MsgMerchantsAdapter.getView can tell whether to draw checkboxes; it
	 * outlives any one activity, so initView resets it.
	 */
	public static boolean isShowSelect = false;

	@Override
	public void initData() {
		mMsgCenterBean = (MsgCenterBean) getIntent().getSerializableExtra("msg_center_item");
		try {
			// A non-numeric id throws here and the screen is closed via onBackPressed, but the
			// rest of this method still runs.
			rid = Integer.valueOf(mMsgCenterBean.getMsgCenterId());
		} catch (Exception e) {
			onBackPressed();
		}
		
		MsgCenterManager.getInstance().addOnMessageChangedListener(this);
		// Constructed without a Looper argument, so its messages are handled on the thread that
		// runs initData.
		mMsgHandler = new MsgHandler();

		tvMiddle.setText(mMsgCenterBean.getTitle());
		tvRight.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		// Reloading on every resume picks up database changes made while the activity was in the
		// background.
		updateMsgMerchants();
		super.onResume();
	}
	
	/**
	 * 从数据库中获取商户列表
	 */
	private void updateMsgMerchants() {
		merchantList = LHEDBOperationMethod.getInstance().getRMerchantReplyListByRid(rid);
		// The group-send button is offered only when at least one merchant has replied.
		if (null!=merchantList && merchantList.size()>0) {
			tvRight.setVisibility(View.VISIBLE);
		} else {
			tvRight.setVisibility(View.GONE);
		}
		if (merchantList != null && merchantList.size() > 0) {
			// The adapter is created on the first non-empty load and afterwards only given the new
			// list, which keeps its selection map; a null or empty result leaves the adapter
			// untouched and shows a toast instead.
			if (mMsgMerchantsAdapter == null) {
				mMsgMerchantsAdapter = new MsgMerchantsAdapter(mContext, merchantList);
				lvMRMerchants.setAdapter(mMsgMerchantsAdapter);
			} else
				mMsgMerchantsAdapter.setNewAdapter(merchantList);
		} else {
			showToast(getString(R.string.msg_no_merchant_reply),DialogType.LOAD_FAILURE);
		}
	}
	
	@Override
	public void initEvent() {
		lvMRMerchants.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// In selection mode a tap flips the row's checkbox, reached through the holder the
				// adapter stored as the view's tag, and records the new state under the row
				// position.
				if (isShowSelect) {
					MsgMerchantsHolder holder = (MsgMerchantsHolder) arg1.getTag();
					holder.cbMMISelect.toggle();
					MsgMerchantsAdapter.getIsSelected().put(arg2, holder.cbMMISelect.isChecked()); 
				} else {

					// Ignores a tap on a position the current list does not hold.
					if (merchantList == null || arg2 >= merchantList.size()) return;
					Intent intent = new Intent(MsgMerchants.this, PersonalChat.class);
					Merchant m = merchantList.get(arg2);
					XmppIntentBean bean = new XmppIntentBean();
					bean.setDemandId(m.getrId());
					String serviceDemain = XmppPropetity.getXmppServiceName(mContext);
					// The JID is the merchant id, then "_2_dd@", then the XMPP service name, so a
					// mid of 42 gives 42_2_dd@ followed by that name.
					bean.setUserJid(m.getMid() + "_2_dd" + "@"+ serviceDemain);
					bean.setUserName(m.getBusinessName());
					// A missing photo is passed on as an empty string rather than null.
					bean.setUserLogo((m.getPhoto() == null) ? "": m.getPhoto());
					intent.putExtra("bean", bean);
					intent.putExtra("sid", mMsgCenterBean.getRequestTypeId());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void initView() {
		mContext = this;
		isShowSelect = false;
		setContentView(R.layout.msg_merchants);
		
		// The first listener handles the back action; the second belongs to the right text button,
		// which toggles selection mode and reads "group send" or "finish".
		CommonTitleBar.addRightTextToTitleBar(this, 0, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, "", getString(R.string.msg_group_send_msg),new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selected merchants are later taken from this fresh list by adapter position,
				// which relies on the query returning rows in the same order as the displayed
				// list.
				final List<Merchant> list = LHEDBOperationMethod.getInstance().getRMerchantReplyListByRid(rid);
				// With no replies the mode is not toggled at all.
				if (null==list || list.size()<=0) {
					showToast(getString(R.string.msg_no_merchant_to_select), DialogType.LOAD_FAILURE);
					return;
				}
				
				isShowSelect = !isShowSelect;
				
				// Entering selection mode only redraws the rows so they show checkboxes; leaving
				// it reloads from the database.
				if(isShowSelect)
					mMsgMerchantsAdapter.notifyDataSetChanged();
				else
					updateMsgMerchants();
				if(!isShowSelect){
					tvRight.setText(getString(R.string.msg_group_send_msg));
					if (null==selectedMerchantList) selectedMerchantList = new ArrayList<Merchant>();
					selectedMerchantList.clear();
					// Collects merchants whose map entry is true; with entries {0: false, 1: true,
					// 2: true}, items 1 and 2 of list are sent.
					for (int i = 0; i < MsgMerchantsAdapter.getIsSelected().size(); i++) {
						//If is seleted...
						if (MsgMerchantsAdapter.getIsSelected().get(i)) {
							selectedMerchantList.add(list.get(i));
						}
					}
					
					if (selectedMerchantList.size()>0) {
						Intent groupSend = new Intent();
						groupSend.putParcelableArrayListExtra("list",selectedMerchantList);
						groupSend.putExtra("demandid", String.valueOf(rid));
						groupSend.setClass(mContext, DidiMsgGroupSend.class);
						startActivity(groupSend);
					} else {
						showToast("请选择商户", DialogType.LOAD_FAILURE);
					}
					
					// Clears every check after the send attempt, so re-entering selection mode
					// starts with nothing checked.
					for (int i = 0; i < MsgMerchantsAdapter.getIsSelected().size(); i++) {
						MsgMerchantsAdapter.getIsSelected().put(i, false);
					}
				}else{
					tvRight.setText(getString(R.string.finish));
				}
			}

		});

		lvMRMerchants = (ListView) findViewById(R.id.lvMRMerchants);
		// Title bar middle and right views created by CommonTitleBar
		tvMiddle = (TextView) findViewById(1);
		tvRight = (TextView) findViewById(2);
	}

	
	private void showToast(String content, DialogType dialogType) {
		showTipToast(content, 0, dialogType);
	}

	@Override
	public void onBackPressed() {
		// In selection mode, back leaves the mode and discards the checks without sending
		// anything; only outside it does back close the activity.
		if(isShowSelect){
			tvRight.setText(getString(R.string.msg_group_send_msg));
			if (null!=selectedMerchantList) selectedMerchantList.clear();
			isShowSelect = !isShowSelect;
			for (int i = 0; i < MsgMerchantsAdapter.getIsSelected().size(); i++) {
				MsgMerchantsAdapter.getIsSelected().put(i, false);
			}
			updateMsgMerchants();
		}else{
			finish();
			super.onBackPressed();
		}
		
	}

	@Override
	public void onMessageChanged(Msg message, MessageEvent event) {
		// Events arriving in selection mode are dropped, so the list does not reload while the
		// user checks rows.
		if (isShowSelect) 
			return;
		
		if (message instanceof XmppMsg) {
			if (event.equals(MessageEvent.RECEIVE_MSG)) {
				XmppMsg mXmppMsg = (XmppMsg) message;
				// Only chat messages whose rid differs from the logged-in user's id trigger a
				// reload.
				if (!mXmppMsg.getRid().equals(ClientApplication.getApplication().getLoginInfo().getUserid()))
					mMsgHandler.sendEmptyMessage(1);
			}
		}

		if (message instanceof MerchantReplyBeanMsg) {
			
			if (event.equals(MessageEvent.UPDATE_MSG)) {
				MerchantReplyBeanMsg m = (MerchantReplyBeanMsg) message;
				// Merchant-reply updates reload the list only when the status is below 4.
				if (m.getStatus() < 4){
					mMsgHandler.sendEmptyMessage(1);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in initData and releases the adapter's image loader.
		MsgCenterManager.getInstance().removeOnMessageChangedListener(this);
		if (mMsgMerchantsAdapter != null) {
			mMsgMerchantsAdapter.loadrRelease();
			mMsgMerchantsAdapter = null;
		}
		super.onDestroy();
	}

	private class MsgHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Every message reloads the list whatever its what value; onMessageChanged sends 1.
			updateMsgMerchants();
		}
	}

	@Override
	public boolean debug() {
		return false;
	}


}
