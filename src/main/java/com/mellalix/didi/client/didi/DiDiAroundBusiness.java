/*
 * Shows the merchants near the user for the service id passed in the intent extra "sid", on a map
 * fragment or a list fragment that share one container. initView reads sid, builds the title bar
 * and calls init, which looks up the views, adds both fragments and creates the picker dialog.
 * initData then picks the distance labels and radius and posts a delayed start of location on the
 * map fragment. Each query goes through the public getNearBusinesses, which runs GainAsyncTask.
 * That task posts the fields sid, lastLat, lastLon, city, radius and lastTypePosition to the
 * server. It hands the parsed list to MyHandler, which updates both fragments and the title-bar
 * toggle button.
 */
package com.mellalix.didi.client.didi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.HttpRequestImpl;
import com.mellalix.didi.client.common.XMLPropertyReader;
import com.mellalix.didi.client.view.ContextMenuDialog;
import com.mellalix.didi.client.view.DialogLoading;
import com.mellalix.didi.client.zxing.MipcaActivityCapture;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 附近商家
 */
public class DiDiAroundBusiness extends BaseActivity{
	/**
	 * One picker serves both filters, and choiceFlag records which list it is showing so onChoice
	 * knows which index and label to update.
	 */
	ContextMenuDialog menuDialog = null;
	/**
	 * 0 while the picker lists distances and 1 while it lists types; linearListener sets it before
	 * each show.
	 */
	int choiceFlag = 0;
	/**
	 * Index into distances, starting at 2 for sid "1"; initData resets it to 0 for every other
	 * sid.
	 */
	int lastDistancePosition = 2;
	int lastTypePosition = 0;
	public String city="";
	int radius = 0;//查找范围是（ 300米、500米、1千米、2千米、5千米）
	/**
	 * Coordinates of the last query; when a filter changes, the query reruns at this same point.
	 */
	double lastLon = 0.0f;
	double lastLat = 0.0f;
	/**
	 * 0 when the map was last shown and 1 for the list, set only by showFragment; MyHandler reads
	 * it to pick the toggle icon.
	 */
	int currFragmentType = 0;
	@Override
	public boolean debug() {
		return true;
	}
	public static final String INTENT_SID = "sid";  
	/**
	 * Overwritten in initView by the intent extra; getTitleFromSid and getBtnContentFromSid call
	 * sid.equals, so the extra has to be present.
	 */
	String sid = "1";
	TextView distance;
	LinearLayout distanceLayout;
	LinearLayout typesLayout;
	TextView type;
	String [] distances;
	String [] types;
	ImageButton rightTitleBtn;
	/**
	 * 0 while the map is visible and 1 while the list is, flipped only by rightTextClickListener.
	 */
	int selectionFragmentIndex = 0;
	public static final int MAP_FRAGMENT = 0;//初始化是MAP_FRAGMENT
	public static final int LIST_FRAGMENT = 1;
	DiDiAroundBusinessMapFragment mapFragment;
	DiDiAroundBusinessListFragment listFragment;
	Button publishBtn;
	Button findBtn;
	/**
	 * setCenterPoint passes true to addLocationCenterOvelay while this is set, then clears it, so
	 * only the first call gets true.
	 */
	boolean isFirstLocation = true;//第一次获取坐标
	@Override
	public void initView() {
		// The layout must be set before the title bar and init look up views in it.
		setContentView(R.layout.didi_aroundbusiness);
		sid = getIntent().getStringExtra(INTENT_SID);
		String title = getTitleFromSid(sid);
		CommonTitleBar.addRightImgToTitleBar(this, 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DiDiAroundBusiness.this.finish();
			}
		}, title, R.drawable.top_list_btn, null);
		// initData writes to the TextViews found here, so init has to run before initData.
		init();
	}
	@Override
	public void initData() {
		// For sid "1" the radius comes from getRadius(2), which is 1000 m; for other sids it comes
		// from getOtherRadius(0), also 1000 m.
		distances = getDistanceArray(sid);
		types = getResources().getStringArray(R.array.around_express_types);
		if("1".equals(sid)){
			radius =getRadius(lastDistancePosition);
		}else{
			lastDistancePosition = 0;
			radius = getOtherRadius(lastDistancePosition);
		}
		distance.setText(distances[lastDistancePosition]);
		type.setText(types[lastTypePosition]);
		//进入地图后开始定位
		updateDataHandler = new MyHandler(this);
		// The 300 ms delay is guarded by isDestory, so location never starts if the activity
		// finished in the meantime.
		updateDataHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//只会运行一次
				if(!isDestory){
					showLoadDialog();
					mapFragment.setLocationOptionAndStart();
				}
			}
		}, 300);
	}

	@Override
	public void initEvent() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	boolean isDestory = false;
	@Override
	protected void onDestroy() {
		isDestory = true;
		print("map","Activity onDestroy");
		distances = null;
		types = null;
		// Dropping all pending callbacks removes the delayed start runnable and any delayed result
		// message before the fragments are nulled below.
		updateDataHandler.removeCallbacksAndMessages(null);
		updateDataHandler = null;
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// A running query is cancelled so its result is not delivered; onCancelled then hides the
		// loading dialog.
		if(aroundTaskThread != null){
			if(aroundTaskThread.getStatus() != AsyncTask.Status.FINISHED)
				aroundTaskThread.cancel(true);
		}
		aroundTaskThread = null;
		if(menuDialog != null){
			menuDialog.dismiss();
			menuDialog = null;
		}
		mapFragment = null;
		listFragment = null;
		System.gc();
		super.onDestroy();
	}
	
	DialogLoading loadingDialog = null;
	/**
	 * One dialog instance is reused, and the key listener is attached on every show so Back or
	 * Home can cancel the current query.
	 */
	public void showLoadDialog(){
		if(loadingDialog == null){
			loadingDialog = new DialogLoading(this, "正在查找附近商家...");
		}
		loadingDialog.setOnKeyListener(keyListener);
		loadingDialog.show();
	}
	
	/**
	 * Nulling the field after dismiss makes the next showLoadDialog build a fresh dialog; nothing
	 * happens if the dialog is not showing.
	 */
	public void hideLoadDialog(){
		if(loadingDialog != null&&loadingDialog.isShowing()){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	private void init() {
		//标题栏右侧按钮
		rightTitleBtn = (ImageButton) findViewById(2);
        publishBtn = (Button) findViewById(R.id.btn_aroundbusiness_publish);
        publishBtn.setText(getBtnContentFromSid(sid));
        publishBtn.setOnClickListener(publishListener);
        // The find button appears only for sid "1"; it shares publishListener, which branches on
        // the view id.
        if(isNeedShowFindBtn(sid)){
        	findBtn = (Button) findViewById(R.id.btn_aroundbusiness_findexpress);
        	findBtn.setVisibility(View.VISIBLE);
        	findBtn.setOnClickListener(publishListener);
        }
        distanceLayout = (LinearLayout) findViewById(R.id.linear_around_distance);
        typesLayout = (LinearLayout) findViewById(R.id.linear_around_types);
        distance = (TextView) findViewById(R.id.tv_around_distance);
        type = (TextView) findViewById(R.id.tv_around_type);
        distanceLayout.setOnClickListener(linearListener);
        typesLayout.setOnClickListener(linearListener);
        mapFragment = new DiDiAroundBusinessMapFragment();
        mapFragment.setIsNearBusinessMap();
        listFragment = new DiDiAroundBusinessListFragment();
        // Both fragments live in the same container; hiding the list and showing the map makes the
        // map the first view, matching selectionFragmentIndex 0.
        addToContainer(listFragment);
        addToContainer(mapFragment);
        hideFragment(listFragment, LIST_FRAGMENT);
        showFragment(mapFragment, MAP_FRAGMENT);
        hideOtherViews(sid);
		// A choice updates the index and label picked by choiceFlag, then recomputes radius from
		// the distance index and reruns the query at lastLat and lastLon without refreshing the
		// centre. For example, sid "20" with distance position 3 gives getOtherRadius(3) = 10000.
		menuDialog = new ContextMenuDialog(this, "选择类别", new ContextMenuDialog.ContextMenuDialogChoiceListener() {
			
			@Override
			public void onChoice(final int position) {
				print("position", position + "");
				if(choiceFlag == 0){
					lastDistancePosition = position;
					distance.setText(distances[lastDistancePosition]);
				}else{
					lastTypePosition = position;
					type.setText(types[lastTypePosition]);
				}
				if("1".equals(sid)){
					radius = getRadius(lastDistancePosition);
				}else{
					radius = getOtherRadius(lastDistancePosition);
				}
				getNearBusinesses(lastLat,lastLon,false);
			}
		});
	}
	private void setCenterPoint(){
		// The current location is read from ClientApplication; nothing is drawn until a location
		// bean exists.
		if(mapFragment != null&&ClientApplication.getLocationBean() != null){
			if(isFirstLocation){
				mapFragment.addLocationCenterOvelay(true, ClientApplication.getLocationBean().getLatitude()+"", ClientApplication.getLocationBean().getLongitude()+"");
				isFirstLocation = false;
			}else{
				mapFragment.addLocationCenterOvelay(false, ClientApplication.getLocationBean().getLatitude()+"", ClientApplication.getLocationBean().getLongitude()+"");
			}
		}
	}
	
	/**
	 * Each known sid opens its own publish activity; any other sid leaves intent null and nothing
	 * starts.
	 */
	private void publish(){
		Intent intent = null;
		if("1".equals(sid)){
			intent = new Intent(this,DidiExpress.class);
		}else if("20".equals(sid)){
			intent = new Intent(this,DidihaveGoods.class);
		}else if("22".equals(sid)){
			intent = new Intent(this,DidiTyreRescue.class);
		}else if("27".equals(sid)){
			intent = new Intent(this,DidiElectricRescue.class);
		}else if("21".equals(sid)){
			intent = new Intent(this,DidihaveCar.class);
		}
		if(intent != null){
			startActivity(intent);
		}
	}
	
	/** 点击列表与地图切换时 */
	View.OnClickListener rightTextClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Swaps the visible fragment and sets the icon to the view the button will switch to
			// next.
			if(selectionFragmentIndex == 0){//切换到list
				hideFragment(mapFragment, MAP_FRAGMENT);
				showFragment(listFragment, LIST_FRAGMENT);
				rightTitleBtn.setImageResource(R.drawable.top_map_btn);
				selectionFragmentIndex = 1;
			}else{
				hideFragment(listFragment, LIST_FRAGMENT);
				showFragment(mapFragment, MAP_FRAGMENT);
				rightTitleBtn.setImageResource(R.drawable.top_list_btn);
				selectionFragmentIndex = 0;
			}
		}
	};
	
	View.OnClickListener publishListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both buttons share this listener; the find button opens the scanner capture
			// activity.
			if(v.getId() == R.id.btn_aroundbusiness_publish){
				publish();
			}else if(v.getId() == R.id.btn_aroundbusiness_findexpress){
				Intent i = new Intent();
				i.setClass(getApplicationContext(), MipcaActivityCapture.class);
				startActivity(i);
			}
		}
	};
	
	View.OnClickListener linearListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Any open marker popup on the map is closed first; the title, data and checked row
			// are then set for the chosen filter.
			mapFragment.dismissMarkPopOverlay();
			if(v.getId() == R.id.linear_around_distance){
				choiceFlag = 0;
				menuDialog.setTitle(getString(R.string.publish_around_select_distance));
				menuDialog.setData(distances);
				menuDialog.setChoicePosition(lastDistancePosition);
				menuDialog.show();
			}else{
				choiceFlag = 1;
				menuDialog.setTitle(getString(R.string.publish_around_select_type));
				menuDialog.setData(types);
				menuDialog.setChoicePosition(lastTypePosition);
				menuDialog.show();
			}
		}
	};
	
	/**
	 * Add, show and hide each commit a separate transaction.
	 */
	public void addToContainer(Fragment fg){
		if(fg !=null){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.frame_aroundbusiness_container, fg);
			ft.commit();
		}
    }
	
	public void showFragment(Fragment fg,int type){
		if(fg !=null){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// Type 0 uses the left-slide animations, any other value the right-slide ones, and the
			// choice is recorded in currFragmentType.
			if(type == 0){
				ft.setCustomAnimations(R.anim.fg_left_in,R.anim.fg_left_out);
				currFragmentType = 0;
			}else{
				ft.setCustomAnimations(R.anim.fg_right_in,R.anim.fg_right_out);
				currFragmentType = 1;
			}
			ft.show(fg);
			ft.commit();
		}
	}
	public void hideFragment(Fragment fg,int type){
		if(fg !=null){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.hide(fg);
			ft.commit();
		}
	}
	private void removeFragment(Fragment fg){
		if(fg !=null){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.remove(fg);
			ft.commit();
		}
	}
	
	/**
	 * Any sid outside the five handled values yields an empty title.
	 */
	private String getTitleFromSid(String sid){
		String title = "";
		if(sid.equals("1")){
			title = XMLPropertyReader.getString(R.string.publish_demand_aroundexpress);
		}else if(sid.equals("20")){
			title = XMLPropertyReader.getString(R.string.publish_demand_aroundlahuo);
		}else if(sid.equals("22")){
			title = XMLPropertyReader.getString(R.string.publish_demand_aroundluntai);
		}else if(sid.equals("27")){
			title = XMLPropertyReader.getString(R.string.publish_demand_arounddadian);
		}else if(sid.equals("21")){
			title = XMLPropertyReader.getString(R.string.publish_demand_aroundhavecar);
		}
		return title;
	}
	
	private String getBtnContentFromSid(String sid){
		String title = "";
		if(sid.equals("1")){
			title = XMLPropertyReader.getString(R.string.publish_demand_sendexpress);
		}else if(sid.equals("20")){
			title = XMLPropertyReader.getString(R.string.publish_demand_findlahuo);
		}else if(sid.equals("22")){
			title = XMLPropertyReader.getString(R.string.publish_demand_findluntai);
		}else if(sid.equals("27")){
			title = XMLPropertyReader.getString(R.string.publish_demand_finddadian);
		}else if(sid.equals("21")){
			title = XMLPropertyReader.getString(R.string.publish_demand_findhavecar);
		}
		return title;
	}
	
	/**
	 * True only for sid "1".
	 */
	private boolean isNeedShowFindBtn(String sid){
		return sid != null && !"".equals(sid) && sid.equals("1");
	}
	
	/**
	 * For sids other than "1" the type filter and its divider are hidden, so lastTypePosition
	 * stays 0 in every query.
	 */
	private void hideOtherViews(String sid){
		if(isNeedShowFindBtn(sid)){
		}else{
			if(typesLayout != null){
				typesLayout.setVisibility(View.GONE);
			}
			findViewById(R.id.tv_around_bar_shuxian).setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null or empty sid, and sid "1", use around_distances; every other sid uses
	 * around_jiuyuan_distances.
	 */
	private String [] getDistanceArray(String sid){
		if("".equals(sid)||sid == null){
			return getResources().getStringArray(R.array.around_distances);
		}else{
			String []array = null;
			if("1".equals(sid)){
				array = getResources().getStringArray(R.array.around_distances);
			}else{
				array = getResources().getStringArray(R.array.around_jiuyuan_distances);
			}
			return array;
		}
	}
	
	/**
	 * Positions 0 to 4 map to 300, 500, 1000, 2000 and 5000 m, and anything outside that range
	 * gives 0; for example, position 2 gives 1000.
	 */
	private int getRadius(int position){
		int radius = 0;
		if(position>=0&&position <= 4){
			if(position == 0){
				radius = 300;
			}else if(position == 1){
				radius = 500;
			}else if(position == 2){
				radius = 1000;
			}else if(position == 3){
				radius = 2000;
			}else if(position == 4){
				radius = 5000;
			}
		}else{
			radius = 0;
		}
		return radius;
	}
	
	/**
	 * Positions 0 to 3 map to 1000, 2000, 5000 and 10000 m. Position 4 matches no branch and keeps
	 * 0, and positions outside 0 to 4 give 1000.
	 */
	private int getOtherRadius(int position){
		int radius = 0;
		if(position>=0&&position <= 4){
			if(position == 0){
				radius = 1000;
			}else if(position == 1){
				radius = 2000;
			}else if(position == 2){
				radius = 5000;
			}else if(position == 3){
				radius = 10000;
			}
		}else{
			radius = 1000;
		}
		return radius;
	}
	
	/**
	 * The coordinates are stored for later filter reruns. A still-running task is cancelled, and
	 * its onPostExecute returns early when cancelled, so only the newest query reaches the
	 * handler.
	 */
	public void getNearBusinesses(double latitude,double longitude,boolean isfromCetenterPointrefresh){
		lastLat = latitude;
		lastLon = longitude;
		if(aroundTaskThread != null && !aroundTaskThread.isCancelled()){
			aroundTaskThread.cancel(true);
		}
		aroundTaskThread = null;
		aroundTaskThread = new GainAsyncTask();
		aroundTaskThread.setIsFromCenterPointRefresh(isfromCetenterPointrefresh);
		aroundTaskThread.execute();
	}
	GainAsyncTask aroundTaskThread = null;
	/** 获取附近商家任务 */
	private class GainAsyncTask extends AsyncTask<Void, Integer, List<NearMerchants>>{
		
		/**
		 * This value travels to MyHandler as msg.arg1, where 1 triggers refreshLocationCenter.
		 */
		private boolean refreshFormCenterPoint = false;
		@Override
		protected List<NearMerchants> doInBackground(Void... params) {
			List<NearMerchants> tmpList = null;
			// The previous results are cleared from the map fragment before the new request is
			// sent.
			mapFragment.removeAlllastNearBusinessCount();
			String url ="http://www.service.example/api/demand/near";
			// The parameters are read from the activity's fields when the task runs, and type is
			// sent as the picker index.
			Map<String,String> map = new HashMap<String, String>();
			String userid = ClientApplication.getApplication().getLoginInfo().getUserid();
			map.put("userid", userid);
			map.put("sid", sid);
			map.put("longitude", lastLon +"");
			map.put("latitude", lastLat + "");
			map.put("city", city);
			map.put("radius", radius + "");
			map.put("type",lastTypePosition + "");
			try {
				// Any exception from the request or the JSON parsing is caught and leaves tmpList
				// null, as does any status other than 1; onPostExecute reports both cases as a
				// failure.
				byte [] bytes = HttpRequestImpl.httpPostFromServer(url, map);
				String s = new String(bytes);
				JSONObject jo = new JSONObject(s);
				if(jo.getInt("status") == 1){
					tmpList = NearMerchants.getNearMerchants(jo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tmpList;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}
		@Override
		protected void onPostExecute(List<NearMerchants> result) {
			super.onPostExecute(result);
			// The dialog is hidden before the cancellation check, so a cancelled task still closes
			// it.
			hideLoadDialog();
			if(isCancelled())
				return;
			if(result != null){
				// A result, even an empty one, is sent as what 1 after 100 ms; null is sent at
				// once as what 0, which shows the failure toast.
				Message msg = updateDataHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = !refreshFormCenterPoint?0:1;
				msg.obj = result;
				updateDataHandler.sendMessageDelayed(msg, 100);
			}else{
				updateDataHandler.sendEmptyMessage(0);
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			hideLoadDialog();
		}
		public void setIsFromCenterPointRefresh(boolean frommcenterpoint){
			refreshFormCenterPoint = frommcenterpoint;
		}
		public boolean getIsFromCenterPointRefresh(){
			return refreshFormCenterPoint;
		}
	}
	
	MyHandler updateDataHandler = null;
	/**
	 * The static handler holds the activity weakly, so queued messages do not keep it alive and
	 * are ignored once it has been collected.
	 */
	public static class MyHandler extends Handler{
		WeakReference<Activity> weak = null;
		public MyHandler(Activity weakActivity) {
			weak = new WeakReference<Activity>(weakActivity);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DiDiAroundBusiness activity = (DiDiAroundBusiness)weak.get();
			if(activity != null){
				// Every message hides the loading dialog and redraws the location centre before
				// branching on what.
				activity.hideLoadDialog();
				activity.setCenterPoint();
				switch(msg.what){
				case 0://查找失败
					showToast(activity.getApplicationContext(), "查找失败!", Toast.LENGTH_SHORT);
					break;
				case 1:
					List<NearMerchants> data = (List<NearMerchants>) msg.obj;
					int refreshCenter = msg.arg1;
					activity.mapFragment.addAllNearBusinessesCount(data);
					if(refreshCenter == 1){
						activity.mapFragment.refreshLocationCenter();
					}
					// With no merchants the toggle button loses its icon and listener, so the user
					// cannot switch to the list; the list fragment still receives the empty data.
					if(data.size()>0){
						if(activity.currFragmentType == 0){
							activity.rightTitleBtn.setImageResource(R.drawable.top_list_btn);
						}else{
							activity.rightTitleBtn.setImageResource(R.drawable.top_map_btn);
						}
						activity.rightTitleBtn.setOnClickListener(activity.rightTextClickListener);
					}else{
						activity.rightTitleBtn.setImageResource(0);
						activity.rightTitleBtn.setOnClickListener(null);
						showToast(activity.getApplicationContext(), "附近没有合适的商家!", Toast.LENGTH_SHORT);
					}
					activity.listFragment.setData(data,activity.sid);//设置数据
					break;
				}
			 }
		}
	}
	
	/**
	 * Back or Home consumes the key, cancels the running query and hides the dialog; other keys
	 * are returned unhandled.
	 */
	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean handled = false;
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME){
				handled = true;
				if(aroundTaskThread != null && !aroundTaskThread.isCancelled()){
					aroundTaskThread.cancel(true);
					aroundTaskThread = null;
				}
				hideLoadDialog();
			}
			return handled;
		}
	};
}
