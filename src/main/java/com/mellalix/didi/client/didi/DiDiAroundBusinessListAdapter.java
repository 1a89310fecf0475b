/*
 * Fills a list of nearby merchants: getView builds or reuses a row through ItemHolder, then
 * branches on the merchant's type. Type "2" rows get a fixed icon chosen from the sid given to the
 * constructor, and a tap dials the merchant's phone. Other rows load the logo asynchronously, show
 * a star rating and open a two-item popup offering chat or a phone call. Every row shows its
 * distance as formatted by getTwoDouble, and release() is called once the rows are gone to stop
 * the image loader and drop the context.
 */
package com.mellalix.didi.client.didi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.view.APopupWindow;
import com.mellalix.didi.client.view.PullDownPopupWindow;
import com.mellalix.didi.client.view.TipsToast;
import com.mellalix.didi.client.xmpp.PersonalChat;
import com.mellalix.didi.client.xmpp.XmppIntentBean;
import com.mellalix.didi.client.xmpp.XmppPropetity;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 周边服务列表
 */
public class DiDiAroundBusinessListAdapter extends BaseAdapter {

	/**
	 * 单例模式的图像加载器
	 */
	AsyncImageLoader imageLoader;
	/**
	 * The same list object the owning fragment holds; the adapter only stores the reference and
	 * reads it by position.
	 */
	List<NearMerchants> list = null;
	AsyncImageLoader loader;
	ListView lv;
	/**
	 * Service id chosen by the caller; it alone decides the icon of every type "2" row through
	 * setIconfromSid.
	 */
	String sid = "";
	
	private Context mContext;

