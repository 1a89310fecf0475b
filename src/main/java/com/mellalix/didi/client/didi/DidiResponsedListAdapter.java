/*
 * Adapter for the merchants that responded to one demand; each row shows a photo, name, distance,
 * rating and an action button. When sid is "23" the button dials the merchant; otherwise it grabs
 * the merchant for the demand, and dingMid records which merchant is grabbed. dingMid starts from
 * the message-center record and changes only after the server accepts a grab in set; getView uses
 * it to pick the button text and icon. Switching to a different merchant goes through a
 * confirmation dialog that calls set again. The owning screen calls release when it is destroyed.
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
import com.mellalix.didi.client.common.XMLPropertyReader;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.personal.MerchantDetailBean;
import com.mellalix.didi.client.util.DistanceUtils;
import com.mellalix.didi.client.view.APopupWindow;
import com.mellalix.didi.client.view.DialogForTwoButtonView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 商家列表
 */
public class DidiResponsedListAdapter extends BaseAdapter {
    /**
     * Scratch reference that is reassigned on every getView call to the holder of the row being
     * bound.
     */
    private ItemHolder holder;
    private Context mContext;
    /**
     * Held by reference; the owning screen sorts this list in place before building the adapter.
     */
    List<MerchantDetailBean> list;

    /**
     * 已抢商家
     */
    String dingMid = "";
    /**
     * Compared with "23" in getView and in the click handler to choose between dialing and
     * grabbing.
     */
    String sid = "";

    /**
     * 抢商家请求
     */
    DiDiRequestInterface requestInterface = null;
    String demandid;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MerchantDetailBean bean = list.get(position);

        if (convertView == null) {
            holder = new ItemHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.didi_responsedlist_item,
                    null);
            holder.touxanimageView = (ImageView) convertView
                    .findViewById(R.id.enddemandadapterimageView1);
            holder.ratingBar = (RatingBar) convertView
                    .findViewById(R.id.Ratingbar);
            holder.enddemandadaptextView = (TextView) convertView
                    .findViewById(R.id.enddemandadaptetextView1);
            holder.enddemandadaptextView2 = (TextView) convertView
                    .findViewById(R.id.enddemandadaptetextView2);
            holder.enddemandadaptextView3 = (TextView) convertView
                    .findViewById(R.id.enddemandadaptetextView4);
            holder.ding = (LinearLayout) convertView
                    .findViewById(R.id.linear_enddemands_ding);
            holder.touxanimageView = (ImageView) convertView
                    .findViewById(R.id.enddemandadapterimageView1);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // These two views are looked up on every bind instead of being cached in the holder. Their
        // text and icon are set each time because a recycled row may still show another state.
        TextView dingText = (TextView) convertView
                .findViewById(R.id.tv_responsed_ding);
        ImageView dingImage = (ImageView) convertView
                .findViewById(R.id.iv_responsed_ding);
        // There are three cases. With sid "23", every row shows the phone label and icon.
        // Otherwise, the row whose merchant id equals dingMid shows the grabbed state, and all
        // other rows show the grab state.
        if (sid.equals("23")) {
            dingText.setText(XMLPropertyReader
                    .getString(R.string.publish_demand_outgoing_phone));
            dingImage.setImageResource(R.drawable.phone_ico);
        } else {
            if (bean.getMid().equals(dingMid)) {
                dingText.setText(XMLPropertyReader
                        .getString(R.string.publish_demand_dinged));
                dingImage.setImageResource(R.drawable.android_dianta_ico);
            } else {
                dingText.setText(XMLPropertyReader
                        .getString(R.string.publish_demand_ding));
                dingImage.setImageResource(R.drawable.baimapta);
            }
        }

        // Resetting to the default picture first keeps a recycled row from showing the previous
        // merchant's photo until the new one loads.
        holder.touxanimageView.setImageResource(R.drawable.renwu);
        imageLoader.addTask(bean.getPhoto(), holder.touxanimageView);
        holder.enddemandadaptextView.setText(bean.getBusinessname());

        // 获得当前经纬度跟商家经纬度
        // Without a known location the start point stays at 0,0, as in the sent list.
        double lat1 = 0, lon1 = 0;
        if (ClientApplication.getLocationBean() != null) {
            lat1 = ClientApplication.getLocationBean().latitude;
            lon1 = ClientApplication.getLocationBean().longitude;
        }
        // Distance runs from the device coordinates to the merchant's coordinates, as formatted by
        // DistanceUtils.
        double lat2 = Double.valueOf(bean.latitude);
        double lon2 = Double.valueOf(bean.longitude);
        String distance = DistanceUtils.getDistance(lat1, lon1, lat2, lon2);
        holder.enddemandadaptextView2.setText(distance);

