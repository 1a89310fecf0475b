/*
 * Shows the merchants passed in through the starting Intent as a list sorted by distance, under a
 * title with a back button. initView reads the "demandid" and "list" extras, inflates the layout
 * and sizes two header panels from the screen size. initData then sorts the list and binds it to
 * the list view, and initEvent registers this screen as the item click listener. Both later steps
 * use fields that initView fills, so initView has to run first.
 */
package com.mellalix.didi.client.didi;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.personal.MerchantDetailBean;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 暂无商户在线
 */
public class DidiRecomandList extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private ListView listView;
    private DidiRecomandListAdapter enddemandAdapter_s;
    private ArrayList<MerchantDetailBean> data;
    private String demandId;
    private LinearLayout enLinearLayout;
    private LinearLayout eRelativeLayout;
    
    
    @Override
    public boolean debug() {
        return false;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        demandId = intent.getStringExtra("demandid");
        // The "list" extra has to be present, because initData sorts it without a null check.
        data = getIntent().getParcelableArrayListExtra("list");
        setContentView(R.layout.didi_recomandlist);
        init();
    }

    private void init() {
        CommonTitleBar.addLeftBackAndMidTitle(DidiRecomandList.this
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DidiRecomandList.this.finish();
                    }
                }, "没有商家在线");
        eRelativeLayout=(LinearLayout)findViewById(R.id.enddrel);
        enLinearLayout=(LinearLayout)findViewById(R.id.enddlen);
        WindowManager wm = this.getWindowManager();

        int height = wm.getDefaultDisplay().getHeight();

        int width = wm.getDefaultDisplay().getWidth();

        // 获得LinearLayout对象及布局参数的对象LayoutParams的对象
        ViewGroup.LayoutParams lParams = enLinearLayout.getLayoutParams();
        ViewGroup.LayoutParams lParams2 = eRelativeLayout.getLayoutParams();
        // Panel sizes come from the display size in pixels. On a 1920-pixel-high screen
        // enLinearLayout gets 1920/2-50 = 910 and eRelativeLayout gets 1920/2-35 = 925, and both
        // span the full width.
        lParams.height = height / 2 - 50;
        lParams.width = width;
        lParams2.height = height / 2 - 35;
        lParams2.width = width;
        // 重新设置LinearLayout的参数
        enLinearLayout.setLayoutParams(lParams);
        eRelativeLayout.setLayoutParams(lParams2);
        listView = (ListView) findViewById(R.id.enddlistview);
    }

    @Override
    public void initData() {
        // Sorts the list in place with the bean's distance comparator, so the adapter receives the
        // same list object already in order.
        Collections.sort(data, new MerchantDetailBean.DistanceCompator());
        enddemandAdapter_s = new DidiRecomandListAdapter(
                DidiRecomandList.this, data);
        listView.setAdapter(enddemandAdapter_s);

    }

    @Override
    public void initEvent() {
        listView.setOnItemClickListener(this);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

    }

}
