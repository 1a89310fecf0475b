/*
 * Shows six fixed insurance company names in a list and returns the tapped one to the calling
 * screen. initView inflates the layout and fills the list from the name array. initEvent attaches
 * the tap listener, which pairs the tapped position with the matching id and name, packs them into
 * a BaoxianGongsiBenn and finishes with RESULT_OK. The listener is attached to the list that
 * initView looks up, so initView has to run first.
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

/**
 * @ClassName DidiBaoxianGongsi
 * 保险公司
 */
public class DidiBaoxianGongsi extends BaseActivity{

	private Context mContext;
	private ListView baoxiao_listview;
	private DidiPurchaseacarbudgetBaseAdapter didiPurchaseacarbudgetBaseAdapter;
	
	/**
	 * The id and name arrays are parallel: index i of one pairs with index i of the other. The
	 * adapter shows the names in this order, so a list position indexes both arrays.
	 */
	private String []baoxiangongsiid= {"35","36","37","38","39","40"};
	private String []baoxiangongsiname= {"全部","中国平安","中国人寿","太平洋保险","泰康人寿","其它"};
	
	
	/**
	 * 根据保险公司id返回名称，未知id返回"其它"
	 */
	public static String getBaoXianGongSiById(String str){
		
		// An unknown id and "40" both map to "其它"; for example, "37" gives "中国人寿". A null argument
		// throws NullPointerException, because equals is called on it.
		return str.equals("35")?"全部" :
			str.equals("36")?"中国平安" :
			str.equals("37")?"中国人寿" :
			str.equals("38")?"太平洋保险" :
			str.equals("39")?"泰康人寿" :
			str.equals("40")?"其它" :
				"其它";
	}
	
	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initEvent() {
		
		baoxiao_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				BaoxianGongsiBenn baoxianGongsiBenn=new BaoxianGongsiBenn();
				baoxianGongsiBenn.setBaoxiangongsiid(baoxiangongsiid[position]);
				baoxianGongsiBenn.setBaoxiangongsiname(baoxiangongsiname[position]);
				// The launching intent is reused as the result, so any extras the caller sent come
				// back alongside the chosen company.
				Intent in=getIntent();
  				in.putExtra("didicbaoxiangonsi_result", baoxianGongsiBenn);
  				
  				setResult(RESULT_OK,in);
  				finish();
			}
			
		});
	}

	@Override
	public void initView() {
		this.mContext=this;
		setContentView(R.layout.didi_baoxian_gongsi);
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		}, "保险公司");
		baoxiao_listview=(ListView)findViewById(R.id.baoxiao_listview);
		didiPurchaseacarbudgetBaseAdapter=new DidiPurchaseacarbudgetBaseAdapter(baoxiangongsiname,mContext);
		baoxiao_listview.setAdapter(didiPurchaseacarbudgetBaseAdapter);
		
		
	}
	@Override
	public void onBackPressed() {
		finish();
	}

}
