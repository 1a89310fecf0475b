/*
 * An Android screen where the user builds a car-purchase request from four picks (budget, brand
 * and model, purpose, payment method), two new/used checkboxes and a remark, then sends it
 * together with the current location. On start, init restores each pick from ShareLastProperty,
 * and budget, purpose and payment fall back to fixed ids when nothing is stored. Tapping a row
 * calls a picker method. Its result comes back through onActivityResult, which updates the label,
 * the field and the stored copy under the key init reads. The publish button turns these fields
 * into a parameter map.
 */
package com.mellalix.didi.client.didi;

import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.autoselect.SelectCarInfo;
import com.mellalix.didi.client.base.AudioRecordActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.ShareLastProperty;

import java.util.HashMap;
import java.util.Map;

public class DidibuyCar extends AudioRecordActivity {
	/**
	 * The four current picks. Publishing reads only their ids, and it requires the budget, payment
	 * and purpose picks to be non-null, but not carInfo.
	 */
	Purchaseacarbudget buybudeget; //购车预算
	SelectCarInfo carInfo;//汽车品牌型号
	GoCarfuikuanBenn gocarBean;//购车付款方式
	CarBuyForBenn buyForBean;//购车用等
	
	private static final int REQUESTCAR = 0x0;
	private RelativeLayout rlDBCCarType;//购买车型的layout
	private LinearLayout llDBCCarBuyFor;//购车用等的layout
	private LinearLayout  llDBCFuKuanMethod;//购车付款的layout
	/**
	 * Bound to the same view that getRecordBtnView returns.
	 */
	private LinearLayout  recordBtn;
	private LinearLayout  didi_lin_purchaseacar;//购车预算的layout
	private TextView purchas_textview;//购车预算的input
	private TextView buycar_textview_S;//购车用等的input
	private TextView buycar_textview;//购车付款的input
	private TextView autoselect_textview;//购买车型的input	
	EditText reMark;
	Button publish;
	CheckBox newCar;
	CheckBox oldCar;
	/**
	 * Keeps the last picks across visits, under the four keys used in init and onActivityResult.
	 */
	ShareLastProperty property;

	@Override
	public boolean debug() {	
		return false;
	}