        // 评分：三项评价的平均值，缺少时取星级
        String ser = bean.getServicequality();
        String att = bean.getAttitude();
        String inte = bean.getIntegrityindex();
        float f = 0.0f;
        // The rating is the average of three scores only when all three strings are non-null, and
        // the literal text "null" counts as 0. For example, "4", "5" and "null" give (4+5+0)/3 =
        // 3.0. If any of the three is a Java null, the star value is used instead; with no stars
        // the rating stays 0. A value that is not a number makes Float.valueOf throw
        // NumberFormatException.
        if (ser != null && att != null && inte != null) {
            float serf = 0.0f;
            if (ser.equals("null")) {
                serf = 0.0f;
            } else {
                serf = Float.valueOf(ser);
            }

            float attf = 0.0f;
            if (att.equals("null")) {
                attf = 0.0f;
            } else {
                attf = Float.valueOf(att);

            }

            float intef = 0.0f;
            if (inte.equals("null")) {
                intef = 0.0f;
            } else {
                intef = Float.valueOf(inte);
            }

            f = (serf + attf + intef) / 3;
        } else {
            if (bean.getStars() != null) {
                f = Float
                        .valueOf(bean.getStars());
            }
        }
        // Shown as float text such as "3.0", and the same value sets the rating bar.
        holder.enddemandadaptextView3.setText(f + "");
        holder.ratingBar.setRating(f);

        // A new listener is attached on each bind, so the captured bean is the merchant now in
        // this row.
        holder.ding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sid.equals("23")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.DIAL");
                    // 添加电话号码
                    String number = bean.mobile;
                    intent.setData(Uri.parse("tel:" + number));
                    mContext.startActivity(intent);
                } else {
                    // With nothing grabbed yet, the grab request goes out directly. When a
                    // different merchant is already grabbed, the user has to confirm first.
                    // Tapping the merchant that is already grabbed does nothing.
                    if ("".equals(dingMid)) {
                        set(bean.getMid(), demandid);
                    } else if (!"".equals(dingMid)) {
                        if (!dingMid.equals(bean.getMid())) {
                            // 弹出提示窗口，已选择其他商户提供服务，是否重新选择
                            showDingDialog(bean.getMid());
                        }
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * 商家抢单
     * 
     * @param mid
     *            商家ID
     * @param demandid
     *            需求ID
     */
    private void set(final String mid, final String demandid) {
        String user_id = ClientApplication.getApplication().getLoginInfo()
                .getUserid();

        // On an OK reply, the callback updates dingMid and the message center. UI work goes
        // through runOnUiThread, which needs mContext to be an Activity. A body that is not JSON
        // throws JSONException, which is printed; state stays unchanged and no toast is shown.
        IInfoReceive iInfoReceive = new IInfoReceive() {

            @Override
            public void onMsgReceiver(
                    ResponseObj receiveInfo) {
                try {
                    new JSONObject(receiveInfo.getJsonStr());
                    // On success, the new merchant replaces any earlier grab in both dingMid and
                    // the message center. The owning screen's onDestroy then finds a grabbed
                    // merchant and keeps the demand.
                    if(receiveInfo.getMsgType() == ReceiveMsgType.OK){
                        dingMid = mid;
                        // 更新消息中心的已抢商家
                        MsgCenterManager.getInstance().updateMsgCenterMidDingBymsgCenterId(demandid, dingMid);
                        ((Activity) mContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Rebinding all rows moves the grabbed marker to the new merchant.
                                DidiResponsedListAdapter.this
                                        .notifyDataSetChanged();
                                Toast.makeText(
                                        mContext,
                                        XMLPropertyReader
                                                .getString(R.string.publish_demand_dingsucc),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{
                     // 抢商家提示失败
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                Toast.makeText(
                                        mContext,
                                        XMLPropertyReader
                                                .getString(R.string.publish_demand_dingfailuer),
                                        Toast.LENGTH_SHORT).show();
                                
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }
        };

        // Each call replaces the stored request, so release only stops the most recent one.
        requestInterface = new DiDiRequestInterface(iInfoReceive);
        requestInterface.setActivity((Activity) mContext);
        requestInterface.setDemandBusinesser(demandid, user_id, mid, true);
    }

    /**
     * 提示选择其他商户提供服务的弹出框
     */
    private void showDingDialog(final String mid) {
        // Cancel does nothing. Confirm sends a grab for the new merchant, which replaces the
        // current grab on success.
        new DialogForTwoButtonView(mContext, "提示",
                "你已选择商户进行服务，是否重新选择？", "取消",
                new APopupWindow.onClickItemListener() {

                    @Override
                    public void clickItem(View v) {

                    }
                }, "确定", new APopupWindow.onClickItemListener() {

                    @Override
                    public void clickItem(View v) {
                        set(mid, demandid);
                    }
                });
    }

    /**
     * dingMid is read from the message center so that, when this screen is reopened for the same
     * demand, the rows show the merchant already grabbed.
     */
    public DidiResponsedListAdapter(Context mContext,
            List<MerchantDetailBean> list, String demandid, String sid) {
        this.sid = sid;
        this.mContext = mContext;
        this.list = list;
        this.demandid = demandid;
        imageLoader = AsyncImageLoader.getInstance(mContext);

        // 读取消息中心记录的已抢商家
        dingMid = MsgCenterManager.getInstance().getMidDingByMsgCenterId(demandid);
    }

    class ItemHolder {

        public ImageView touxanimageView;

        public RatingBar ratingBar;

        public TextView enddemandadaptextView;
        public TextView enddemandadaptextView2;
        public TextView enddemandadaptextView3;
        public LinearLayout ding;
    }

    public void release() {
        // Stops the pending grab request and drops the reference; does nothing when no grab was
        // sent.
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
