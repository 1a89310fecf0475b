/*
 * Loads a brand, series and model catalogue from JSON on a worker thread, builds it into a
 * two-level tree (one SuperTreeNode per brand holding TreeNode series with model children) and
 * shows it in an ExpandableListView with a touchable letter bar. The worker posts its result to
 * handler, which puts recent picks from ShareLastProperty at the front, sorts the groups and calls
 * initAdapter; initAdapter calls llinit to build the letter index and overlay windows. A brand
 * group must be clicked before its series or models, because first_groupListener sets the static
 * brandid and brandName that later picks reuse. Each final pick fills carInfo, records the choice
 * through shareLastCarType and returns the launching Intent with RESULT_OK.
 */
package com.mellalix.didi.client.autoselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.autoselect.SuperTreeViewAdapter.SuperTreeNode;
import com.mellalix.didi.client.autoselect.TreeViewAdapter.TreeNode;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.ShareLastProperty;
import com.ixberia.core.utils.StringHelp;
import com.mellalix.didi.client.util.CompareUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车型选择列表
 * 
 */
public class CarSelectList extends Activity {
	TreeViewAdapter adapter;// 车辆型号信息适配器
	ProgressBar bar;// 进度显示条
	SelectCarInfo carInfo;// 车辆信息对象
	public static final String ACTIVITY_RESULT_KEY = "result_key";// 返回结果Intent的Key标识
	public static final String NO_SHOW_UNLIMITED="noShowUnlimited";//是否显示"不限"的Intent的key标识
	// 车辆数据列表信息
	public static List<HashMap<String, Object>> parent;
	/**
	 * Each entry wraps one brand JSONObject under key "jsonObj_brand"; init reads brands by index
	 * from this list, and getLen may take it from the ClientApplication cache.
	 */
	List<HashMap<String, Object>> list_brand;
	List<HashMap<String, Object>> list_model;
	List<HashMap<String, Object>> list_detail;

	ExpandableListView expandableListView;
	ShareLastProperty property;

	List<String> carTypeNameList;// 待保存的最近选择车型名称
	List<String> carTypeIdList;// 待保存的最近选择车型ID
	List<String> carTypeNameSecList;// sharepreferences保存的车型数据
	List<String> carTypeIdSecList;// sharepreferences保存的车型ID

	SuperTreeViewAdapter superAdapter;// 可扩张列表适配器
	/**
	 * Set by first_groupListener and read by the child and group listeners when building the
	 * comma-joined recent id string, so a brand click must come first.
	 */
	public static String brandid = "";// 品牌ID
	public static String modelid = "";// 车系ID
	public static String detailid = "";// 车型ID
	public static String brandName = "";// 品牌名称
	public static String modelName = "";// 车系名称
	public static String detailName = "";// 车型名称
	public static String carType = "";// 车系车型组合名字

	// 右侧的linearLayout
	private LayoutInflater inflater;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	private LinearLayout mLinearLayout;
	/**
	 * Index 0 is the R.string.changyong label and indexes 1 to 26 are A to Z; the touch index in
	 * llinit picks from this array.
	 */
	private static String[] LETTERS;
	private int mLettersLength = 0;
	/**
	 * Maps an index letter, or the R.string.changyong label, to a group position in the sorted
	 * list; built in llinit and read by findLocation.
	 */
	private HashMap<String, Integer> mAlphaIndexMap = new HashMap<String, Integer>();
	/**
	 * Stops addWindow from adding the overlays a second time; removeWindow clears it and
	 * onBackPressed sets it.
	 */
	private boolean isShowDialogText = false;
	Handler mHandler = new Handler();
	private WindowManager mWindowManagerSec;
	private TextView tvASMCursor;
	/**
	 * Hides the overlays without detaching them, so findLocation can show them again on the next
	 * touch.
	 */
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	private boolean isFirstGetWH = true;

	private boolean isSecondGetWH = true;

	/**
	 * Layout of the cursor overlay; it stays null until showWindowRunnable has run, which
	 * onDestroy uses to decide whether overlays need removing.
	 */
	WindowManager.LayoutParams lp2;
	private TextView tvTitle;