	public DiDiAroundBusinessListAdapter(Context mContext, List<NearMerchants> list, ListView lv,String sid) {
		this.mContext = mContext;
		this.sid = sid;
		this.list = list;
		this.lv = lv;
		// Two loaders are fetched. imageLoader, built on the application, is the one release()
		// stops, while loader, built on the given context, loads the row logos.
		imageLoader = AsyncImageLoader.getInstance(ClientApplication
				.getApplication());
		loader = AsyncImageLoader.getInstance(mContext);
		// Asks the row loader for 80 by 80 logos.
		loader.setImageParams(80, 80);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView draws no rows.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemHolder holder = null;
		// Final because both click listeners below read it after getView has returned.
		final NearMerchants bean = list.get(position);

		// Views are inflated and looked up only for a new row; a recycled row brings its holder
		// back through the tag set below.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.didi_aroundbusiness_list_instation, null);

			holder.touxanimageView = (ImageView) convertView
					.findViewById(R.id.iv_aroundbusiness_listitem_logo);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_aroundbusiness_listitem_name);
			holder.company = (TextView) convertView
					.findViewById(R.id.tv_aroundbusiness_listitem_company);
			holder.distance = (TextView) convertView
					.findViewById(R.id.tv_aroundbusiness_listitem_distance);
			holder.outgoing = (RelativeLayout) convertView
					.findViewById(R.id.relative_aroundbusiness_listitem_outgoing);
			holder.outgoing_phone = (ImageView) convertView
					.findViewById(R.id.iv_aroundbusiness_listitem_outgoingphone);
			holder.outgoing_icon = (ImageView) convertView
					.findViewById(R.id.iv_aroundbusiness_listitem_outgoingicon);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.rb_aroundbusiness_listitem_fenshu);
			holder.jiantou = (ImageView) convertView
					.findViewById(R.id.iv_aroundbusiness_listitem_jiantou);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// type 类型 1:普通商家，2:同行
		if(bean.getType().equals("2")){
			// A recycled row may still carry the rating, arrow and popup listener of a normal
			// merchant, so each is overridden here; the icon comes from sid, not from the
			// merchant.
			setIconfromSid(sid, holder.touxanimageView);
			holder.name.setText(bean.getName());
			holder.ratingBar.setVisibility(View.GONE);
			holder.outgoing_icon.setVisibility(View.INVISIBLE);
			holder.jiantou.setVisibility(View.GONE);
			holder.outgoing_phone.setImageResource(R.drawable.list_phone_btn);
			holder.outgoing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A missing phone may arrive as null, an empty string or the literal text
					// "null"; all three show the no-phone tip instead of opening the dialer.
					if(bean.getPhone()!=null&&!"".equals(bean.getPhone())&&!"null".equals(bean.getPhone())){
						Intent intent = new Intent();
						// The dial action fills the number into the dialer without placing the
						// call.
						intent.setAction("android.intent.action.DIAL");
						String number = bean.getPhone();
						intent.setData(Uri.parse("tel:" + number));
						mContext.startActivity(intent);
					}else{
						showTips(mContext.getString(R.string.none_merchant_phone), TipsToast.DialogType.LOAD_FAILURE);
					}
				}
			});
		}else{
			// The placeholder is set first so a recycled row does not keep the previous merchant's
			// logo while the new one loads.
			holder.touxanimageView.setImageResource(R.drawable.renwu);
			loader.addTask(bean.getLogo(), holder.touxanimageView);
			holder.name.setText(bean.getName());
			holder.company.setText("");
			holder.ratingBar.setVisibility(View.VISIBLE);
			// Stars arrive as text and are parsed to a float, so "3.5" shows three and a half
			// stars.
			holder.ratingBar.setRating(Float.valueOf(bean.getStars()));
			holder.outgoing_icon.setVisibility(View.VISIBLE);
			holder.outgoing_phone.setImageResource(R.drawable.goutong_btn);
			// Replaces any dial listener left over from a type "2" row with the popup.
			holder.outgoing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showOutgoingPopUp(bean,  v);
				}
			});
		}
		holder.distance.setText(getTwoDouble(bean.getDistance()));

		return convertView;
	}

	/**
	 * Maps sid to a drawable: "1" gets the express icon, "20" and "21" share one icon, and "27"
	 * and "22" share another. Any other sid leaves the ImageView's current image as it is.
	 */
	private void setIconfromSid(String sid, ImageView iv) {
		if (String.valueOf(1).equals(sid)) {
			iv.setImageResource(R.drawable.express_btn2);
		} else if (String.valueOf(20).equals(sid)) {
			iv.setImageResource(R.drawable.android_list_lahuo2_ico);
		} else if (String.valueOf(21).equals(sid)) {
			iv.setImageResource(R.drawable.android_list_lahuo2_ico);
		} else if (String.valueOf(27).equals(sid)) {
			iv.setImageResource(R.drawable.android_list_jiuyuan2_ico);
		} else if (String.valueOf(22).equals(sid)) {
			iv.setImageResource(R.drawable.android_list_jiuyuan2_ico);
		}
	}

	/**
	 * 处理距离计算和格式化
	 */
	private String getTwoDouble(String doubleStr) {

		// 返回距离字符串
		String s;

		// 验证数据的有效性
		if ("".equals(doubleStr) || "null".equals(doubleStr)
				|| doubleStr.startsWith("0")) {
			// Empty text, the text "null" and any value starting with "0" (so "0" and also "0.75")
			// all read as 0 meters.
			s = "0米";
		} else {
			// "#.0" keeps exactly one decimal, so 250 shows as "250.0米". At 1000 or more the value
			// is divided by 1000, so 1500 becomes 1.5 and shows as "1.5公里".
			DecimalFormat df = new DecimalFormat("#.0");

			// Text that is not a number makes Double.valueOf throw, and the exception leaves
			// getView.
			Double tmp = Double.valueOf(doubleStr);
			String distance;

			String danwei = "米";
			if (tmp < 1000) {
				// 米为单位
				distance = df.format(tmp);

				if (distance.charAt(2) == '\0') {
					s = distance.split(".")[0] + danwei;
				} else {
					s = distance + danwei;
				}
			} else {
				danwei = "公里";
				// 千米为单位
				tmp = tmp / 1000;
				distance = df.format(tmp);

				if (distance.charAt(2) == '\0') {
					s = distance.split(".")[0] + danwei;
				} else {
					s = distance + danwei;
				}

			}
		}

		// 返回计算结果
		return s;
	}

	/**
	 * Holds the row's child views so getView looks them up only once per inflated row.
	 */
	class ItemHolder {
		public TextView name;
		public TextView company;
		public ImageView touxanimageView;
		public RatingBar ratingBar;
		public TextView distance;
		public RelativeLayout outgoing;
		public ImageView outgoing_phone;
		public ImageView outgoing_icon;
		public ImageView jiantou;
	}

	/**
	 * relyView is the tapped outgoing layout, and the arrow is looked up only inside it, so the
	 * arrow has to sit within that layout.
	 */
	private void showOutgoingPopUp(final NearMerchants mDetail, View relyView) {
		PullDownPopupWindow pop = new PullDownPopupWindow(
				mContext,
				relyView,
				R.color.pulldown_popupwindow_bg);

		final View jiantou = relyView
				.findViewById(R.id.iv_aroundbusiness_listitem_jiantou);
		// The arrow shows with an enter animation while the popup is open; the dismiss listener
		// below hides it again.
		jiantou.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(mContext,
				com.mellalix.didi.client.R.anim.pop_picture_select_enter);
		jiantou.setAnimation(animation);

		pop.addItem(
				mContext.getString(com.mellalix.didi.client.R.string.im_goutong), new APopupWindow.onClickItemListener() {

					@Override
					public void clickItem(View v) {

						// Chat opens only for a merchant id above zero. The partner address is the
						// mid, then "_2_dd@", then the XMPP service name, so mid 42 gives
						// "42_2_dd@" followed by that name.
						if (Integer.valueOf(mDetail.getMid()) > 0) {

							Intent intent = new Intent();

							XmppIntentBean bean = new XmppIntentBean();
							bean.setDemandId("");
							String serviceDemain = XmppPropetity
									.getXmppServiceName(mContext);
							bean.setUserJid(mDetail.getMid() + "_2_dd" + "@"
									+ serviceDemain);
							bean.setUserName(mDetail.getName());
							bean.setUserLogo(mDetail.getLogo());
							intent.putExtra("bean", bean);

							intent.setClass(mContext, PersonalChat.class);
							mContext.startActivity(intent);
						}
					}
				}, com.mellalix.didi.client.R.drawable.selector_pulldown_popup_itembg,
				R.color.seletor_pulldown_popup_textcolor, null);
		pop.addItem(
				mContext.getString(com.mellalix.didi.client.R.string.phone_goutong), new APopupWindow.onClickItemListener() {
					public void clickItem(View v) {
						// 电话通话
						if (mDetail.getPhone() == null
								|| mDetail.getPhone().equals("")||mDetail.getPhone().equals("null")) {
							showTips(
									mContext.getString(com.mellalix.didi.client.R.string.none_merchant_phone),
									TipsToast.DialogType.LOAD_FAILURE);
							return;
						}
						Intent intent = new Intent();
						intent.setAction("android.intent.action.DIAL");
						intent.setData(Uri.parse("tel:" + mDetail.getPhone()));
						mContext.startActivity(intent);
					}
				}, com.mellalix.didi.client.R.drawable.selector_pulldown_popup_itembg,
				R.color.seletor_pulldown_popup_textcolor, null);

		// However the popup is dismissed, this plays the exit animation and hides the arrow again.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				Animation animation = AnimationUtils.loadAnimation(mContext,
						R.anim.pop_picture_select_out);
				jiantou.setAnimation(animation);
				jiantou.setVisibility(View.GONE);
			}
		});

		pop.show();

	}

	private void showTips(String text, TipsToast.DialogType type) {
		// Every tip in this adapter goes through here and uses mContext, so it needs the context
		// that release() may clear.
		TipsToast.showToast(mContext, text, 0, type);
	}

	/**
	 * Stops only the application-built imageLoader, and clears the context only when that loader
	 * exists. Click listeners and showTips use mContext, so this is called once the rows are gone,
	 * as the fragment does in onDestroyView.
	 */
	public void release() {

		if (imageLoader != null) {
			imageLoader.release();
			mContext = null;
		}
	}
}