	@Override
	public void initView() {
		// Must run before init, because init looks up views in this layout.
		setContentView(R.layout.didi_buy_car);
		init();
		
		//为容器布局注册布局改变侦听器
		getContainerView().getViewTreeObserver()
		    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
		        public void onGlobalLayout() {

		            //获取根视图的高度
		            int rootViewVisibleHeight = getContainerView().getRootView().getHeight();
		            //获取容器视图的高度
		            int mainLayoutVisibleHeight = getContainerView().getHeight();
		            //两者之差(软键盘的高度)，当前未使用
		            int softInputHeight=rootViewVisibleHeight-mainLayoutVisibleHeight;
		        }
		    });
	}

	private void init() {
		
		CommonTitleBar.addLeftBackAndMidTitle(DidibuyCar.this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();			
			}
		}, "买车");
		
		// Several field names do not match the view ids they are bound to, so use the trailing
		// comments to see each view's role.
		rlDBCCarType = (RelativeLayout)findViewById(R.id.rlDBCCarType);
		llDBCCarBuyFor = (LinearLayout)findViewById(R.id.llDBCCarBuyFor);
		llDBCFuKuanMethod = (LinearLayout)findViewById(R.id.llDBCFuKuanMethod);
		recordBtn=(LinearLayout)findViewById(R.id.linear_didi_buycar_record);
		recordBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves the touch unconsumed, so other handling of this view
					// still receives it.
					return false;
			}
		});
		
		didi_lin_purchaseacar = (LinearLayout)findViewById(R.id.didi_lin_purchaseacar);
		purchas_textview = (TextView)findViewById(R.id.buycar_textview);
		buycar_textview_S = (TextView)findViewById(R.id.buycar_textview2);
		buycar_textview = (TextView)findViewById(R.id.buycar_textview3);
		autoselect_textview = (TextView)findViewById(R.id.autoselect_textview);
		reMark = (EditText) findViewById(R.id.didibaicar_text);
		publish = (Button) findViewById(R.id.didikuanti_but);
		newCar  = (CheckBox) findViewById(R.id.checkBox1);
		oldCar  = (CheckBox) findViewById(R.id.checkBox2);
		
		property = new ShareLastProperty(getApplicationContext());
		// Each lookup can return null when nothing has been stored yet. The cast assumes the
		// stored object has the matching type.
		buybudeget = (Purchaseacarbudget) property.getObject("didi_c_budget_key");
		carInfo = (SelectCarInfo) property.getObject("didi_c_carinfo_key");
		gocarBean = (GoCarfuikuanBenn) property.getObject("didi_c_carfukuan_key");
		buyForBean = (CarBuyForBenn) property.getObject("didi_c_caruse_key");
		
		if(buybudeget!=null){
			purchas_textview.setText(buybudeget.getPurchaseacarbudgetname());
		}else{
			// A new bean gets only the default id "24". Its label text comes from the static
			// lookup, not from the bean.
			buybudeget=new Purchaseacarbudget();
			buybudeget.setPurchaseacarbudgetid("24");
			purchas_textview.setText(DidiPurchaseacarbudget.getBudgetById(buybudeget.getPurchaseacarbudgetid()));
		}
		
		// There is no default model, so carInfo stays null and the label keeps its layout text.
		if(carInfo!=null){
			autoselect_textview.setText(carInfo.getModelName());
		}
		
		if(gocarBean!=null){
			buycar_textview.setText(gocarBean.getGocarfuikuanname());
		}else{
			gocarBean = new GoCarfuikuanBenn();
			gocarBean.setGocarfuikuanid("21");
			buycar_textview.setText(DidiGoCarfuikuan.getPayMethodById(gocarBean.getGocarfuikuanid()));
		}
		
		if(buyForBean!=null){
			buycar_textview_S.setText(buyForBean.getCarbuyforname());
		}else{
			buyForBean = new CarBuyForBenn();
			buyForBean.setCarbuyforid("14");
			buycar_textview_S.setText(DidiCarBuyFor.getCheYongtuById(buyForBean.getCarbuyforid()));
		}
	}

	@Override
	public void initData() {
	
		
	}

	@Override
	public void initEvent() {
		// Each row opens a picker, and its result returns through onActivityResult under the
		// matching request code.
		rlDBCCarType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectModel(false);				
			}
		});
		
		llDBCCarBuyFor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setecltCarBusFor();			
			}
		});
		
		llDBCFuKuanMethod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 selecltGoCarfuikuan() ;			
			}
		});
		
		
		didi_lin_purchaseacar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPurchas();
			}
		});
		
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeyBoard();		
				// Because init creates defaults for these three picks, this check normally passes
				// once init has run.
				if( gocarBean != null && buyForBean!= null &&buybudeget != null ){
					// Disables the button for 500 ms to ignore repeated taps. A main-looper
					// Handler turns it back on, even if nothing is published.
					publish.setClickable(false);
					new Handler(getMainLooper()).postDelayed(new Runnable() {	
						@Override
						public void run() {
							publish.setClickable(true);	
						}
					} , 500);

					Map<String, String>params= new HashMap<String, String>();
					String category;//购车用途
					String payment;//付款方式
					String remark ;//备注
					String  cartype ;//车型
					String sid = "23";
					String budget ;//预算
					String brandid ;//品牌id
					String modelid ;//车型id
					String detailid ;//款式ID
					String userid = ClientApplication.getApplication().getLoginInfo().getUserid();
					
					 remark = reMark.getEditableText().toString();
					// Both boxes checked or neither gives "0", only new gives "1", and only used
					// gives "2".
					if(newCar.isChecked()&&oldCar.isChecked()){
						cartype="0";
					}else if(newCar.isChecked()==false&&oldCar.isChecked()){
						cartype="2";
					}else if(newCar.isChecked()&&oldCar.isChecked()==false){
						cartype="1";
					}else{
						cartype = "0";
					}
					// Sends the budget id, not its display name.
					budget = buybudeget.getPurchaseacarbudgetid();
					// Compares the shown text with the "unlimited" string. When they match, brand,
					// model and detail are all sent as "0".
					if(autoselect_textview.getText().toString().trim().equals(getString(R.string.unlimited))){
						brandid="0";
						modelid="0";
						detailid="0";
					}else{
						brandid = carInfo.getBrandId();
						modelid = carInfo.getModelId();
						detailid = carInfo.getDetailId();
						
					}
					category =  buyForBean.getCarbuyforid();
					payment = gocarBean.getGocarfuikuanid();	
					
					// Without a known location, only the failure prompt is shown and nothing is
					// sent.
					if(ClientApplication.getLocationBean()==null){
						showlocationFaliuer();
					}else{
						String longitude =String.valueOf(ClientApplication.getLocationBean().longitude) ;
						String latitude = String.valueOf(ClientApplication.getLocationBean().latitude);
						String city = ClientApplication.getLocationBean().getCity();
						
								// The map holds 13 entries, and publish from the base class sends
								// it.
								params.put("city", city);
								params.put("longitude", longitude);
								params.put("latitude", latitude);
								params.put("sid", sid);
								params.put("userid", userid);
								params.put("remark", remark);
								params.put("cartype", cartype);
								params.put("budget", budget);
								params.put("brandid", brandid);
								params.put("modelid", modelid);
								params.put("detailid", detailid);
								params.put("category", category);
								params.put("payment", payment);
							publish(true, params, true);
					}
					
					
				}else{
					// Shown when the budget, payment or purpose pick is null.
					showToast(getApplicationContext(), "请填入完整信息!", 0);
				}
					
			}
		});
	
	}

	@Override
	protected FrameLayout getContainerView() {
		return (FrameLayout) findViewById(R.id.frame_buycar);
	}

	@Override
	protected View getRecordBtnView() {
		return  findViewById(R.id.linear_didi_buycar_record);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 接收返回的列表对象
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Each case reads its own extra key and saves only non-null
		// results.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case CARCHOICE_REQUEST_CODE:
				SelectCarInfo carInfo = ( SelectCarInfo) data
						.getSerializableExtra("result_key");
				if (null != carInfo) {
					// If the model name is empty, the brand name is shown. Otherwise model and
					// detail names are joined with no separator ("X" plus "Y" gives "XY"). After a
					// restart, init shows only the model name.
					autoselect_textview.setText(carInfo.getModelName().equals("") ? carInfo.getBrandName() :carInfo.getModelName()+carInfo.getDetailName());
					this.carInfo= carInfo;
					property.putObject("didi_c_carinfo_key", this.carInfo);
				}
				break;
			case BUDGET_REQUEST_CODE:
				Purchaseacarbudget budeget = (Purchaseacarbudget) data.getSerializableExtra("didiPurchaseacarbudget_result");
				if(budeget!=null){
					purchas_textview.setText(budeget.getPurchaseacarbudgetname());
					this.buybudeget = budeget;
					property.putObject("didi_c_budget_key", this.buybudeget);
				}
				break;
			case BUY_PURPOSE_REQUEST_CODE:
				CarBuyForBenn carBuyForBenn = (CarBuyForBenn)data.getSerializableExtra("didicarbuyfor_result");
				if(carBuyForBenn!=null){
					buycar_textview_S.setText(carBuyForBenn.getCarbuyforname());
					this.buyForBean = carBuyForBenn;
					property.putObject("didi_c_caruse_key", this.buyForBean);
				}
				break;
				
			case PAYMENT_METHOD_REQUEST_CODE:
			
				GoCarfuikuanBenn cgCarfuikuanBenn = (GoCarfuikuanBenn) data.getSerializableExtra("didigocarfuikuan_result");
				if(cgCarfuikuanBenn!=null){
					buycar_textview.setText(cgCarfuikuanBenn.getGocarfuikuanname());
					this.gocarBean = cgCarfuikuanBenn;
					property.putObject("didi_c_carfukuan_key", this.gocarBean);
				}
				break;
			}
		}
	}




	
}
