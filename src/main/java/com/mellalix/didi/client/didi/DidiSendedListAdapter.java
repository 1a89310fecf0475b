/*
 * Adapter that renders each merchant as a row with a placeholder avatar replaced by an async image
 * load, the business name, the distance from the app's current location, a rating value with
 * stars, and a tap area that opens the phone dialer with the merchant's mobile number. Rows are
 * recycled through an ItemHolder stored as the view tag. A private set method sends a
 * merchant-selection request through DiDiRequestInterface and shows the server's info text as a
 * toast. release stops that request and is called by the owning activity's onDestroy.
 */
package com.mellalix.didi.client.didi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.personal.MerchantDetailBean;
import com.mellalix.didi.client.util.DistanceUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DidiSendedListAdapter extends BaseAdapter {

	/**
	 * Reassigned on every getView call, so it is only meaningful inside the current call.
	 */
	private ItemHolder holder;
	private Context mContext;

	List<MerchantDetailBean> list;
	AsyncImageLoader imageLoader;
	DiDiRequestInterface requestInterface = null;

	public DidiSendedListAdapter(Context context, List<MerchantDetailBean> list) {
		mContext = context;
		this.list = list;
		imageLoader = AsyncImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		// A null list shows zero rows. getItem and getView still need a non-null list.
		return list == null ? 0 : list.size();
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
		final MerchantDetailBean bean = list.get(position);
		if (convertView == null) {
			holder = new ItemHolder();
			LayoutInflater inflater=LayoutInflater.from(mContext);
			convertView=inflater.inflate(R.layout.didi_sendedlist_item,null);
			
			holder.touxanimageView = (ImageView) convertView.findViewById(R.id.enddemandadapterimageView1);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.Ratingbar);
			holder.enddemandadaptextView = (TextView) convertView.findViewById(R.id.enddemandadaptetextView1);
			holder.enddemandadaptextView2 = (TextView) convertView.findViewById(R.id.enddemandadaptetextView2);
			holder.enddemandadaptextView3 = (TextView) convertView.findViewById(R.id.enddemandadaptetextView4);
			holder.ding = (LinearLayout) convertView.findViewById(R.id.linear_enddemands_ding);
			holder.touxanimageView = (ImageView) convertView.findViewById(R.id.enddemandadapterimageView1);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// The placeholder is set before the async load so that a recycled row does not briefly
		// show the previous merchant's photo.
		holder.touxanimageView.setImageResource(R.drawable.renwu);
		imageLoader.addTask(bean.getPhoto(), holder.touxanimageView);

		holder.enddemandadaptextView.setText(bean.getBusinessname());
		// Without a location fix, the distance is measured from latitude 0 and longitude 0.
		double lat1 = 0, lon1 = 0;
		if (ClientApplication.getLocationBean() != null) {
			lat1 = ClientApplication.getLocationBean().latitude;
			lon1 = ClientApplication.getLocationBean().longitude;
		}

		double lat2 = Double.valueOf(bean.latitude);
		double lon2 = Double.valueOf(bean.longitude);
		String distance = DistanceUtils.getDistance(lat1, lon1, lat2, lon2);
		holder.enddemandadaptextView2.setText(distance);

		// 评分取服务质量、态度、诚信三项的平均值，缺项时使用星级
		String ser = bean.getServicequality();
		String att = bean.getAttitude();
		String inte = bean.getIntegrityindex();
		float f = 0;
		// A Java null in any of the three scores falls back to stars, while the literal text
		// "null" counts as 0. Because a1 is a float, scores of 5, 4 and 4 give 13 / 3 = 4.3333335
		// rather than 4, and 5, 4 and "null" give 3.0. If stars is also null the rating stays 0.
		if (ser != null && att != null && inte != null) {
			int s = ser.equals("null") ? 0 : Integer.valueOf(ser);
			int a = att.equals("null") ? 0 : Integer.valueOf(att);
			int i = inte.equals("null") ? 0 : Integer.valueOf(inte);
			float a1 = s + a + i;
			f = a1 / 3;
		} else if (bean.getStars() != null) {
			f = Float.valueOf(bean.getStars());
		}
		// The raw float is shown, for example "4.3333335", or "0.0" when no scores are present.
		holder.enddemandadaptextView3.setText(f + "");
		holder.ratingBar.setRating(f);
		// The listener is replaced on every bind, so a recycled row dials the number of the bean
		// it now shows.
		holder.ding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				// The dial action opens the dialer with the number filled in, without placing the
				// call.
				intent.setAction("android.intent.action.DIAL");

				String number = bean.mobile;

				intent.setData(Uri.parse("tel:" + number));

				mContext.startActivity(intent);
			}

			
		});

		return convertView;
	}

	class ItemHolder {
		public ImageView touxanimageView;
		public RatingBar ratingBar;
		public TextView enddemandadaptextView;
		public TextView enddemandadaptextView2;
		public TextView enddemandadaptextView3;
		public LinearLayout ding;
	}

	/**
	 * mContext must be an Activity, because it is cast for runOnUiThread and setActivity. Both the
	 * OK and the other branch toast the server's info text on the UI thread.
	 */
	private void set(String mid, String demandid) {
		String userid = ClientApplication.getApplication().getLoginInfo().getUserid();
		IInfoReceive receive = new IInfoReceive() {

			@Override
			public void onMsgReceiver(ResponseObj receiveInfo) {
				try {
					JSONObject jo = new JSONObject(receiveInfo.getJsonStr());
					final String info = jo.getString("info");
					// The value is discarded, but a response without "data" still throws
					// JSONException, so no toast appears.
					jo.getString("data");
					if (receiveInfo.getMsgType() == ReceiveMsgType.OK) {
						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(mContext, info+"", Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(mContext, info+"", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		// Kept in the field so that release can stop it.
		requestInterface = new DiDiRequestInterface(receive);
		requestInterface.setActivity((Activity) mContext);
		requestInterface.setDemandBusinesser(demandid, userid, mid, true);

	}

	/**
	 * After the first call the field is null, so later calls do nothing. If stop is interrupted,
	 * the exception is printed and the reference is still cleared.
	 */
	public void release() {
		if (requestInterface != null) {
			try {
				requestInterface.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			requestInterface = null;
		}
	}
}