	private boolean isShowUnlimited;//是否显示"不限"车型的flag

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auto_select_main);
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getString(R.string.car_select));

		// Has the same length as the letter bar built in llinit, so the touch index maps
		// one-to-one onto a TextView.
		LETTERS = new String[] { getString(R.string.changyong), "A", "B",
				"C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
				"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
		mLettersLength = LETTERS.length;

		// 添加windowManager
		mWindowManager = (WindowManager) this.getSystemService("window");
		mWindowManagerSec = (WindowManager) this.getSystemService("window");

		property = new ShareLastProperty(getApplicationContext());

		inflater = LayoutInflater.from(this);

		bar = (ProgressBar) findViewById(R.id.pb);
		expandableListView = (ExpandableListView) findViewById(R.id.expandablelistview);
		mLinearLayout = (LinearLayout) findViewById(R.id.autoselect_ll);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen height in pixels, used to offset the cursor overlay's y position.
		height = metric.heightPixels;

		// Captures the height of the view with id 1 on its first pre-draw; titleHeight stays 0
		// until then and feeds the cursor y offset.
		tvTitle = (TextView) findViewById(1);
		ViewTreeObserver vto = tvTitle.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (isFirstGetWH) {

					titleHeight = tvTitle.getMeasuredHeight();

					isFirstGetWH = false;
				}
				return true;
			}
		});
		
		//获取是否显示"不限"的车型数据
		isShowUnlimited = getIntent().getBooleanExtra(NO_SHOW_UNLIMITED, true);
		// Parsing runs off the UI thread; success sends what 1 with the tree, and any exception
		// sends what 0, so handler only hides the progress bar.
		new Thread() {

			public void run() {
				try {
					List<SuperTreeNode> superNodes = init();

					Message msg = handler.obtainMessage();
					msg.obj = superNodes;
					msg.what = 1;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
		carInfo = new SelectCarInfo();
	}

	/**
	 * 初始化树列表
	 * 
	 */
	private List<SuperTreeNode> init() throws JSONException, IOException {
		// 初始化树的父节点
		parent = new ArrayList<HashMap<String, Object>>();

		// 获取字符串数据，并解析
		int length = getLen();

		// Copies brandid, logo and brandname into one parent map per brand and records each name
		// in brands, which llinit later sorts for the letter index.
		for (int i = 0; i < length; i++) {
			HashMap<String, Object> hashmap = new HashMap<String, Object>();
			JSONObject brand = (JSONObject) list_brand.get(i).get(
					"jsonObj_brand");
			hashmap.put("brandid", brand.get("brandid"));
			hashmap.put("logo", brand.get("logo"));
			hashmap.put("brandname", brand.get("brandname"));
			parent.add(hashmap);

			brands.add((String) brand.get("brandname"));

		}
		List<SuperTreeNode> superNodeTree = new ArrayList<SuperTreeViewAdapter.SuperTreeNode>();

		// 解析每个品牌节点下的车系与车型树
		for (int i = 0; i < parent.size(); i++) {
			// Brand i of parent and list_brand index i describe the same brand, so the JSON is
			// read again here to get its series.
			SuperTreeNode superNode = new SuperTreeNode();
			superNode.parent = parent.get(i);
			JSONObject brand = (JSONObject) list_brand.get(i).get(
					"jsonObj_brand");

			// When "不限" is shown, each brand gets a first series node with no children;
			// stvGroupEvent treats a click on it as a brand-only pick.
			if(isShowUnlimited){

				// 添加统一品牌下的 "不限" 对象节点
				TreeNode nodeWhole = new TreeNode();
				nodeWhole.parent = "不限";
				superNode.childs.add(nodeWhole);
			}

			JSONArray modelArray = brand.getJSONArray("model");
			// 车系节点
			for (int j = 0; j < modelArray.length(); j++) {
				TreeNode node = new TreeNode();
				JSONObject modelObj = (JSONObject) modelArray.get(j);
				node.parent = modelObj.getString("modelname");
				node.modelid = modelObj.getString("modelid");

				// A series with at least one car gets a "不限" child at position 0 with an empty
				// detail id, keeping childs and childs_detailid in step by index.
				if (modelObj.getJSONArray("car").length() > 0 && isShowUnlimited) {
					// 添加 车系节点下的 不限 的 子节点
					node.childs_detailid.add("");
					node.childs.add("不限");
				}

				for (int k = 0; k < modelObj.getJSONArray("car").length(); k++) {
					JSONObject carObj = (JSONObject) modelObj.getJSONArray(
							"car").get(k);
					// Ids and names are appended in pairs so a child position reads the same car
					// from both lists.
					node.childs_detailid.add(carObj.get("detailid"));
					node.childs.add(carObj.get("detailname"));
				}
				superNode.childs.add(node);
			}
			superNodeTree.add(superNode);
		}
		return superNodeTree;
	}

	/**
	 * 初始化适配器，并且显示第一个数据
	 * 
	 * @param list
	 */
	private void initAdapter(List<SuperTreeNode> list) {
		// A fresh TreeViewAdapter is made each time, and superAdapter is given the child and
		// series click listeners that its inner lists use.
		adapter = new TreeViewAdapter(this, 10);

		superAdapter = new SuperTreeViewAdapter(this, stvClickEvent,
				stvGroupEvent);
		adapter.removeAll();
		adapter.notifyDataSetChanged();
		superAdapter.RemoveAll();
		superAdapter.notifyDataSetChanged();
		// Must run before setHashMapIndexs, because llinit is what fills mAlphaIndexMap from
		// brands.
		llinit(mLinearLayout, brands);// 获取ListView右边的linearLayout

		// 设置HashMap数据
		superAdapter.setHashMapIndexs(mAlphaIndexMap);
		superAdapter.UpdateTreeNode(list);
		expandableListView.setAdapter(superAdapter);
		expandableListView.setGroupIndicator(null);
		// 注册父节点点击事件
		expandableListView.setOnGroupClickListener(first_groupListener);

		// Keeps one brand open at a time by collapsing every other group when one expands.
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				
				//关闭其他已打开的父节点列表
				for(int i=0;i<superAdapter.getGroupCount();i++){
					
					if(i!=groupPosition){
						expandableListView.collapseGroup(i);
					}
				}
				
			}
		});
	}

	/**
	 * 读文件判断出list_brand长度
	 * 
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	private int getLen() throws JSONException, IOException {

		// Reuses the ClientApplication cache when carTypeCount is non-zero and all three lists
		// exist; otherwise getData parses the JSON string and fills that cache.
		int length = 0;// list_brand的长度
		// An empty cached string is loaded once through getCarString before either branch runs.
		if (ClientApplication.carjsonstring.equals("")) {
			ClientApplication.carjsonstring = ClientApplication.getApplication().getCarString();
		}
		if (ClientApplication.carTypeCount != 0 && ClientApplication.getApplication().list_brand != null
				&& ClientApplication.getApplication().list_model != null
				&& ClientApplication.getApplication().list_detail != null) {

			list_brand = ClientApplication.getApplication().list_brand;
			list_model = ClientApplication.getApplication().list_model;
			list_detail = ClientApplication.getApplication().list_detail;
			length = ClientApplication.carTypeCount;

		} else {
			String str = ClientApplication.carjsonstring;
			JSONArray jsonArr = getData(str);
			length = jsonArr.length();
		}

		return length;
	}

	/*
	 * 获取数据 json字符串数据转成JsonArray
	 */
	private JSONArray getData(String data) throws JSONException {

		// Flattens the brand, series and car arrays into three lists, each entry wrapping one
		// JSONObject, then saves them and the brand count on ClientApplication so later openings
		// skip parsing.
		JSONArray jsonArr = new JSONArray(data);

		list_brand = new ArrayList<HashMap<String, Object>>();
		list_model = new ArrayList<HashMap<String, Object>>();
		list_detail = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject jsonObj_brand = jsonArr.getJSONObject(i);
			HashMap<String, Object> hashMap_brand = new HashMap<String, Object>();
			hashMap_brand.put("jsonObj_brand", jsonObj_brand);
			list_brand.add(hashMap_brand);
			JSONArray jsonArr_model = jsonObj_brand.getJSONArray("model");
			for (int j = 0; j < jsonArr_model.length(); j++) {
				JSONObject jsonObj_model = jsonArr_model.getJSONObject(j);
				HashMap<String, Object> hashMap_model = new HashMap<String, Object>();
				hashMap_model.put("hashMap_model", jsonObj_model);
				list_model.add(hashMap_model);
				JSONArray jsonArr_car = jsonObj_model.getJSONArray("car");
				for (int k = 0; k < jsonArr_car.length(); k++) {
					JSONObject jsonObj_car_detail = jsonArr_car
							.getJSONObject(k);
					HashMap<String, Object> hashMap_detail = new HashMap<String, Object>();
					hashMap_detail.put("jsonObj_car_detail", jsonObj_car_detail);
					list_detail.add(hashMap_detail);
				}
			}
		}
		ClientApplication.carTypeCount = jsonArr.length();
		ClientApplication.getApplication().list_brand = list_brand;
		ClientApplication.getApplication().list_model = list_model;
		ClientApplication.getApplication().list_detail = list_detail;

		return jsonArr;
	}

	/**
	 * Last touch on the letter bar: x is the bar's left edge and y the touch y within it, both
	 * used to place the cursor overlay.
	 */
	int x = 0;
	int y = 0;
	/**
	 * Adds both overlays as non-focusable, non-touchable windows. Example: x 1000, cursor width
	 * 60, y 300, screen height 1920, title height 96 gives lp2.x 500 - 40 = 460 and lp2.y 300 -
	 * 960 + 144 = -516.
	 */
	Runnable showWindowRunnable = new Runnable() {
		public void run() {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);

			mWindowManager.addView(mDialogText, lp);

			lp2 = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			lp2.x = ((x / 2) - (width * 2 / 3));
			lp2.y = ((y - (height / 2)) + ((3 * titleHeight) / 2));
			mWindowManagerSec.addView(tvASMCursor, lp2);

		}
	};

	/**
	 * The add is posted to mHandler so it runs on a later pass of the UI loop, but the flag is set
	 * at once, so a second call before the post runs returns early.
	 */
	public void addWindow() {
		if (isShowDialogText || mWindowManager == null || mDialogText == null
				|| mWindowManagerSec == null || tvASMCursor == null) {
			return;
		}
		mHandler.post(showWindowRunnable);

		isShowDialogText = true;
	}

	/**
	 * Hides rather than detaches, so the windows stay attached for the next touch.
	 */
	public void invisibleWindow() {
		if (mDialogText != null) {
			mDialogText.setVisibility(View.INVISIBLE);
		}
		if (tvASMCursor != null) {
			tvASMCursor.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Detaches both overlays and clears the flag so addWindow could add them again.
	 */
	public void removeWindow() {
		if (mWindowManager != null) {
			mWindowManager.removeView(mDialogText);
			isShowDialogText = false;
		}
		if (mWindowManagerSec != null) {
			mWindowManagerSec.removeView(tvASMCursor);
			isShowDialogText = false;
		}
	}

	private final class RemoveWindow implements Runnable {
		public void run() {
			invisibleWindow();
		}
	}

	/**
	 * Measured width of the cursor overlay; it stays 0 until the cursor's first pre-draw.
	 */
	int width = 0;
	int height = 0;
	int titleHeight = 0;

	// 根据参数来执行listview的定位，并且改变上方WindowManager显示的字母
	private void findLocation(String letter) {

		// Shows both overlays and moves the cursor to the latest touch y before changing text, so
		// the cursor follows the finger on each move event.
		mDialogText.setVisibility(View.VISIBLE);
		tvASMCursor.setVisibility(View.VISIBLE);
		lp2.x = ((x / 2) - (width * 2 / 3));
		lp2.y = ((y - (height / 2)) + ((3 * titleHeight) / 2));
		mWindowManagerSec.updateViewLayout(tvASMCursor, lp2);

		// A letter with no brand in the index shows R.string.none and leaves the list where it is;
		// an indexed letter scrolls to its first group.
		if (mAlphaIndexMap.containsKey(letter)) {
			mDialogText.setText(letter);
			tvASMCursor.setText(letter);
			int position = mAlphaIndexMap.get(letter);
			expandableListView.setSelectedGroup(position);
		} else {
			mDialogText.setText(getString(R.string.none));
			tvASMCursor.setText(getString(R.string.none));
		}
	}

	protected void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	// 自定义右边滚动条
	/**
	 * 插入linearlayout
	 */
	public void llinit(LinearLayout right, List<String> data) {

		// Throws at once on a null layout, since the letter views and touch listener need it.
		mLinearLayout = right;
		if (mLinearLayout == null) {
			throw new RuntimeException(
					"you must set this right linearLayout for this listview");
		}

		// init the letter's linearlayout
		for (int i = 0; i < LETTERS.length; i++) {
			// Each letter view gets weight 1 and height 0, so each takes an equal slice of the
			// bar, which is what the touch index formula assumes.
			TextView textView = new TextView(this);
			textView.setText(LETTERS[i]);
			textView.setTextSize(10);
			textView.setTextColor(getResources().getColor(
					R.color.addresslist_textcolor));
			textView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
			textView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			textView.setPadding(4, 0, 4, 0);
			mLinearLayout.addView(textView);
		}

		mLinearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// the specific 手指下滑到listView之后将 specific 字母的首次出现位置定位到listview的第一个显示item
				int height = v.getHeight();
				x = v.getLeft();
				y = (int) event.getY();
				// VERTICAL
				int selectIndex = (int) (event.getY() * mLettersLength / height);

				// selectIndex is touch y times 27 over the bar height; for example a 540-pixel bar
				// touched at y 100 gives 2700 / 540 = 5, which is "E". A touch above or below the
				// bar falls outside 0 to 26 and hides the overlays.
				if (selectIndex >= 0 && selectIndex <= mLettersLength - 1) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						String letter = LETTERS[selectIndex];
						findLocation(letter);
						break;
					case MotionEvent.ACTION_UP:

						mLinearLayout
								.setBackgroundResource(android.R.color.transparent);
						// Removing before posting keeps a single pending hide in the queue.
						mHandler.removeCallbacks(mRemoveWindow);
						mHandler.post(mRemoveWindow);

						break;
					case MotionEvent.ACTION_MOVE:
						letter = LETTERS[selectIndex];
						findLocation(letter);
						break;
					default:
						break;
					}

				} else {

					mLinearLayout
							.setBackgroundResource(android.R.color.transparent);
					mHandler.removeCallbacks(mRemoveWindow);
					mHandler.post(mRemoveWindow);
				}

				// Returning true consumes the down event so move and up events keep arriving.
				return true;
			}
		});
		// data is brands here, so sorting reorders the list walked below. mAlphaIndexMap stores
		// indexes into this sorted list, and findLocation uses them as group positions, so
		// a jump lands on the intended group only when the adapter's group order matches this
		// order.
		Collections.sort(data, new CompareUtil.ChineseCharComp());
		// Holds the key of the previous name, so a key is stored when a run of names with the same
		// key starts. For example sorted names keyed A, A, B give A at 0 and B at 2.
		String temp = "-1";
		for (int i = 0; i < brands.size(); i++) {
			String nameString = brands.get(i);
			String string;
			// Names starting with R.string.ouge are forced to "O". Other names use the first
			// character of their pinyin, upper-cased.
			if (nameString.startsWith(getString(R.string.ouge))) {
				string = "O";
			} else if (nameString.startsWith(getString(R.string.changyong))) {
				string = getString(R.string.changyong);
			} else {
				string = StringHelp.converterToPinYin(nameString)
						.substring(0, 1).toUpperCase();
			}

			// Letter keys map to the start of their run; other keys, such as the
			// R.string.changyong prefix, all map to the R.string.changyong entry, and a later run
			// overwrites an earlier one.
			if (isLetter(string)) {
				if (!string.equals(temp)) {
					mAlphaIndexMap.put(string, i);
					temp = string;
				}
			} else {
				if (!string.equals(temp)) {
					temp = string;
					if (mAlphaIndexMap != null)
						mAlphaIndexMap.put(getString(R.string.changyong), i);
				}
			}

		}
		// Both overlay views start invisible; the first touch on the bar makes them visible
		// through findLocation.
		mDialogText = (TextView) inflater.inflate(
				R.layout.carfriend_activity_textview, null);
		mDialogText.setVisibility(View.INVISIBLE);

		tvASMCursor = (TextView) inflater.inflate(R.layout.overlay_s, null);
		ViewTreeObserver vto = tvASMCursor.getViewTreeObserver();
		// Records the cursor's measured width once, on its first pre-draw.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (isSecondGetWH) {
					width = tvASMCursor.getMeasuredWidth();
					isSecondGetWH = false;

				}
				return true;
			}
		});
		tvASMCursor.setVisibility(View.INVISIBLE);
		if (!isShowDialogText) {
			addWindow();
		}
	}

	/**
	 * 判断是字母返回true 不是字母返回false.
	 * 
	 * @param str
	 * @return
	 */
	private boolean isLetter(String str) {
		// True for one or more ASCII letters, so the R.string.changyong label and any non-Latin
		// first character return false.
		Pattern pattern = Pattern.compile("[a-zA-Z]+");
		Matcher m = pattern.matcher(str);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Brand names from init plus recent entries that handler adds with the R.string.changyong
	 * prefix and "_"; llinit sorts this list in place.
	 */
	List<String> brands = new ArrayList<String>();

	/**
	 * 子节点点击事件 实现选取奏车型，并把车型名字保存在Sharedpreferences中
	 */
	ExpandableListView.OnChildClickListener stvClickEvent = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The group here is a series TreeNode, and childPosition indexes both its names and
			// its detail ids.
			TreeNode node = ((TreeViewAdapter) parent.getExpandableListAdapter())
					.getGroup(groupPosition);

			modelid = node.modelid;
			modelName = (String) node.parent;
			detailid = (String) node.childs_detailid.get(childPosition);
			detailName = (String) node.childs.get(childPosition);
			carInfo.setModelId(modelid);
			carInfo.setModelName(modelName);
			//判断是否选择的是"不限"车型
			if (isShowUnlimited && detailName.equals("不限")){
				
				carInfo.setDetailId("");
				carInfo.setDetailName("");
				shareLastCarType(brandName + "," + modelName, brandid + ","
						+ modelid);
			}else{
				carInfo.setDetailId(detailid);
				carInfo.setDetailName(detailName);
				shareLastCarType(brandName + "," + modelName + "," + detailName,
						brandid + "," + modelid + "," + detailid);
			}

			Intent result = getIntent();
			result.putExtra(ACTIVITY_RESULT_KEY, carInfo);
			// The result is the launching Intent with the chosen
			// SelectCarInfo added.
			setResult(RESULT_OK, result);
			finish();
			// Returning false leaves the default click handling to the list.
			return false;
		}
	};

	/**
	 * 父节点点击事件
	 */
	ExpandableListView.OnGroupClickListener stvGroupEvent = new ExpandableListView.OnGroupClickListener() {
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			TreeNode node = ((TreeViewAdapter) parent.getExpandableListAdapter())
					.getGroup(groupPosition);
			// Only series without children end the screen here: the brand-level "不限" node, or a
			// series with no cars; other series expand as usual.
			if (node.childs.size() == 0) {
				// 如果节点已经没有子节点
				modelid = node.modelid;
				modelName = (String) node.parent;

				//判断是否选择的是品牌数据
				if(isShowUnlimited && modelName.equals("不限")){
					carInfo.setModelId("");
					carInfo.setModelName("");
					carInfo.setDetailId("");
					carInfo.setDetailName("");
					shareLastCarType(brandName, brandid);
				}else{
					carInfo.setModelId(modelid);
					carInfo.setModelName(modelName);
					carInfo.setDetailId("");
					carInfo.setDetailName("");
					shareLastCarType(brandName + "," + modelName, brandid + ","
							+ modelid);
				}

				Intent result = getIntent();
				result.putExtra(ACTIVITY_RESULT_KEY, carInfo);
				setResult(RESULT_OK, result);
				finish();
			}

			return false;
		}
	};

	/**
	 * 品牌名称选择回调
	 */
	ExpandableListView.OnGroupClickListener first_groupListener = new ExpandableListView.OnGroupClickListener() {
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			HashMap<String, Object> suphashmap = superAdapter
					.getGroup(groupPosition);
			brandid = (String) suphashmap.get("brandid");
			brandName = (String) suphashmap.get("brandname");
			// A name with "_" is a recent entry built in handler as the R.string.changyong prefix,
			// "_" and the saved comma list, so part 1 holds that list and brandid holds the
			// matching comma-joined ids.
			if (brandName.split("_").length > 1) {
				String carTypeName = brandName.split("_")[1];

				String brandId = brandid;
				String modelId="";
				String modelName="";
				String detailId="";
				String detailName="";
				
				String brandIdSec = brandId.split(",")[0];
				String brandNameSec = carTypeName.split(",")[0];
				// Three parts restore brand, series and model; two restore brand and series; one
				// restores the brand alone. Saving an entry that is already stored leaves the
				// recent list as it is.
				if (carTypeName.split(",").length == 3) {
					modelId=brandId.split(",")[1];
					modelName=carTypeName.split(",")[1];
					detailId=brandId.split(",")[2];
					detailName=carTypeName.split(",")[2];
					//设置共享数据中保存的最后一条车型数据
					shareLastCarType(
									brandNameSec
											+ ","
											+ modelName
											+ ","
											+ detailName,
									brandIdSec
											+ ","
											+ modelId
											+ ","
											+detailId);
				} else if (carTypeName.split(",").length == 2) {
					modelId=brandId.split(",")[1];
					modelName=carTypeName.split(",")[1];
					//设置共享数据中保存的最后一条车型数据
					shareLastCarType(brandNameSec
							+ ","
							+ modelName,
							brandIdSec
									+ ","
									+ modelId);
				} else if (carTypeName.split(",").length == 1) {
					//设置共享数据中保存的最后一条车型数据
					shareLastCarType(brandNameSec,
							brandIdSec);
				}
				
				carInfo.setBrandId(brandIdSec);
				carInfo.setBrandName(brandNameSec);
				carInfo.setModelId(modelId);
				carInfo.setModelName(modelName);
				carInfo.setDetailId(detailId);
				carInfo.setDetailName(detailName);

				Intent result = getIntent();
				result.putExtra(ACTIVITY_RESULT_KEY, carInfo);
				setResult(RESULT_OK, result);
				finish();
			} else {
				// A plain brand only records its id and name and returns false so the group
				// expands to show its series.
				carInfo.setBrandId(brandid);
				carInfo.setBrandName(brandName);
			}
			return false;
		}
	};

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// onDestroy nulls the list, so a message arriving after the screen closes is dropped
			// here.
			if (expandableListView == null) {
				return;
			}
			// 当msg.what==1代表数据树初始化成功后的处理
			if (msg.what == 1) {
				// 接收数据树
				List<SuperTreeNode> list = (List<SuperTreeNode>) msg.obj;

				/**************** 该处为增加车型数据 ********************/
				carTypeNameSecList = property.getLastCarTypeNameList();
				// Names and ids are read as parallel lists, with index i of one matching index i
				// of the other.
				carTypeIdSecList = property.getLastCarTypeIdList();
				if (carTypeNameSecList != null && carTypeIdSecList != null) {
					if (carTypeNameSecList.size() > 0) {

						// 此为设置最近的所选择车型的名称与对应的ID信息
						for (int i = carTypeNameSecList.size() - 1; i >= 0; i--) {
							// Walks from the last saved entry to the first and inserts each at
							// position 0, so the first saved entry ends up first. With "不限"
							// hidden, the loop ends at the first one-part name it meets.
							if(!isShowUnlimited && carTypeNameSecList.get(i).split(",").length == 1)
								break;
							SuperTreeNode superNode = new SuperTreeNode();
							HashMap<String, Object> hashmap = new HashMap<String, Object>();
							// Recent groups have no series nodes; first_groupListener decodes
							// their comma-joined id and name strings instead.
							hashmap.put("brandid", carTypeIdSecList.get(i));
							hashmap.put("logo", "");
							hashmap.put("brandname", getString(R.string.changyong) + "_"
									+ carTypeNameSecList.get(i));
							brands.add(getString(R.string.changyong) + "_"
									+ carTypeNameSecList.get(i));
							superNode.parent = hashmap;
							list.add(0, superNode);
						}
					}
				}
				// The groups take the order of the letter index that llinit builds from the sorted
				// names: recent picks first, then by first letter, each run in its list order.
				final CompareUtil.ChineseCharComp comp = new CompareUtil.ChineseCharComp();
				Collections.sort(list, new Comparator<SuperTreeNode>() {
					public int compare(SuperTreeNode a, SuperTreeNode b) {
						return comp.compare(a.parent.get("brandname"), b.parent.get("brandname"));
					}
				});
				initAdapter(list);
			}
			// Runs for both success and failure messages.
			bar.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onDestroy() {
		// Nulling the list makes a late handler message return early.
		if (expandableListView != null)
			expandableListView = null;
		list_brand = null;
		list_model = null;
		list_detail = null;
		mRemoveWindow = null;
		// Drops a pending overlay add posted by addWindow, or takes the added overlays away.
		mHandler.removeCallbacks(showWindowRunnable);
		// lp2 is set only once showWindowRunnable has added the overlays, so removeWindow runs
		// only when there is something to detach.
		if (lp2 != null) {
			removeWindow();
		}
		mAlphaIndexMap = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * 此处保存车型数据与车型ID数据，需要注意的是SharedPreference中的保存格式为"品牌","品牌","汽车型号";"0",
	 * "0","0"  其中“0”为汽车对应的ID数据
	 * @param carTypeName
	 * @param carTypeId
	 */
	private void shareLastCarType(String carTypeName, String carTypeId) {

		// Names and ids are kept in two parallel stored lists and handled in two separate passes.
		boolean carTypeNameBoo = false;
		boolean carTypeIdBoo = false;

		carTypeNameList = new ArrayList<String>();
		carTypeNameList.add(carTypeName);
		List<String> nameList = property.getLastCarTypeNameList();

		if (nameList != null) {
			for (int i = 0; i < nameList.size(); i++) {
				if (nameList.get(i).equals(carTypeName)) {
					carTypeNameBoo = true;
					break;
				}
			}
			// A new name is put first; a stored list of three drops its third entry, so [A, B, C]
			// with D becomes [D, A, B]. A name already stored leaves the list unchanged.
			if (!carTypeNameBoo) {
				if (nameList.size() >= 3) {
					nameList.remove(2);
				}
				carTypeNameList.addAll(nameList);
				property.putPropertyForLastCarTypeNameList(carTypeNameList);
			}
		} else {
			// With no stored list, the new name becomes a one-entry list.
			property.putPropertyForLastCarTypeNameList(carTypeNameList);
		}

		carTypeIdList = new ArrayList<String>();
		carTypeIdList.add(carTypeId);
		List<String> idList = property.getLastCarTypeIdList();

		if (idList != null) {
			for (int i = 0; i < idList.size(); i++) {
				if (idList.get(i).equals(carTypeId)) {
					carTypeIdBoo = true;
				}
			}
			// Follows the same rules as the names so the ids stay aligned with them.
			if (!carTypeIdBoo) {
				if (idList.size() >= 3) {
					idList.remove(2);
				}
				carTypeIdList.addAll(idList);
				property.putPropertyForLastCarTypeIdList(carTypeIdList);
			}
		} else {
			property.putPropertyForLastCarTypeIdList(carTypeIdList);
		}
	}

	/**
	 * 点击返回键 关闭页面
	 */
	@Override
	public void onBackPressed() {
		// Setting the flag makes any later addWindow call return without adding overlays.
		isShowDialogText = true;
		finish();
		super.onBackPressed();
	}

}
