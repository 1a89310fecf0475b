/*
 * Adapter that binds each merchant bean to a row showing its photo, business name, address,
 * distance from the device's last known location, and a call area. getView inflates a row only
 * when no recycled view is offered, caching the child views in an ItemHolder stored as the view's
 * tag. It then refills every field for the current position. Photos load through the shared
 * AsyncImageLoader, and the call area opens the dialer with the merchant's mobile number.
 */
package com.mellalix.didi.client.didi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.personal.MerchantDetailBean;
import com.mellalix.didi.client.util.DistanceUtils;

import java.util.List;

/*
 * 商家列表
 */
public class DidiRecomandListAdapter extends BaseAdapter {
    /**
     * Scratch reference that is reassigned on every getView call; it only points at the holder of
     * the row currently being bound.
     */
    private ItemHolder holder;
    private Context mContext;
    private List<MerchantDetailBean> list;
    AsyncImageLoader imageLoader;

    @Override
    public int getCount() {
        // A null list reports zero rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids only stay stable while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MerchantDetailBean bean = list.get(position);

        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.didi_recomandlist_item, null);
            holder.touxanimageView = (ImageView) convertView
                    .findViewById(R.id.imageView1);
            holder.enddemandadaptextView = (TextView) convertView
                    .findViewById(R.id.enddemandadaptetextView1);
            holder.enddemandadaptextView2 = (TextView) convertView
                    .findViewById(R.id.enddemandadaptetextView2);
            holder.enddemandadaptextView3 = (TextView) convertView
                    .findViewById(R.id.enddemandadaptetextView3);
            holder.call = (LinearLayout) convertView
                    .findViewById(R.id.linear_enddemands_call);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Every field is set on each call, because a recycled row still shows the previous
        // merchant's values.
        imageLoader.addTask(bean.getPhoto(), holder.touxanimageView);

        holder.enddemandadaptextView.setText(bean.getBusinessname());

        holder.enddemandadaptextView2.setText(bean.getAddress());
        // 获得当前经纬度跟商家经纬度
        // Without a known location the start point stays at 0,0, as in the sent list.
        double lat1 = 0, lon1 = 0;
        if (ClientApplication.getLocationBean() != null) {
            lat1 = ClientApplication.getLocationBean().latitude;
            lon1 = ClientApplication.getLocationBean().longitude;
        }
        // Distance runs from the device coordinates to the merchant's coordinates, and the string
        // returned by DistanceUtils is shown as it is.
        double lat2 = Double.valueOf(bean.latitude);
        double lon2 = Double.valueOf(bean.longitude);
        String distance = DistanceUtils.getDistance(lat1, lon1, lat2, lon2);
        holder.enddemandadaptextView3.setText(distance);

        // A new listener is attached on each bind so that a recycled row dials the merchant now at
        // its position. ACTION_DIAL only opens the dialer with the number filled in; it places no
        // call.
        holder.call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.DIAL");
                // 添加电话号码
                String number = bean.mobile;
                intent.setData(Uri.parse("tel:" + number));
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ItemHolder {
        public ImageView touxanimageView;
        public TextView enddemandadaptextView;
        public TextView enddemandadaptextView2;
        public TextView enddemandadaptextView3;
        public LinearLayout call;

    }

    /**
     * Keeps the list by reference, so later changes to it show up after notifyDataSetChanged.
     */
    public DidiRecomandListAdapter(Context mContext,
            List<MerchantDetailBean> list) {
        this.mContext = mContext;
        this.list = list;

        // 加载图片
        imageLoader = AsyncImageLoader.getInstance(mContext);
    }
}
