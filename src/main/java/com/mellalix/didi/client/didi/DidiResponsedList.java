/*
 * Lists the merchants that responded to a demand, sorted by distance, and lets the user open a
 * merchant's details or grab a merchant through the adapter. initView reads the "sid", "list" and
 * "demandid" extras and builds the title from the list size. initData sorts the list and creates
 * the adapter, and initEvent wires up item clicks. On a real exit, onDestroy checks the message
 * center: with no grabbed merchant it asks the server to end the demand; otherwise it goes
 * straight to the message center in TabHome.
 */
package com.mellalix.didi.client.didi;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.TabHome;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.Ejectwindow;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.personal.MerchantDetailBean;
import com.mellalix.didi.client.personal.PersonalMerchantDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DidiResponsedList extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * sid
     */
    private String sid = "";

    /**
     * 列表view
     */
    private ListView listView;

    /**
     * 列表适配器
     */
    private DidiResponsedListAdapter enddemandAdapter;

    /**
     * 商家列表
     */
    private ArrayList<MerchantDetailBean> data;

    /**
     * 请求接口
     */
    DiDiRequestInterface requestInterface = null;
    /**
     * 需求id
     */
    private String demandId;

    @Override
    public boolean debug() {
        return false;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        sid = intent.getStringExtra("sid");
        // The title below calls data.size(), so the "list" extra has to be present.
        data = getIntent().getParcelableArrayListExtra("list");
        demandId = getIntent().getStringExtra("demandid");
        setContentView(R.layout.didi_responselist);
        CommonTitleBar.addLeftBackAndMidTitle(DidiResponsedList.this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DidiResponsedList.this.finish();
                    }
                }, "共得到" + data.size() + "家商户响应");
        listView = (ListView) findViewById(R.id.end_lin_listview);
    }

    @Override
    public void initData() {
        Collections.sort(data, new MerchantDetailBean.DistanceCompator());
        enddemandAdapter = new DidiResponsedListAdapter(
                DidiResponsedList.this, data, demandId, sid);
        listView.setAdapter(enddemandAdapter);
    }

    @Override
    public void initEvent() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Opens the merchant detail screen for the tapped row, passing the merchant id and this
        // demand's id.
        MerchantDetailBean detailBean = (MerchantDetailBean) enddemandAdapter
                .getItem(position);
        if (detailBean != null) {
            String merchantid = detailBean.getMid();
            Intent detail = new Intent();
            detail.setClass(getApplicationContext(),
                    PersonalMerchantDetail.class);
            detail.putExtra("merchant_id", merchantid);
            detail.putExtra("did", demandId);
            startActivity(detail);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending request of this screen, and the adapter's grab request, before
        // deciding where to go next.
        if (requestInterface != null) {
            try {
                requestInterface.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            requestInterface = null;
        }
        if (enddemandAdapter != null) {
            enddemandAdapter.release();
            enddemandAdapter = null;
        }
        // A configuration change recreates this screen; the user has not left it.
        if (isChangingConfigurations()) {
            return;
        }
        // An empty grabbed-merchant id means no merchant was grabbed, so the demand is ended. Any
        // other value keeps the demand and only moves to the message center.
        String midDing = MsgCenterManager.getInstance().getMidDingByMsgCenterId(demandId);
        if("".equals(midDing)){
            endDemand();
        }else{
            jumpTabHomeMsgCenter();
        }
    }

    /**
     * 结束需求
     */
    private void endDemand() {

        // Runs when the end-demand reply arrives. It parses the body only to check that it is
        // JSON, and deletes the demand's message-center entry when the reply type is OK. It then
        // jumps to the message center whatever the outcome, including a parse failure.
        requestInterface = new DiDiRequestInterface(new IInfoReceive() {
            @Override
            public void onMsgReceiver(
                    final ResponseObj receiveInfo) {
                try {
                    new JSONObject(receiveInfo.getJsonStr());
                    if(receiveInfo.getMsgType() == ReceiveMsgType.OK){
                        MsgCenterManager.getInstance().deleteMsgCenterById(demandId, 1, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jumpTabHomeMsgCenter();
                
                }
        });
        requestInterface.setActivity(DidiResponsedList.this);
        // The request parameters are the demand id and the logged-in user's id.
        Map<String, String> rm = new HashMap<String, String>();
        String user_id = ClientApplication.getApplication().getLoginInfo()
                .getUserid();
        String demand_id = demandId;
        rm.put("demandid", demand_id);
        rm.put("userid", user_id);

        // 拦截关闭弹窗
        Ejectwindow.stopshow(this);
        requestInterface.setDialogTitle("结束需求");
        // No loading dialog: this screen is being destroyed and has no window to show it in.
        requestInterface.sendendDemand(rm, false);
    }
    
    /** 跳转消息中心*/
    private void jumpTabHomeMsgCenter(){
        Intent intent = new Intent(DidiResponsedList.this, TabHome.class);
        // jump_index 1 is the value used here to land on the message center; finish() then closes
        // this screen.
        intent.putExtra("jump_index", 1);
        startActivity(intent);
        finish();
    }

}
