/*
 * Shows a fixed list of car budget ranges and returns the tapped one to the caller. init fills two
 * parallel arrays, with the id and label of a range at the same index, and hands the labels to
 * DidiPurchaseacarbudgetBaseAdapter. The click listener in initEvent packs the tapped row's id and
 * label into a Purchaseacarbudget and sends it back as the activity result. The static
 * getBudgetById maps an id back to its label without needing an instance.
 */
package com.mellalix.didi.client.didi;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;

public class DidiPurchaseacarbudget extends BaseActivity {
    private ListView didiPurchaseacarbudget_list;
    private String[] Purchaseacarbudgetid;
    private String[] Purchaseacarbudgetname;
    private Context mContext;
    private DidiPurchaseacarbudgetBaseAdapter didiPurchaseacarbudgetBaseAdapter;
    @Override
    public boolean debug() {
        return false;
    }

    @Override
    public void initView() {
        mContext = this;
        setContentView(R.layout.didipurchaseacarbudget);
        init();
    }

    /**
     * 初始化
     */
    private  void init() {
        // 设置标题栏
        CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "购车预算");
        // 初始化控件
        didiPurchaseacarbudget_list = (ListView) findViewById(R.id.didiPurchaseacarbudget_list);

        //初始化数据
        Purchaseacarbudgetid=new String[]{"24","25","26","27","28","29","30","31","32","33","34"};
        // Must keep the same length and order as the id array, since a row position indexes both
        // arrays.
        Purchaseacarbudgetname=new String[]{"不限","3万以下","3-5万","5-8万","8-12万","12-18万","18-24万","24-35万","35-60万","60-100万","100万以上"};


        // 初始化适配器
        didiPurchaseacarbudgetBaseAdapter = new DidiPurchaseacarbudgetBaseAdapter(Purchaseacarbudgetname,mContext);

        didiPurchaseacarbudget_list.setAdapter(didiPurchaseacarbudgetBaseAdapter);
    }
    /**
     * 通过id找到预算价格
     */
    public static String getBudgetById(String id){
        // Mirrors the two arrays, so "27" gives "5-8万". An unknown id falls back to the first
        // label, and a null id throws a NullPointerException.
        return id.equals("24")?"不限":
                id.equals("25")?"3万以下":
                        id.equals("26")?"3-5万":
                                id.equals("27")?"5-8万":
                                        id.equals("28")?"8-12万":
                                                id.equals("29")?"12-18万":
                                                        id.equals("30")?"18-24万":
                                                                id.equals("31")?"24-35万":
                                                                        id.equals("32")?"35-60万":
                                                                                id.equals("33")?"60-100万":
                                                                                        id.equals("34") ? "100万以上" : "不限";

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    	didiPurchaseacarbudget_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Purchaseacarbudget purchaseacarbudget = new Purchaseacarbudget();
                purchaseacarbudget.setPurchaseacarbudgetid(Purchaseacarbudgetid[position]);
                purchaseacarbudget.setPurchaseacarbudgetname(Purchaseacarbudgetname[position]);

                // The launching intent is reused as the result, so its extras go back along with
                // the chosen budget under "didiPurchaseacarbudget_result".
                Intent intent = getIntent();
                intent.putExtra("didiPurchaseacarbudget_result", purchaseacarbudget);
                setResult(RESULT_OK, intent);
                finish();

            }
        });
    }
}
