/*
 * Lets the user pick a city, or a region from a second state list, and optionally a district or
 * sub-district under it, then returns the choice through the ACTIVITY_RESULT extra. initView reads
 * the launch extras, init builds the title bar for the mode and loads both lists via hotCityInit,
 * and initEvent wires the row, district, search and back-label handlers. Each list holds a
 * location row, recent picks marked "--", fixed popular rows, then parsed entries sorted by first
 * letter. cityPosition, statePosition and stateDistrictPosition index city_lists and nocity_lists,
 * and filtering replaces those lists. Paths that return a result first write the pick to the
 * ShareLastProperty recent stores.
 */
package com.mellalix.didi.client.didi;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.LocationBean;
import com.mellalix.didi.client.common.ShareLastProperty;
import com.mellalix.didi.client.view.TipsToast;
import com.ixberia.core.utils.StringHelp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: DidiCitySelectList
 * @Description: 滴滴城市列表选择
 */
public class DidiCitySelectList extends BaseActivity {

    /**
     * Search box. Its TextWatcher in initEvent filters whichever list is shown. Switching tabs
     * calls setText(""), which runs the watcher with empty text and so restores the full list of
     * the tab just shown.
     */
    private ClearEditText editText;

    /**
     * Value of the ONLY_SHOW_CITY extra. When true, tapping a city returns it at once, or toggles
     * it in multi-select. When false and showCityMode is not set, the title bar shows the city/region tabs
     * and taps open a district list.
     */
    private boolean Whether = false;

    /**
     * overlay and overlay_s are letter popups, each added as its own window by initOverlay and
     * initOverlay_s. Only overlay_s is moved, through lp, next to the index bar. OverlayThread
     * hides both, and onDestroy removes both.
     */
    private TextView overlay, overlay_s, nam_m;

    private MyLetterListView letterListView;

    /**
     * Maps a header letter to the first row index for the city list and for the state list. Each
     * map is replaced by the matching adapter's constructor, so it describes the list that adapter
     * was built with, not later filter results.
     */
    private HashMap<String, Integer> alphaIndexer, alphaIndexer1;

    /**
     * personList and stateList are the two top-level lists. mListView shows a city's districts,
     * sListView a state's districts, and guoshilist_list the sub-districts of one state district.
     */
    private ListView personList, stateList, mListView, sListView, guoshilist_list;

    private Handler handler;

    /**
     * One Runnable is reused for every hide, so handler.removeCallbacks can cancel the pending
     * hide before a new one is posted.
     */
    private OverlayThread overlayThread;

    /**
     * Rows behind the city list. updateListView replaces it with the filtered list, and every
     * click path indexes this field, as does cityPosition, so positions refer to the list as
     * currently filtered.
     */
    private ArrayList<City> city_lists;

    /**
     * Rows behind the state list, with the same role as city_lists. updateStateListView replaces
     * it with filter results.
     */
    private ArrayList<City> nocity_lists;

    /**
     * Declared as BaseAdapter but only ever assigned a ListAdapter in setAdapter, which filterData
     * casts back. adapter1 is likewise a StateListAdapter, cast back in sfilterData.
     */
    private BaseAdapter adapter;

    private BaseAdapter adapter1;

    private LinearLayout mLinearLayout;

    /**
     * Container that animates in when a district list opens and animates out when nam_m is tapped.
     */
    LinearLayout select_cityorstate;

    private RelativeLayout mRelativeLayout;

    WindowManager windowManager;

    WindowManager windowManager1;

    /**
     * Window layout of overlay_s. The letter listener rewrites its x and y before each
     * updateViewLayout call.
     */
    android.view.WindowManager.LayoutParams lp;

    /**
     * Parsed state entries in first-letter order. getStateDistrictbenn looks names up here.
     */
    private ArrayList<City> sList;

    /**
     * Each array has the length of the list its adapter was built with. It holds the letter at
     * each index where a new letter group starts and null elsewhere. It is read only at indices
     * taken from alphaIndexer or alphaIndexer1, where an entry was always written.
     */
    private String[] sections, sections1;

    /**
     * The full city list. It is kept so that an empty search, or a new search, starts from all
     * rows rather than from the last result.
     */
    private ArrayList<City> mList;

    /**
     * The full state list, kept for sfilterData in the same way mList is kept for filterData.
     */
    private ArrayList<City> msList;

    private ArrayList<City> serchCityList;

    private ArrayList<City> serchStateList;

    /**
     * Parsed city entries in first-letter order. These same objects are appended to city_lists,
     * and getDistrictbenn reads district lists from here.
     */
    private ArrayList<City> cList;

    /**
     * Shared by both adapters. When true, rows whose pinyi maps to "#" in getAlpha are hidden,
     * namely the location, recent and popular rows, and every other row shows its letter.
     */
    private boolean searching = false;

    /**
     * cityPosition indexes city_lists while a city's district list is open. statePosition indexes
     * nocity_lists, and stateDistrictPosition indexes that state's district list, while the state
     * district and sub-district lists are open.
     */
    private int cityPosition, statePosition, stateDistrictPosition;

    private View cView;

    /**
     * Scratch lists that shaercitylist and shaerstatelist fill with the new recent order before it
     * is stored.
     */
    private List<String> sharelist, sharestatelist;

    private List<String> shareCityIdList, shareStateIdList;

    /**
     * Rebuilt each time a district list opens. mListView and sListView both use it.
     */
    private ListAdapter_s listAdapter_s;

    private ListAdapter_ss listAdapter_ss;

    /**
     * Parsed in hotCityInit from the JSON strings held by ClientApplication. Each is null when its
     * string is not a JSON array.
     */
    private List<CityBean> cityBeanList, stateBeanList;

    /**
     * The launching intent. It is reused to carry the result back through setResult.
     */
    private Intent intent;

    /**
     * Store for the last location and for recent picks, created in hotCityInit. Every recent-list
     * method relies on it having been set first.
     */
    ShareLastProperty property;

    /**
     * Cities picked in multi-select mode, at most three. The list is created only when showCityMode equals
     * ONLY_SHOWITY, and every use sits behind that same check.
     */
    private List<DidiCityId> lCityIds;

    /**
     * Read from the ONLY_SHOWITY extra. It is null when the extra is missing, which the
     * ONLY_SHOWITY.equals checks handle.
     */
    private String showCityMode = "";

    /**
     * Read from the TITLE extra, default 0. When it equals TITLE_, a city tap in tab mode returns
     * the city at once, and a state district is returned without opening its sub-districts.
     */
    private int districtDepth;// 区县一层还是二层

    private float touchY;

    /**
     * Result extra. Multi-select puts the whole lCityIds list here. Every other path puts a single
     * DidiCityId, which carries a district, and possibly a sub-district, when the user drilled
     * down.
     */
    public final static String ACTIVITY_RESULT = "didizengshilist_result";

    /**
     * Extra key for the Whether flag.
     */
    public final static String ONLY_SHOW_CITY = "only_show_city";

    /**
     * Serves both as the extra key read into showCityMode and as the value compared with it.
     * Multi-select therefore needs ONLY_SHOWITY put under the key ONLY_SHOWITY, together with
     * ONLY_SHOW_CITY set to true.
     */
    public final static String ONLY_SHOWITY = "show_city";

    /**
     * Extra key for an int that is read into districtDepth. init also reads it to pick the title:
     * 0 gives 选择城市 and any other value gives 选择地区.
     */
    public final static String TITLE = "title";

    public final static int INSIDE = 0x0;

    public final static int STATE = 0x1;

    /**
     * The districtDepth value that makes picks stop one level early.
     */
    public static final int TITLE_ = 0x1;

    /**
     * Orders City rows by the first character of their pinyi only. Entries that share a first
     * letter keep their parsed order, because Collections.sort is stable. Characters compare by
     * code, so uppercase sorts before lowercase. A null or empty pinyi would throw, so the
     * comparator is applied only to cList and sList, whose pinyi comes from each entry's JSON tag.
     */
    @SuppressWarnings("rawtypes")
    Comparator comparator = new Comparator<City>() {
        @Override
        public int compare(City lhs, City rhs) {
            String a = lhs.getPinyi().substring(0, 1);
            String b = rhs.getPinyi().substring(0, 1);
            int flag = a.compareTo(b);
            if (flag == 0) {
                return a.compareTo(b);
            } else {
                return flag;
            }
        }
    };

    @Override
    public boolean debug() {
        return false;
    }

    /**
     * 初始化主界面
     */
    @Override
    public void initView() {
        // The three extras are read before init, because init picks the title bar, click paths and
        // recent store from showCityMode and Whether.
        setContentView(R.layout.didi_chengshi_lv);
        intent = getIntent();
        showCityMode = intent.getStringExtra(ONLY_SHOWITY);
        Whether = intent
                .getBooleanExtra(ONLY_SHOW_CITY, Whether);
        // The same TITLE extra is read again in init to pick the title text.
        districtDepth = intent.getIntExtra(TITLE, 0);
        init();
    }

    /**
     * 初始化主界面
     */
    private void init() {
        // Multi-select title bar. The left action finishes without a result, and the 完成 action
        // returns lCityIds.
        if (ONLY_SHOWITY.equals(showCityMode)) {
            CommonTitleBar.addRightTextToTitleBar(this, 0, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DidiCitySelectList.this.finish();
                }
            }, "选择城市", "完成", new View.OnClickListener() {

                @Override
                @SuppressWarnings("unused")
                public void onClick(View v) {

                    // Zero picks shows a toast. One to three picks are recorded and returned. More
                    // than three shows the limit toast and keeps the screen open.
                    if (lCityIds.size() == 0) {
                        Toast.makeText(getApplicationContext(), "您还没选择城市", Toast.LENGTH_SHORT).show();
                    } else if (lCityIds.size() <= 3) {
                        for (int z = 0; z < lCityIds.size(); z++) {

                            // Both scratch lists are reset for each city. shaercitylist recreates
                            // sharelist itself but appends to shareCityIdList, so without this
                            // reset the ids stored for a second pick would also carry the first
                            // pick's id.
                            sharelist = new ArrayList<String>();
                            shareCityIdList = new ArrayList<String>();
                            shaercitylist(lCityIds.get(z).getCityname(), lCityIds.get(z).getCityid());

                        }
                        // The whole list is the result. Each entry carries a city id and name, and
                        // entries added through a row button also carry type TYPE_CHECKED.
                        intent.putExtra(ACTIVITY_RESULT,
                                (Serializable) lCityIds);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {

                        Toast.makeText(getApplicationContext(), "最多选择三个城市", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Created only after the title bar is built. The done listener reads it only on click,
            // by which time it exists.
            lCityIds = new ArrayList<DidiCityId>();
        } else if (ONLY_SHOWITY.equals(showCityMode))  {
            CommonTitleBar.addRightTextToTitleBar(this, 0, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DidiCitySelectList.this.finish();
                }
            }, "选择城市", "完成", new View.OnClickListener() {

                @Override
                @SuppressWarnings("unused")
                public void onClick(View v) {

                    if (lCityIds.size() == 0) {
                        Toast.makeText(getApplicationContext(), "您还没选择城市", Toast.LENGTH_SHORT).show();
                    } else if (lCityIds.size() <= 3) {
                        for (int z = 0; z < lCityIds.size(); z++) {

                            sharelist = new ArrayList<String>();
                            shareCityIdList = new ArrayList<String>();

                            shaercitylist(lCityIds.get(z).getCityname(), lCityIds.get(z).getCityid());

                        }
                        intent.putExtra(ACTIVITY_RESULT,
                                (Serializable) lCityIds);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "最多选择三个城市", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            lCityIds = new ArrayList<DidiCityId>();
        } else if (Whether) {

            CommonTitleBar.addRightTextToTitleBar(this, 0, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DidiCitySelectList.this.finish();
                }
            }, "选择城市", "", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

        } else {

            // Tab mode. A radio group switches between the city list and the state list.
            CommonTitleBar.addRightRadioGroupToTitleBar(this, 0, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DidiCitySelectList.this.finish();
                }
            }, new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // The state_radio button shows personList and sets status 0, and the other
                    // button shows stateList and sets status 1. Clearing editText afterwards runs
                    // the watcher with empty text. The watcher checks personList visibility, so
                    // this filters the list just shown with empty text and restores it in full.
                    if (checkedId == R.id.state_radio) {
                        personList.setVisibility(View.VISIBLE);
                        stateList.setVisibility(View.GONE);
                        editText.setText("");
                        ShareLastProperty.setStatus(0);
                    } else {
                        personList.setVisibility(View.GONE);
                        stateList.setVisibility(View.VISIBLE);
                        editText.setText("");
                        ShareLastProperty.setStatus(1);
                    }
                }
            }, intent.getIntExtra(TITLE, 0) == 0 ? "选择城市" : "选择地区", null, null);
        }

        stateList = (ListView) findViewById(R.id.state_list);
        personList = (ListView) findViewById(R.id.city_list);
        city_lists = new ArrayList<City>();

        alphaIndexer = new HashMap<String, Integer>();
        letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);

        // Touches on the letter bar scroll whichever top-level list is visible.
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

        city_lists = new ArrayList<City>();
        nocity_lists = new ArrayList<City>();
        handler = new Handler();
        overlayThread = new OverlayThread();

        // adapter and adapter1 are still null at this point. setAdapter and setStateAdapter below
        // attach the real ones.
        personList.setAdapter(adapter);
        stateList.setAdapter(adapter1);

        alphaIndexer = new HashMap<String, Integer>();

        // Both overlay windows must exist before the first letter touch, because the listener
        // moves overlay_s through windowManager and lp.
        initOverlay();
        initOverlay_s();

        // hotCityInit must fill city_lists and nocity_lists before the adapters are built. Each
        // adapter constructor computes its letter index from the list contents at that moment.
        hotCityInit();
        setAdapter(city_lists);
        setStateAdapter(nocity_lists);

        select_cityorstate = (LinearLayout) findViewById(R.id.select_cityorstate);
        mLinearLayout = (LinearLayout) findViewById(R.id.shilist_layout);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.shilist_reyout);
        mListView = (ListView) findViewById(R.id.shilist_list);

        sListView = (ListView) findViewById(R.id.guolist_list);

        guoshilist_list = (ListView) findViewById(R.id.guoshilist_list);

        nam_m = (TextView) findViewById(R.id.nam_m);
        cView = findViewById(R.id.xianview);
        editText = (ClearEditText) findViewById(R.id.editText);
        // mList and msList alias the full lists. Filtering can then replace city_lists and
        // nocity_lists and still restore them.
        mList = city_lists;
        msList = nocity_lists;
        sharelist = new ArrayList<String>();
        shareCityIdList = new ArrayList<String>();
        shareStateIdList = new ArrayList<String>();
        sharestatelist = new ArrayList<String>();
        // The state district and sub-district lists start hidden. The click paths toggle them
        // together with mListView.
        sListView.setVisibility(View.GONE);
        guoshilist_list.setVisibility(View.GONE);
    }

    /**
     * Builds both row lists in display order: the location row, recent picks from the store, fixed
     * popular rows, then every parsed entry sorted by first letter. Along the way it parses the
     * city and state JSON strings into cityBeanList and stateBeanList, and it may store a newly
     * matched location.
     */
    public void hotCityInit() {

        property = new ShareLastProperty(getApplicationContext());

        // The loops below call size() on both bean lists, so both JSON strings must parse as
        // arrays, or these lists would be null.
        cityBeanList = getCitybenns(ClientApplication.cityjsonstring);
        stateBeanList = getStatebenns(ClientApplication.statejsonstring);
        ClientApplication.getApplication();
        LocationBean mLocationBean = ClientApplication.getLocationBean();
        City cityLocate = new City();
        // With a known located city, the stored location is reused when its city matches.
        // Otherwise the city is looked up by exact name in cityBeanList and, when found, stored
        // along with its id. If no parsed name matches, cityLocate keeps no name and no id.
        if (mLocationBean != null && mLocationBean.getCity() != null) {// 获取地址

            LocationBean mmLocationBean = property.getLocation("location");

            if (mmLocationBean == null
                    || !(mLocationBean.getCity()
                            .equals(mmLocationBean.getCity()))) {

                for (int i = 0; i < cityBeanList.size(); i++) {

                    if (cityBeanList.get(i).getCityname()
                            .equals(mLocationBean.getCity())) {

                        cityLocate.setName(mLocationBean.getCity());
                        cityLocate.setCityid(cityBeanList.get(i).getCityid());
                        mLocationBean.setCityId(cityLocate.getCityid());// 存城市id
                        property.putLocation("location", mLocationBean);
                        break;

                    }

                }
            } else {
                // Same city as last time, so the stored id is used without searching the parsed
                // list.
                cityLocate.setName(mmLocationBean.getCity());
                cityLocate.setCityid(mmLocationBean.getCityId());
            }
        } else {
            // No location. The row shows a notice and gets id -2346, which getView and
            // backForOneCity treat as not selectable.
            cityLocate.setName("无法获取定位信息");
            cityLocate.setCityid("-2346");
        }

        // The same City object becomes row 0 of both lists. A change made through one list, such
        // as getDistrictbenn rewriting position 0, therefore shows in the other.
        city_lists.add(cityLocate);

        nocity_lists.add(cityLocate);

        List<String> citylStrings;
        List<String> cityIdStrings;
        // 城市总列表

        if (ONLY_SHOWITY.equals(showCityMode))  {
            citylStrings = property.getCityzengshilistforhascar();
            cityIdStrings = property.getCityzengshiIdListforHascar();
        }else {
            citylStrings = property.getCityzengshilist();
            cityIdStrings = property.getCityzengshiIdList();
        }

        // Names and ids are read in parallel by index, so the stored id list must be at least as
        // long as the stored name list.
        if (citylStrings != null && cityIdStrings != null) {

            for (int i = 0; i < citylStrings.size(); i++) {

                City citySec = new City();
                citySec.setName(citylStrings.get(i));
                citySec.setCityid(cityIdStrings.get(i));
                // "--" marks a recent row. getView gives the row at position 1 the 近期选择 header.
                // getAlpha maps "--" to "#", so later recent rows share that group and show no
                // header of their own.
                citySec.setPinyi("--");
                city_lists.add(citySec);
            }
        }
        // 国家总列表
        List<String> statelStrings = property.getStatezengshilist();
        List<String> stateIdStrings = property.getStatezengshiIdList();

        if (statelStrings != null && stateIdStrings != null) {

            for (int i = 0; i < statelStrings.size(); i++) {

                City citySec = new City();
                citySec.setName(statelStrings.get(i));
                citySec.setCityid(stateIdStrings.get(i));
                citySec.setPinyi("--");
                nocity_lists.add(citySec);
            }
        }

        // Only the first popular row gets pinyi "-", and that gives it the 热门城市 header. The rest
        // keep a null pinyi, so getAlpha returns "#" both for them and for the row before each of
        // them, and their headers stay hidden. Example: 北京市 shows the header, while 上海市 through
        // 重庆市 do not.
        City city2 = new City();
        city2.setName("北京市");
        city2.setCityid("203");
        city2.setPinyi("-");
        City city3 = new City();
        city3.setName("上海市");
        city3.setCityid("104");
        City city4 = new City();
        city4.setName("广州市");
        city4.setCityid("237");
        City city5 = new City();
        city5.setName("深圳市");
        city5.setCityid("245");
        City city6 = new City();
        city6.setName("武汉市");
        city6.setCityid("273");
        City city7 = new City();
        city7.setName("天津市");
        city7.setCityid("202");
        City city8 = new City();
        city8.setName("西安市");
        city8.setCityid("175");
        City city9 = new City();
        city9.setName("南京市");
        city9.setCityid("343");
        City city10 = new City();
        city10.setName("成都市");
        city10.setCityid("147");
        City city11 = new City();
        city11.setName("重庆市");
        city11.setCityid("265");

        city_lists.add(city2);
        city_lists.add(city3);
        city_lists.add(city4);
        city_lists.add(city5);
        city_lists.add(city6);
        city_lists.add(city7);
        city_lists.add(city8);
        city_lists.add(city9);
        city_lists.add(city10);
        city_lists.add(city11);

        // Popular states follow the same scheme: only 首尔 is marked "-" and carries the header.
        City city100 = new City();
        city100.setPinyi("-");
        city100.setName("首尔");
        city100.setCityid("1128");
        City city101 = new City();
        city101.setName("新加坡");
        city101.setCityid("3246");
        City city102 = new City();
        city102.setName("伦敦");
        city102.setCityid("1265");
        City city103 = new City();
        city103.setName("东京");
        city103.setCityid("2503");

        nocity_lists.add(city100);
        nocity_lists.add(city101);
        nocity_lists.add(city102);
        nocity_lists.add(city103);
        // cList and sList are rebuilt on every call, with one City per parsed bean. Each City
        // copies the bean's name, its tag as pinyi, its id and its district list.
        cList = new ArrayList<City>();
        sList = new ArrayList<City>();

        for (int i = 0; i < cityBeanList.size(); i++) {

            City allCity = new City();
            allCity.setName(cityBeanList.get(i).getCityname());
            allCity.setPinyi(cityBeanList.get(i).getTag());
            allCity.setCityid(cityBeanList.get(i).getCityid());
            allCity.setlDistrictbenns(cityBeanList.get(i).getlDistrictbenns());
            cList.add(allCity);
        }

        for (int i = 0; i < stateBeanList.size(); i++) {
            City allCity = new City();
            allCity.setName(stateBeanList.get(i).getCityname());
            allCity.setPinyi(stateBeanList.get(i).getTag());
            allCity.setCityid(stateBeanList.get(i).getCityid());
            allCity.setlDistrictbenns(stateBeanList.get(i).getlDistrictbenns());
            sList.add(allCity);
        }
        // Only the parsed entries are sorted. The location, recent and popular rows stay ahead of
        // them.
        Collections.sort(cList, comparator);
        Collections.sort(sList, comparator);

        // The appended City objects are the same ones held in cList and sList, so later district
        // lookups by name find these rows themselves.
        city_lists.addAll(cList);
        nocity_lists.addAll(sList);

    }

    /**
     * 加载数据
     */
    @Override
    public void initData() {

    }

    /**
     * 为主界面加事件
     */
    @Override
    public void initEvent() {

        // Item clicks on personList follow the same three modes as the row buttons in
        // ListAdapter.getView. Multi-select adds the city, single-pick returns it, and tab mode
        // opens its districts in mListView.
        personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (Whether) {

                    if (ONLY_SHOWITY.equals(showCityMode))  {

                        // The row's ViewHolder is read from the tag set in getView, so the tapped
                        // button can be recolored at once.
                        ListAdapter.ViewHolder holder = (ListAdapter.ViewHolder) view.getTag();

                        if (lCityIds.size() >= 3) {

                            Toast.makeText(getApplicationContext(), "最多选择三个城市", Toast.LENGTH_SHORT).show();
                        } else {
                            System.out.println("第一个else ");
                            holder.name.setTextColor(getResources().getColor(R.color.white));
                            holder.name.setBackgroundResource(R.drawable.lanse_ss);
                            // Rows with no pinyi, namely the location row and the popular rows
                            // after the first, have no districts of their own. getDistrictbenn
                            // copies them in from cList by name.
                            if (city_lists.get(position).getPinyi() == null) {// 判断是否获取过区县

                                getDistrictbenn(city_lists.get(position).getName(),
                                        position);
                            }

                            // Reset here because shaercitylist appends the new id to
                            // shareCityIdList rather than recreating it.
                            shareCityIdList = new ArrayList<String>();
                            shaercitylist(city_lists.get(position).getName(), city_lists.get(position).getCityid());

                            DidiCityId didiCityId = new DidiCityId();
                            didiCityId.setCityid(city_lists.get(position).getCityid());
                            didiCityId.setCityname(city_lists.get(position).getName());

                            lCityIds.add(didiCityId);
                        }
                    } else {
                        System.out.println("第二个else ");
                        if (city_lists.get(position).getPinyi() == null) {// 判断是否获取过区县

                            getDistrictbenn(city_lists.get(position).getName(),
                                    position);
                        }

                        shaercitylist(city_lists.get(position).getName(), city_lists.get(position).getCityid());

                        DidiCityId didiCityId = new DidiCityId();
                        didiCityId.setCityid(city_lists.get(position).getCityid());
                        didiCityId.setCityname(city_lists.get(position).getName());

                        // The single pick is returned without a district. This mode never opens a
                        // district list.
                        intent.putExtra(ACTIVITY_RESULT, didiCityId);
                        setResult(RESULT_OK, intent);

                        finish();
                    }

                } else {
                    System.out.println("第三个else ");
                    // Tab mode. Hides the main list area, remembers cityPosition for the mListView
                    // handler, and shows the city name in nam_m as the back label.
                    mLinearLayout.setVisibility(View.GONE);
                    mRelativeLayout.setVisibility(View.GONE);
                    cView.setVisibility(View.GONE);
                    cityPosition = position;
                    nam_m.setText(city_lists.get(cityPosition).getName());
                    // Recent rows ("--"), the first popular row ("-") and rows with no pinyi take
                    // their districts from getDistrictbenn, which also stores them on the row.
                    // Parsed rows already carry their own list. Either way, the mListView handler
                    // reads districts from that row.
                    if (city_lists.get(cityPosition).getPinyi() != null) {
                        if (city_lists.get(cityPosition).getPinyi()
                                .equals("-")
                                || city_lists.get(cityPosition).getPinyi()
                                        .equals("--")) {
                            listAdapter_s = new ListAdapter_s(
                                    getApplicationContext(),
                                    getDistrictbenn(
                                            city_lists.get(position)
                                                    .getName(), cityPosition)
                                    );
                            mListView.setAdapter(listAdapter_s);
                        } else {
                            listAdapter_s = new ListAdapter_s(
                                    getApplicationContext(), city_lists.get(
                                            position).getlDistrictbenns());
                            mListView.setAdapter(listAdapter_s);
                        }
                    } else {
                        listAdapter_s = new ListAdapter_s(
                                getApplicationContext(), getDistrictbenn(
                                        city_lists.get(position).getName(), cityPosition));
                        mListView.setAdapter(listAdapter_s);
                    }

                }

            }

        });

        // District tap for a city: returns the city at cityPosition with the tapped district. cityPosition
        // must still index the same row, so city_lists must not be refiltered while the district
        // list is open.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                shaercitylist(city_lists.get(cityPosition).getName(), city_lists.get(cityPosition).getCityid());

                DidiCityId didiAddress = new DidiCityId();
                didiAddress.setCityid(city_lists.get(cityPosition).getCityid());
                didiAddress.setCityname(city_lists.get(cityPosition).getName());

                didiAddress.setDistrictid(city_lists.get(cityPosition)
                        .getlDistrictbenns()
                        .get(position).getDistrictid());
                didiAddress.setDistrictname((city_lists.get(cityPosition)
                        .getlDistrictbenns()
                        .get(position).getDistrictname()));

                // The result carries the city plus one district. mListView's adapter was built
                // from this same row's district list, so position indexes it.
                intent.putExtra(ACTIVITY_RESULT, didiAddress);
                setResult(RESULT_OK, intent);
                DidiCitySelectList.this.finish();
            }
        });

        // District tap in the state list. A district with no sub-districts, or any district when
        // districtDepth equals TITLE_, is returned directly; otherwise its sub-districts open in
        // guoshilist_list. getLowerDistrictBeans() must not be null here, and getStatebenns sets
        // it on every district it adds.
        sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (nocity_lists.get(statePosition)
                        .getlDistrictbenns().get(position)
                        .getLowerDistrictBeans().isEmpty()
                        || districtDepth == TITLE_) {

                    shaerstatelist(nocity_lists.get(statePosition).getName(),
                            nocity_lists.get(statePosition).getCityid());

                    DidiCityId didiAddress = new DidiCityId();
                    didiAddress.setCityid(nocity_lists.get(statePosition).getCityid());
                    didiAddress.setCityname(nocity_lists.get(statePosition).getName());

                    didiAddress.setDistrictid(nocity_lists
                            .get(statePosition).getlDistrictbenns()
                            .get(position).getDistrictid());
                    didiAddress.setDistrictname((nocity_lists
                            .get(statePosition).getlDistrictbenns()
                            .get(position).getDistrictname()));
                    intent.putExtra(ACTIVITY_RESULT, didiAddress);
                    setResult(RESULT_OK, intent);
                    DidiCitySelectList.this.finish();

                } else {

                    // Saved so the guoshilist_list handler can find the district whose
                    // sub-districts it shows.
                    stateDistrictPosition = position;
                    select_cityorstate.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.list_visible));
                    guoshilist_list.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    sListView.setVisibility(View.GONE);
                    listAdapter_ss = new ListAdapter_ss(
                            getApplicationContext(),
                            nocity_lists.get(statePosition).getlDistrictbenns()
                                    .get(position).getLowerDistrictBeans());
                    guoshilist_list.setAdapter(listAdapter_ss);

                }
            }

        });

        guoshilist_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The state, not its district, is what goes to the recent-state store.
                shaerstatelist(nocity_lists.get(statePosition).getName(), nocity_lists.get(statePosition).getCityid());

                DidiCityId didiAddress = new DidiCityId();
                didiAddress.setCityid(nocity_lists.get(statePosition).getCityid());
                didiAddress.setCityname(nocity_lists.get(statePosition).getName());

                didiAddress.setDistrictid(nocity_lists
                        .get(statePosition).getlDistrictbenns()
                        .get(stateDistrictPosition).getDistrictid());
                didiAddress.setDistrictname((nocity_lists
                        .get(statePosition).getlDistrictbenns()
                        .get(stateDistrictPosition).getDistrictname()));

                // The district and the sub-district name and id all come from the district at
                // stateDistrictPosition under the state at statePosition.
                didiAddress.setLowerDistrictname(nocity_lists
                        .get(statePosition).getlDistrictbenns()
                        .get(stateDistrictPosition).getLowerDistrictBeans()
                        .get(position).getDistrictname());
                didiAddress.setLowerDistrictid(nocity_lists
                        .get(statePosition).getlDistrictbenns()
                        .get(stateDistrictPosition).getLowerDistrictBeans()
                        .get(position).getDistrictid());

                intent.putExtra(ACTIVITY_RESULT,didiAddress);
                setResult(RESULT_OK, intent);
                DidiCitySelectList.this.finish();
            }
        });

        // nam_m acts as the back label for an open district list. The panel animates out, and 400
        // ms later the main list area is shown again. The visibility of the district lists
        // themselves is left unchanged.
        nam_m.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                select_cityorstate.startAnimation(AnimationUtils.loadAnimation(DidiCitySelectList.this,
                        R.anim.list_out));
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mLinearLayout.setVisibility(View.VISIBLE);
                        mRelativeLayout.setVisibility(View.VISIBLE);
                        cView.setVisibility(View.VISIBLE);
                    }
                }, 400);

            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A single character from A to Z is lowercased by adding 32, so typing "B" (66)
                // filters with "b" (98). Other single characters pass through as typed.
                if (s.length() == 1) {
                    char ch = s.charAt(0);

                    if (ch >= 65 && ch <= 90) {

                        // 大写字母转小写
                        ch += 32;

                        // stateList is filtered only when personList is not visible and stateList
                        // is visible. Any other combination filters the city list.
                        if (!(personList.getVisibility() == View.VISIBLE || stateList
                                .getVisibility() == View.GONE)) {
                            sfilterData(String.valueOf(ch));
                        } else {
                            filterData(String.valueOf(ch));
                        }
                    } else {

                        if (!(personList.getVisibility() == View.VISIBLE || stateList
                                .getVisibility() == View.GONE)) {
                            sfilterData(s.toString());
                        } else {
                            filterData(s.toString());
                        }

                    }

                } else {
                    // Longer text, or empty text after a clear, is routed by personList visibility
                    // alone and passed on without lowercasing.
                    if (personList.getVisibility() == View.VISIBLE) {
                        filterData(s.toString());
                    } else {
                        sfilterData(s.toString());
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns the view's on-screen position as [x, y], as filled in by getLocationOnScreen.
     */
    private int[] getXorY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        return location;
    }

    /**
     * Scrolls the visible top-level list to the first row of the touched letter and flashes that
     * letter in both overlays. A letter missing from the index is ignored, so touching a letter
     * that has no rows does nothing.
     */
    private class LetterListViewListener implements
            MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            if (personList.getVisibility() == View.VISIBLE) {
                if (alphaIndexer.get(s) != null) {

                    // lp.y combines letterListView's y field with the bar's screen y, minus half
                    // the display height and a fraction of the bar height. lp.x is derived from
                    // the bar's screen x and the display width. updateViewLayout then moves the
                    // overlay_s window to the new position.
                    lp.y = (int) (letterListView.y
                            + (getXorY(letterListView)[1])
                            - (windowManager.getDefaultDisplay().getHeight()) / 2
                            - letterListView.getHeight() / 27 / 2);

                    lp.x = getXorY(letterListView)[0] / 2
                            - (windowManager.getDefaultDisplay().getWidth() - getXorY(letterListView)[0])
                            - 6;

                    windowManager.updateViewLayout(overlay_s, lp);

                    // The index value is the first row with that letter, as set by the adapter
                    // constructor, and sections holds the same letter at that row. Example: if the
                    // "B" rows start at row 14, the list jumps to row 14 and sections[14] is "B".
                    int position = alphaIndexer.get(s);

                    personList.setSelection(position);
                    overlay.setText(sections[position]);
                    overlay.setVisibility(View.VISIBLE);
                    overlay_s.setText(sections[position]);
                    overlay_s.setVisibility(View.VISIBLE);
                    // Any pending hide is cancelled and a new one is posted, so the popups vanish
                    // 500 ms after the last letter change.
                    handler.removeCallbacks(overlayThread);
                    handler.postDelayed(overlayThread, 500);

                }
            } else {
                // State list branch. It takes the same steps with alphaIndexer1 and sections1.
                // Here x comes from letterListView.getX() instead of the screen location, and y
                // subtracts 8 instead of a fraction of the bar height.
                if (alphaIndexer1.get(s) != null) {
                    // 空判断
                    /* 设置显示字母处y方向的位置 */
                    lp.y = (int) (letterListView.y + (getXorY(letterListView)[1])
                            - ((windowManager.getDefaultDisplay().getHeight()) / 2)) - 8;

                    lp.x = (int) (letterListView.getX() / 2 - (windowManager
                            .getDefaultDisplay().getWidth() - letterListView
                            .getX())) - 6;

                    windowManager.updateViewLayout(overlay_s, lp);
                    int position = alphaIndexer1.get(s);

                    stateList.setSelection(position);
                    overlay.setText(sections1[position]);
                    overlay.setVisibility(View.VISIBLE);
                    overlay_s.setText(sections1[position]);
                    overlay_s.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(overlayThread);
                    handler.postDelayed(overlayThread, 500);
                }
            }

        }

    }

    /**
     * Adds overlay as its own application window. It is wrap-sized, neither touchable nor
     * focusable so touches pass through it, and uses translucent pixels. It starts invisible, and
     * onDestroy removes it through windowManager1.
     */
    private void initOverlay() {
        LayoutInflater inflater = LayoutInflater.from(this);
        overlay = (TextView) inflater.inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager1 = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager1.addView(overlay, lp);
    }

    /**
     * Works like initOverlay for overlay_s, except its LayoutParams are kept in lp and given
     * starting offsets of 252 and 70. The letter listener replaces these on each touch.
     */
    private void initOverlay_s() {
        LayoutInflater inflater = LayoutInflater.from(this);
        overlay_s = (TextView) inflater.inflate(R.layout.overlay_s, null);
        overlay_s.setVisibility(View.INVISIBLE);
        lp = new android.view.WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        lp.x = 252;
        lp.y = 70;
        windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay_s, lp);
    }

    /**
     * Binds City rows to personlist_item views, each with a header text and a name button. The
     * button, not the row, carries the click logic for every mode. The constructor rebuilds the
     * outer alphaIndexer and sections for the given list. updateListView swaps both its list and
     * city_lists but leaves that index as computed at construction.
     */
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<City> list;

        @SuppressWarnings("static-access")
        public ListAdapter(Context context, List<City> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            alphaIndexer = new HashMap<String, Integer>();

            sections = new String[list.size()];

            // A row starts a section when its letter from getAlpha differs from the previous row's
            // letter, with row 0 compared against " ". Example: pinyi values null, "--", "-", "a",
            // "a", "b" give #, #, #, A, A, B. The index is then {#:0, A:3, B:5}, and sections is
            // [#, null, null, A, null, B].
            for (int i = 0; i < list.size(); i++) {
                // 当前汉语拼音首字母
                // 上个汉语拼音首字母，如果不存在为" "
                String currentStr = getAlpha(list.get(i).getPinyi());
                String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1)
                        .getPinyi()) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = getAlpha(list.get(i).getPinyi());
                    alphaIndexer.put(name, i);
                    sections[i] = name;
                }
            }

        }

        /**
         * 数据发生改变时，更新列表
         */
        public void updateListView(List<City> list) {
            // Setting city_lists as well keeps the click handlers, which index city_lists, in step
            // with the rows shown.
            this.list = list;
            city_lists = (ArrayList<City>) list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unused")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.personlist_item, null);
                // 显示城市名字
                holder.alpha = (TextView) convertView
                        .findViewById(R.id.alpha_m);
                holder.name = (Button) convertView.findViewById(R.id.namealpha_m);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Search results leave out rows whose letter is "#" by returning a hidden convertView
            // for them. A later bind of the same recycled view shows it again through the else
            // branch.
            if (searching) {

                String currentStr = getAlpha(list.get(position).getPinyi());
                holder.name.setText(list.get(position).getName());
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);

                if ("#".equals(currentStr)) {
                    convertView.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                    holder.alpha.setVisibility(View.GONE);
                    return convertView;
                } else {
                    convertView.setVisibility(View.VISIBLE);
                    holder.name.setVisibility(View.VISIBLE);
                    holder.alpha.setVisibility(View.VISIBLE);
                }

            } else {

                convertView.setVisibility(View.VISIBLE);
                // The checks run in order. Row 1 with "--" is the first recent pick, row 0 is the
                // location row, a "-" row opens the popular group, and any other row gets a header
                // only when its letter differs from the previous row's.
                if (position == 1 && "--".equals(list.get(position).getPinyi())) {
                    holder.alpha.setVisibility(View.VISIBLE);
                    holder.alpha.setText("近期选择");
                    holder.name.setText(list.get(position).getName());
                } else if (position == 0) {
                    holder.alpha.setVisibility(View.VISIBLE);
                    holder.alpha.setText("GPS定位当前城市");
                    holder.name.setText(list.get(position).getName());
                    holder.name.setVisibility(View.VISIBLE);
                } else if ("-".equals(list.get(position).getPinyi())) {

                    holder.alpha.setVisibility(View.VISIBLE);
                    holder.alpha.setText("热门城市");
                    holder.name.setText(list.get(position).getName());
                } else {

                    holder.name.setText(list.get(position).getName());
                    String currentStr = getAlpha(list.get(position).getPinyi());
                    String previewStr = (position - 1) >= 0 ? getAlpha(list
                            .get(position - 1).getPinyi()) : " ";
                    if (!previewStr.equals(currentStr)) {
                        holder.alpha.setVisibility(View.VISIBLE);
                        // A letter change to "#" is labeled 热门城市 rather than "#".
                        if (currentStr.equals("#")) {
                            currentStr = "热门城市";
                        }
                        holder.alpha.setText(currentStr);
                    } else {
                        holder.alpha.setVisibility(View.GONE);
                    }
                }
            }

            // Rows with id -2346 get no click handler. The handler reads city_lists, which
            // updateListView keeps equal to list, so position means the same row in both.
            if (!"-2346".equals(city_lists.get(position).getCityid())) {
                holder.name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Multi-select, when Whether is true and showCityMode equals ONLY_SHOWITY. A
                        // checked row (type 1) is unchecked and removed from lCityIds by name. An
                        // unchecked row is added while fewer than three are picked. If its id is
                        // already in lCityIds, it is drawn black on white and nothing is added.
                        if (Whether) {

                            if (ONLY_SHOWITY.equals(showCityMode))  {

                                if (lCityIds.size() > 3) {

                                    Toast.makeText(getApplicationContext(),
                                            "最多选择三个城市", Toast.LENGTH_SHORT).show();
                                } else if (1 == list.get(position).type) {

                                    // Unchecking resets the row's type and colors and removes
                                    // entries whose name matches from lCityIds.
                                    list.get(position).type = 0;
                                    holder.name.setBackgroundResource(R.drawable.selector_personlist);
                                    holder.name.setTextColor(getResources()
                                            .getColor(R.color.personli));

                                    for (int j = 0; j < lCityIds.size(); j++) {

                                        if (lCityIds
                                                .get(j)
                                                .getCityname()
                                                .equals(list.get(position)
                                                        .getName())) {
                                            lCityIds.remove(j);
                                        }
                                    }

                                } else if (lCityIds.size() < 3) {

                                    // A city whose id is already picked is drawn black on white,
                                    // and the method returns before adding it. The buttons
                                    // therefore cannot put the same city into lCityIds twice.
                                    if (lCityIds.size() > 0) {
                                        for (int j = 0; j < lCityIds.size(); j++) {
                                            if (lCityIds
                                                    .get(j)
                                                    .getCityid()
                                                    .equals(city_lists
                                                            .get(position)
                                                            .getCityid())) {

                                                holder.name.setTextColor(getResources()
                                                        .getColor(R.color.black));
                                                holder.name.setBackgroundResource(R.color.white);
                                                return;
                                            }
                                        }
                                    }

                                    list.get(position).type = 1;
                                    holder.name.setTextColor(getResources()
                                            .getColor(R.color.white));
                                    holder.name.setBackgroundResource(R.drawable.lanse_ss);
                                    // The location row and the popular rows after the first have a
                                    // null pinyi and no districts, so their districts are copied
                                    // from cList before the pick is recorded.
                                    if (city_lists.get(position).getPinyi() == null) {

                                        getDistrictbenn(
                                                city_lists.get(position)
                                                        .getName(), position);
                                    }

                                    DidiCityId didiCityId = new DidiCityId();
                                    didiCityId.setCityid(city_lists.get(position)
                                            .getCityid());
                                    didiCityId.setCityname(city_lists
                                            .get(position).getName());
                                    // TYPE_CHECKED marks the result entry. The row's own type was
                                    // set to 1 above, so the row is drawn as checked on its next
                                    // bind.
                                    didiCityId.setType(A.TYPE_CHECKED);

                                    lCityIds.add(didiCityId);
                                } else {

                                    Toast.makeText(getApplicationContext(),
                                            "最多选择三个城市", Toast.LENGTH_SHORT).show();
                                }

                            } else {

                                // Single-pick mode. backForOneCity returns the city and finishes,
                                // or returns false for a row with no usable id, which shows the
                                // no-location toast.
                                if (!backForOneCity(position)) {
                                    TipsToast.showToast(
                                            DidiCitySelectList.this.getApplicationContext(),
                                            "暂无定位信息，请检查网络及GPS是否打开",
                                            0,
                                            TipsToast.DialogType.LOAD_FAILURE
                                    );
                                }
                            }

                        } else {

                            // Tab mode with districtDepth equal to TITLE_: the city is returned at
                            // once.
                            if (districtDepth == TITLE_) {
                                backForOneCity(position);
                            }

                            // The main area is hidden and cityPosition saved before deciding
                            // whether to return the city or show its districts.
                            mLinearLayout.setVisibility(View.GONE);
                            mRelativeLayout.setVisibility(View.GONE);
                            cView.setVisibility(View.GONE);
                            cityPosition = position;
                            nam_m.setText(city_lists.get(cityPosition).getName());
                            // For a parsed row, whose pinyi is a letter tag, getDistrictbenn finds
                            // the row itself in cList by name and returns its own list. In every
                            // branch, an empty district list returns the city at once and a
                            // non-empty one opens mListView.
                            if (city_lists.get(cityPosition).getPinyi() != null) {
                                if (!city_lists.get(cityPosition).getPinyi()
                                        .equals("-")
                                        && !city_lists.get(cityPosition).getPinyi()
                                                .equals("--")) {

                                    if (getDistrictbenn(
                                            city_lists.get(position)
                                                    .getName(), cityPosition)
                                                    .isEmpty()) {
                                        shaercitylist(city_lists.get(
                                                position).getName(), city_lists
                                                .get(cityPosition).getCityid());

                                        DidiCityId didiAddress = new DidiCityId();
                                        didiAddress.setCityid(city_lists.get(
                                                position).getCityid());
                                        didiAddress.setCityname(city_lists
                                                .get(position).getName());
                                        intent.putExtra(ACTIVITY_RESULT,
                                                didiAddress);
                                        setResult(RESULT_OK, intent);
                                        DidiCitySelectList.this.finish();
                                    } else {

                                    // For a parsed row, the district list comes from the row
                                    // itself, which getDistrictbenn has just set to the same list.
                                    select_cityorstate.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.list_visible));
                                    mListView.setVisibility(View.VISIBLE);
                                    sListView.setVisibility(View.GONE);
                                    listAdapter_s = new ListAdapter_s(
                                            getApplicationContext(),
                                            city_lists
                                                    .get(position)
                                                    .getlDistrictbenns());
                                    mListView.setAdapter(listAdapter_s);
                                    }
                                } else {

                                    // Recent and first popular rows. getDistrictbenn copies the
                                    // districts and id from cList onto the row, and then the same
                                    // empty-or-open choice is made.
                                    if (getDistrictbenn(
                                            city_lists.get(position)
                                                    .getName(), cityPosition)
                                                    .isEmpty()) {
                                        shaercitylist(city_lists.get(
                                                position).getName(), city_lists
                                                .get(position).getCityid());

                                        DidiCityId didiAddress = new DidiCityId();
                                        didiAddress.setCityid(city_lists.get(
                                                position).getCityid());
                                        didiAddress.setCityname(city_lists
                                                .get(position).getName());
                                        intent.putExtra(ACTIVITY_RESULT,
                                                didiAddress);
                                        setResult(RESULT_OK, intent);
                                        DidiCitySelectList.this.finish();
                                    } else {

                                    select_cityorstate.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.list_visible));
                                    mListView.setVisibility(View.VISIBLE);
                                    sListView.setVisibility(View.GONE);
                                    listAdapter_s = new ListAdapter_s(
                                            getApplicationContext(),
                                            getDistrictbenn(
                                                    city_lists.get(position)
                                                            .getName(), cityPosition));
                                    mListView.setAdapter(listAdapter_s);
                                    }
                                }

                            } else {
                                // Rows with no pinyi, such as the location row and the later
                                // popular rows, take the same lookup-first path as recent rows.
                                if (getDistrictbenn(
                                        city_lists.get(position)
                                                .getName(), cityPosition).isEmpty()) {

                                    shaercitylist(city_lists.get(
                                            position).getName(), city_lists
                                            .get(position).getCityid());

                                    DidiCityId didiAddress = new DidiCityId();
                                    didiAddress.setCityid(city_lists.get(
                                            position).getCityid());
                                    didiAddress.setCityname(city_lists
                                            .get(position).getName());
                                    intent.putExtra(ACTIVITY_RESULT,
                                            didiAddress);
                                    setResult(RESULT_OK, intent);
                                    DidiCitySelectList.this.finish();
                                } else {

                                    select_cityorstate.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.list_visible));
                                    mListView.setVisibility(View.VISIBLE);
                                    sListView.setVisibility(View.GONE);
                                    listAdapter_s = new ListAdapter_s(
                                            getApplicationContext(),
                                            getDistrictbenn(
                                                    city_lists.get(position)
                                                            .getName(), cityPosition));
                                    mListView.setAdapter(listAdapter_s);
                                }
                            }

                        }
                    }

                });
            }

            // Colors are set on every bind from the row's type, so a recycled view never keeps
            // another row's checked look.
            if (list.get(position).type == A.TYPE_CHECKED) {
                holder.name.setBackgroundResource(R.drawable.lanse_ss);
                holder.name.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.name.setBackgroundResource(R.drawable.selector_personlist);
                holder.name.setTextColor(getResources().getColor(R.color.personli));
            }
            return convertView;
        }

        class ViewHolder {
            TextView alpha;

            Button name;

        }

        /**
         * Supplies TYPE_CHECKED (1) and TYPE_NOCHECKED (0), the values compared with City.type to
         * draw checked rows.
         */
        class A {
            public static final int TYPE_CHECKED = 0x1;
            public static final int TYPE_NOCHECKED = 0x0;
            String name;
            int type;

            public A(String name, int type) {
                super();
                this.name = name;
                this.type = type;
            }

        }
    }

    /**
     * 为listview填平数据
     */
    private void setAdapter(List<City> list) {
        // Building a new ListAdapter also rebuilds alphaIndexer and sections from list.
        adapter = new ListAdapter(DidiCitySelectList.this, list);
        personList.setAdapter(adapter);
    }

    private void setStateAdapter(List<City> list) {
        adapter1 = new StateListAdapter(DidiCitySelectList.this, list);
        stateList.setAdapter(adapter1);
    }

    /**
     * Mirrors ListAdapter for the state rows and rebuilds alphaIndexer1 and sections1. In tab mode
     * its name button either opens the state's districts in sListView or returns the state when it
     * has none.
     */
    public class StateListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<City> list;

        @SuppressWarnings("static-access")
        public StateListAdapter(Context context, List<City> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;

            alphaIndexer1 = new HashMap<String, Integer>();

            sections1 = new String[list.size()];

            // Builds alphaIndexer1 and sections1 with the same rule ListAdapter uses for its
            // index, so the fixed rows form one "#" group at row 0.
            for (int i = 0; i < list.size(); i++) {

                String currentStr = getAlpha(list.get(i).getPinyi());

                String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1)
                        .getPinyi()) : " ";

                if (!previewStr.equals(currentStr)) {
                    String name = getAlpha(list.get(i).getPinyi());
                    alphaIndexer1.put(name, i);
                    sections1[i] = name;
                }
            }
        }

        /**
         * 数据发生改变时，更新列表
         */
        public void updateStateListView(List<City> list) {
            // Setting nocity_lists as well keeps statePosition and the click handlers pointing at
            // the rows shown.
            this.list = list;
            nocity_lists = (ArrayList<City>) list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return this.list.size();
        }

        @Override
        public Object getItem(int position) {

            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.personlist_item, null);
                // 显示城市名字
                holder.alpha = (TextView) convertView.findViewById(
                        R.id.alpha_m);
                holder.name = (Button) convertView.findViewById(R.id.namealpha_m);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The search and header rules are the same as in ListAdapter.getView.
            if (searching) {

                holder.name.setText(list.get(position).getName());
                String currentStr = getAlpha(list.get(position).getPinyi());
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
                if ("#".equals(currentStr)) {
                    convertView.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                    holder.alpha.setVisibility(View.GONE);
                    return convertView;
                } else {
                    convertView.setVisibility(View.VISIBLE);
                    holder.name.setVisibility(View.VISIBLE);
                    holder.alpha.setVisibility(View.VISIBLE);

                }
            } else {

                convertView.setVisibility(View.VISIBLE);
                if (position == 1 && "--".equals(list.get(position).getPinyi())) {
                    holder.alpha.setVisibility(View.VISIBLE);
                    holder.alpha.setText("近期选择");
                    holder.name.setText(list.get(position).getName());
                } else if (position == 0) {
                    holder.alpha.setVisibility(View.VISIBLE);
                    holder.alpha.setText("GPS定位当前城市");
                    holder.name.setText(list.get(position).getName());
                } else if ("-".equals(list.get(position).getPinyi())) {

                    holder.alpha.setVisibility(View.VISIBLE);
                    holder.alpha.setText("热门城市");
                    holder.name.setText(list.get(position).getName());
                } else {

                    holder.name.setText(list.get(position).getName());
                    String currentStr = getAlpha(list.get(position).getPinyi());
                    String previewStr = (position - 1) >= 0 ? getAlpha(list
                            .get(position - 1).getPinyi()) : " ";
                    if (!previewStr.equals(currentStr)) {
                        holder.alpha.setVisibility(View.VISIBLE);
                        if (currentStr.equals("#")) {
                            currentStr = "热门城市";
                        }
                        holder.alpha.setText(currentStr);
                    } else {
                        holder.alpha.setVisibility(View.GONE);
                    }
                }
            }

            // Rows with id -2346 get no handler. nocity_lists equals list here because
            // updateStateListView sets both.
            if (!"-2346".equals(nocity_lists.get(position).getCityid())) {

                holder.name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // In Whether mode a row click does nothing when showCityMode equals ONLY_SHOWITY.
                        // Otherwise backForOneCity is called with this position, and the
                        // no-location toast shows when it returns false.
                        if (Whether) {
                            if (!ONLY_SHOWITY.equals(showCityMode) && !backForOneCity(position)) {
                                TipsToast.showToast(
                                        DidiCitySelectList.this.getApplicationContext(),
                                        "暂无定位信息，请检查网络及GPS是否打开",
                                        0,
                                        TipsToast.DialogType.LOAD_FAILURE);
                            }

                        } else {

                            // Tab mode. The main area is hidden, and statePosition is saved for
                            // the sListView and guoshilist_list handlers.
                            mLinearLayout.setVisibility(View.GONE);
                            mRelativeLayout.setVisibility(View.GONE);
                            cView.setVisibility(View.GONE);
                            statePosition = position;
                            nam_m.setText(nocity_lists.get(position).getName());
                            if (nocity_lists.get(statePosition).getPinyi() != null) {

                                if (!nocity_lists.get(statePosition).getPinyi()
                                        .equals("-")
                                        && !nocity_lists.get(statePosition).getPinyi()
                                                .equals("--")) {
                                    // A parsed state with districts opens them in sListView. A
                                    // parsed state without districts is returned at once when it
                                    // has an id.
                                    if (!nocity_lists.get(position)
                                            .getlDistrictbenns().isEmpty()) {
                                        select_cityorstate.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                                R.anim.list_visible));
                                        guoshilist_list.setVisibility(View.GONE);
                                        mListView.setVisibility(View.GONE);
                                        sListView.setVisibility(View.VISIBLE);
                                        listAdapter_s = new ListAdapter_s(
                                                getApplicationContext(),
                                                nocity_lists.get(position)
                                                        .getlDistrictbenns());
                                        sListView.setAdapter(listAdapter_s);
                                    } else {
                                        City city = nocity_lists.get(position);
                                        if (city.getCityid() != null) {

                                            if (city.getPinyi() == null) {// 判断是否获取过区县
                                                getStateDistrictbenn(
                                                        city.getName(),
                                                        position);
                                            }

                                            shaerstatelist(city.getName(), city.getCityid());

                                            DidiCityId didiCityId = new DidiCityId();
                                            didiCityId.setCityid(city.getCityid());
                                            didiCityId.setCityname(city.getName());

                                            intent.putExtra(ACTIVITY_RESULT,
                                                    didiCityId);
                                            setResult(RESULT_OK, intent);
                                            DidiCitySelectList.this.finish();
                                        }
                                    }
                                } else {

                                    // For recent and popular rows, getStateDistrictbenn runs first
                                    // and copies the districts onto the row, so the isEmpty check
                                    // that follows reads the copied list. A null result
                                    // short-circuits the || and returns the state without reading
                                    // the row's list.
                                    if (getStateDistrictbenn(
                                            nocity_lists.get(
                                                    position).getName(),
                                            statePosition) == null
                                            || (nocity_lists.get(position)
                                                    .getlDistrictbenns()
                                                    .isEmpty())) {

                                        City city = nocity_lists.get(position);
                                        if (city.getCityid() != null) {

                                            if (city.getPinyi() == null) {// 判断是否获取过区县
                                                getStateDistrictbenn(
                                                        city.getName(),
                                                        position);
                                            }

                                            shaerstatelist(city.getName(), city.getCityid());

                                            DidiCityId didiCityId = new DidiCityId();
                                            didiCityId.setCityid(city.getCityid());
                                            didiCityId.setCityname(city.getName());

                                            intent.putExtra(ACTIVITY_RESULT,
                                                    didiCityId);
                                            setResult(RESULT_OK, intent);
                                            DidiCitySelectList.this.finish();
                                        }
                                    } else {

                                        guoshilist_list.setVisibility(View.GONE);
                                        mListView.setVisibility(View.GONE);
                                        sListView.setVisibility(View.VISIBLE);
                                        listAdapter_s = new ListAdapter_s(
                                                getApplicationContext(),
                                                getStateDistrictbenn(
                                                        nocity_lists
                                                                .get(position)
                                                                .getName(),
                                                        statePosition));
                                        sListView.setAdapter(listAdapter_s);

                                        select_cityorstate.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                                R.anim.list_visible));
                                    }
                                }

                            } else {
                                // Rows with a null pinyi take the same lookup-first path.
                                if (getStateDistrictbenn(
                                        nocity_lists.get(position)
                                                .getName(), statePosition) == null
                                        || (nocity_lists.get(position)
                                                .getlDistrictbenns()
                                                .isEmpty())) {

                                    City city = nocity_lists.get(position);
                                    if (city.getCityid() != null) {

                                        if (city.getPinyi() == null) {// 判断是否获取过区县
                                            getStateDistrictbenn(
                                                    city.getName(), position);
                                        }

                                        shaerstatelist(city.getName(), city.getCityid());

                                        DidiCityId didiCityId = new DidiCityId();
                                        didiCityId.setCityid(city.getCityid());
                                        didiCityId.setCityname(city.getName());

                                        intent.putExtra(ACTIVITY_RESULT,
                                                didiCityId);
                                        setResult(RESULT_OK, intent);
                                        DidiCitySelectList.this.finish();
                                    }
                                } else {

                                    guoshilist_list.setVisibility(View.GONE);
                                    mListView.setVisibility(View.GONE);
                                    sListView.setVisibility(View.VISIBLE);
                                    listAdapter_s = new ListAdapter_s(
                                            getApplicationContext(),
                                            getStateDistrictbenn(
                                                    nocity_lists
                                                            .get(position)
                                                            .getName(), statePosition));
                                    sListView.setAdapter(listAdapter_s);

                                    select_cityorstate.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.list_visible));
                                }
                            }

                        }
                    }

                });
            }

            if (list.get(position).type == A.TYPE_CHECKED) {
                holder.name.setBackgroundResource(R.drawable.lanse_ss);
                holder.name.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.name.setBackgroundResource(R.drawable.selector_personlist);
                holder.name.setTextColor(getResources().getColor(R.color.personli));
            }

            return convertView;
        }

        class ViewHolder {
            TextView alpha;
            Button name;
        }

        class A {
            public static final int TYPE_CHECKED = 0x1;
            public static final int TYPE_NOCHECKED = 0x0;
            String name;
            int type;

            public A(String name, int type) {
                super();
                this.name = name;
                this.type = type;
            }

        }
    }

    /**
     * Shows district names from a DistrictBean list. A null list becomes an empty one, so a city
     * without districts shows no rows rather than failing in getCount.
     */
    public class ListAdapter_s extends BaseAdapter {
        private Context mContext;

        private LayoutInflater inflater;

        private List<DistrictBean> lDistrict;

        public ListAdapter_s(Context context, List<DistrictBean> list) {
            this.mContext = context;
            if (list != null) {
                lDistrict = list;
            } else {
                lDistrict = new ArrayList<DistrictBean>();
            }

            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lDistrict.size();
        }

        @Override
        public Object getItem(int position) {
            return lDistrict.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolders holder;

            if (convertView == null) {
                holder = new ViewHolders();

                convertView = inflater.inflate(
                        R.layout.personlist_item_s, null);

                holder.name = (TextView) convertView
                        .findViewById(R.id.namea);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolders) convertView.getTag();
            }

            holder.name.setText(lDistrict.get(position).getDistrictname());

            return convertView;
        }

        class ViewHolders {
            TextView name;
        }

    }

    /**
     * Works like ListAdapter_s for one district's LowerDistrictBean list, and is used by
     * guoshilist_list.
     */
    public class ListAdapter_ss extends BaseAdapter {
        private Context mContext;

        private LayoutInflater inflater;

        private List<DistrictBean.LowerDistrictBean> lDistrict;

        public ListAdapter_ss(Context context, List<DistrictBean.LowerDistrictBean> list) {
            this.mContext = context;
            if (list != null) {
                lDistrict = list;
            } else {
                lDistrict = new ArrayList<DistrictBean.LowerDistrictBean>();
            }

            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lDistrict.size();
        }

        @Override
        public Object getItem(int position) {
            return lDistrict.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolders holder;

            if (convertView == null) {
                holder = new ViewHolders();

                convertView = inflater.inflate(
                        R.layout.personlist_item_s, null);

                holder.name = (TextView) convertView
                        .findViewById(R.id.namea);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolders) convertView.getTag();
            }

            holder.name.setText(lDistrict.get(position).getDistrictname());

            return convertView;
        }

        class ViewHolders {
            TextView name;
        }

    }

    /**
     * Shows the city list and filters it. Empty text restores mList and leaves search mode.
     * Otherwise a city matches when its name contains the text or its full pinyin starts
     * with it. The result becomes both the adapter list and city_lists.
     */
    private void filterData(String filterStr) {
        stateList.setVisibility(View.GONE);
        personList.setVisibility(View.VISIBLE);
        List<City> mCityName = new ArrayList<City>();
        if (TextUtils.isEmpty(filterStr)) {

            mCityName = mList;
            searching = false;
        } else {

            mCityName.clear();
            // city_lists is pointed back at the full list before matching, so each search scans
            // all rows rather than the last result. Example: typing "b" and then "be" tests every
            // city against "be".
            city_lists = mList;
            for (City cityModel : city_lists) {

                String name = cityModel.getName();

                // A name matches when it contains the text, or when its pinyin from StringHelp
                // starts with it. Both tests use the text exactly as passed in.
                if (name.indexOf(filterStr.toString()) != -1
                        || StringHelp.converterToPinYin(name).startsWith(
                                filterStr.toString())) {

                    mCityName.add(cityModel);
                }
            }

            searching = true;
            serchCityList = (ArrayList<City>) mCityName;
        }
        ((ListAdapter) adapter).updateListView(mCityName);
    }

    /**
     * Works like filterData for the state list. It shows stateList, restores msList on empty text,
     * and otherwise matches each state in msList by name or pinyin. The result goes to
     * updateStateListView, which also replaces nocity_lists.
     */
    private void sfilterData(String filterStr) {
        personList.setVisibility(View.GONE);
        stateList.setVisibility(View.VISIBLE);
        List<City> mCityName = new ArrayList<City>();
        if (TextUtils.isEmpty(filterStr)) {

            mCityName = msList;
            searching = false;
        } else {
            mCityName.clear();
            nocity_lists = msList;
            for (City cityModel : nocity_lists) {

                String name = cityModel.getName();
                if (name.indexOf(filterStr.toString()) != -1
                        || StringHelp.converterToPinYin(name).startsWith(
                                filterStr.toString())) {
                    mCityName.add(cityModel);
                }
            }

            searching = true;
        }

        ((StateListAdapter) adapter1).updateStateListView(mCityName);
    }

    /**
     * Hides both letter popups. It is posted on handler 500 ms after each letter touch.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
            overlay_s.setVisibility(View.GONE);
        }

    }

    /**
     * @Description:获取区县数据
     * @return List<DistrictBean>
     */
    private List<DistrictBean> getDistrictbenn(String cStr, int postion) {
        // Searches cList by exact name. On a match it copies that entry's name, id and district
        // list onto city_lists at postion and returns the list. The loop does not break, so with
        // duplicate names the last match wins. Returns null when nothing matches, leaving the row
        // unchanged. Example: a popular 上海市 row gets the parsed entry's districts.
        List<DistrictBean> lists = null;

        for (int j = 0; j < cList.size(); j++) {

            if (cStr.equals(cList.get(j).getName())) {

                lists = cList.get(j).getlDistrictbenns();
                city_lists.get(postion).setName(cStr);
                city_lists.get(postion).setCityid(cList.get(j).getCityid());
                city_lists.get(postion).setlDistrictbenns(lists);
            }
        }

        return lists;
    }

    /**
     * @Description:获取区县数据
     * @return List<DistrictBean>
     */
    private List<DistrictBean> getStateDistrictbenn(String cStr, int postion) {
        // Same lookup for states. It matches sList by name and copies the name, id and districts
        // onto nocity_lists at postion, returning null when nothing matches.
        List<DistrictBean> lists = null;

        for (int j = 0; j < sList.size(); j++) {

            if (cStr.equals(sList.get(j).getName())) {

                lists = sList.get(j).getlDistrictbenns();
                nocity_lists.get(postion).setName(cStr);
                nocity_lists.get(postion).setCityid(sList.get(j).getCityid());
                nocity_lists.get(postion).setlDistrictbenns(lists);
            }
        }
        return lists;
    }

    /**
     * @Description:对字符进行特殊处理
     * @param str
     * @return String
     */
    private String getAlpha(String str) {
        // Maps a pinyi tag to a header letter: the first non-space character, uppercased when it
        // is an ASCII letter, otherwise "#". Examples: "beijing" gives "B" and "  x" gives "X".
        // "-" and "--" give "#", and so do null and blank tags.
        if (str == null) {
            return "#";
        }

        if (str.trim().length() == 0) {
            return "#";
        }

        char c = str.trim().substring(0, 1).charAt(0);

        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * @Description: 读取总字符串 下面代码是读取城市信息
     * @param str
     * @return List<CityBean>
     */
    private List<CityBean> getCitybenns(String str) {

        // Parses a JSON array of cities. Each has tag, cityid, cityname and a district array whose
        // entries have districtid and districtname. Any failure is printed, and the list built so
        // far is returned: null when the string is not an array, otherwise the entries before the
        // failing one. A missing key throws, as getString and getJSONArray do in org.json.
        JSONArray jArray = null;
        JSONObject jsonObject = null;
        List<CityBean> lCitybenns = null;

        try {
            jArray = new JSONArray(str);
            lCitybenns = new ArrayList<CityBean>();

            for (int i = 0; i < jArray.length(); i++) {
                jsonObject = jArray.getJSONObject(i);

                CityBean citybenn = new CityBean();
                citybenn.setTag(jsonObject.getString("tag"));
                citybenn.setCityid(jsonObject.getString("cityid"));
                citybenn.setCityname(jsonObject.getString("cityname"));

                JSONArray jarray_district = jsonObject.getJSONArray("district");

                List<DistrictBean> lDistrictbenns = new ArrayList<DistrictBean>();

                for (int j = 0; j < jarray_district.length(); j++) {
                    // jsonObject is reused for each district object; the city's own fields were
                    // already read.
                    jsonObject = jarray_district.getJSONObject(j);

                    DistrictBean districtbenn = new DistrictBean();
                    districtbenn.setDistrictid(jsonObject
                            .getString("districtid"));
                    districtbenn.setDistrictname(jsonObject
                            .getString("districtname"));

                    lDistrictbenns.add(districtbenn);
                }

                citybenn.setlDistrictbenns(lDistrictbenns);
                lCitybenns.add(citybenn);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lCitybenns;
    }

    /**
     * @Description: 读取总字符串 下面代码是读取国家信息
     * @param str
     * @return List<CityBean>
     */
    private List<CityBean> getStatebenns(String str) {

        // Parses the state array. Each state has tag, id, name and an item array of districts, and
        // each district has id, name and its own item array of sub-districts. Every district must
        // carry an "item" array: getJSONArray throws on a missing key, and the catch then ends the
        // parse with only the states read so far.
        JSONArray jArray = null;
        JSONObject jsonObject = null;
        List<CityBean> lCitybenns = null;

        try {
            jArray = new JSONArray(str);
            lCitybenns = new ArrayList<CityBean>();

            for (int i = 0; i < jArray.length(); i++) {
                jsonObject = jArray.getJSONObject(i);

                CityBean citybenn = new CityBean();
                citybenn.setTag(jsonObject.getString("tag"));
                citybenn.setCityid(jsonObject.getString("id"));
                citybenn.setCityname(jsonObject.getString("name"));

                JSONArray jarray_district = jsonObject.getJSONArray("item");

                List<DistrictBean> lDistrictbenns = new ArrayList<DistrictBean>();

                for (int j = 0; j < jarray_district.length(); j++) {
                    jsonObject = jarray_district.getJSONObject(j);

                    DistrictBean districtbenn = new DistrictBean();
                    districtbenn
                            .setDistrictid(jsonObject.getString("id"));
                    districtbenn.setDistrictname(jsonObject.getString("name"));

                    JSONArray jarray_Dic = jsonObject.getJSONArray("item");
                    if (jarray_Dic != null) {
                        JSONObject jo;

                        ArrayList<DistrictBean.LowerDistrictBean> lDistrictBeans = new ArrayList<DistrictBean.LowerDistrictBean>();
                        for (int m = 0; m < jarray_Dic.length(); m++) {
                            jo = jarray_Dic.getJSONObject(m);

                            DistrictBean.LowerDistrictBean dic = new DistrictBean.LowerDistrictBean();
                            dic.setDistrictid(jo.getString("id"));
                            dic.setDistrictname(jo.getString("name"));
                            lDistrictBeans.add(dic);
                        }
                        districtbenn.setLowerDistrictBeans(lDistrictBeans);
                    }

                    lDistrictbenns.add(districtbenn);
                }

                citybenn.setlDistrictbenns(lDistrictbenns);
                lCitybenns.add(citybenn);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lCitybenns;
    }

    /**
     * @Description:添加城市id
     * @param cityname
     * @param cityid
     */
    private void shaercitylist(String cityname, String cityid) {

        // Records a pick in the recent-city store, newest first, holding at most three. Names and
        // ids are stored separately, and each is skipped when already present. For a stored name
        // list [A, B, C], picking D drops C and stores [D, A, B]; picking B stores nothing new.
        // The "forhascar" store is used when showCityMode equals ONLY_SHOWITY.
        boolean cityNameBoo = false;
        boolean cityIdBoo = false;
        // sharelist starts with the new name, and the old names are added after it when stored,
        // which puts the newest pick first.
        sharelist = new ArrayList<String>();
        sharelist.add(cityname);
        List<String> nameList;
        if (ONLY_SHOWITY.equals(showCityMode))  {
            nameList = property.getCityzengshilistforhascar();
        } else {
            nameList = property.getCityzengshilist();
        }

        if (nameList != null) {
            System.out.println("nameList=="+nameList);
            for (int i = 0; i < nameList.size(); i++) {
                if (nameList.get(i).equals(cityname)) {

                    cityNameBoo = true;
                }
            }

            if (!cityNameBoo) {
                if (nameList.size() >= 3) {

                    nameList.remove(2);
                }

                sharelist.addAll(nameList);
                if (ONLY_SHOWITY.equals(showCityMode))  {

                    property.putpropertyforCityzengshilistforHascar(sharelist);
                } else {

                    property.putpropertyforCityzengshilist(sharelist);
                }

            }
        } else {
            // No stored names yet, so the list holding only the new name is stored.
            if (ONLY_SHOWITY.equals(showCityMode))  {

                property.putpropertyforCityzengshilistforHascar(sharelist);
            } else {

                property.putpropertyforCityzengshilist(sharelist);
            }
        }

        // The id list follows the same rules as the name list. shareCityIdList is appended to
        // rather than recreated, so callers that record more than one pick reset it first.
        // Example: with stored ids [7, 8] and a new id 9, it stores [9, 7, 8].
        shareCityIdList.add(cityid);
        List<String> idList;
        if (ONLY_SHOWITY.equals(showCityMode))  {
            idList = property.getCityzengshiIdListforHascar();
        } else {
            idList = property.getCityzengshiIdList();
        }

        if (idList != null) {
            System.out.println("idList=="+idList);
            for (int i = 0; i < idList.size(); i++) {
                if (idList.get(i).equals(cityid)) {

                    cityIdBoo = true;
                }
            }

            if (!cityIdBoo) {
                if (idList.size() >= 3) {

                    idList.remove(2);
                }

                shareCityIdList.addAll(idList);
                if (ONLY_SHOWITY.equals(showCityMode))  {

                    property.putpropertyforCityzengshiIdListforHascar(shareCityIdList);
                } else {

                    property.putpropertyforCityzengshiIdList(shareCityIdList);
                }

            }
        } else {

            if (ONLY_SHOWITY.equals(showCityMode))  {

                property.putpropertyforCityzengshiIdListforHascar(shareCityIdList);
            } else {

                property.putpropertyforCityzengshiIdList(shareCityIdList);
            }
        }
    }

    /**
     * @Description:添加国家
     * @param cityname
     * @param cityid
     */
    private void shaerstatelist(String cityname, String cityid) {
        // Keeps the recent-state store the same way shaercitylist keeps the city store, but with
        // no mode-specific store. Names and ids are each checked for the new value, capped at
        // three and stored newest first. Example: stored names [X] and a pick Y store [Y, X],
        // while picking X again stores nothing.
        boolean cityNameBoo = false;
        boolean cityIdBoo = false;
        sharestatelist = new ArrayList<String>();
        sharestatelist.add(cityname);
        List<String> nameList = property.getStatezengshilist();

        if (nameList != null) {
            System.out.println("nameList=="+nameList);
            for (int i = 0; i < nameList.size(); i++) {
                if (nameList.get(i).equals(cityname)) {

                    cityNameBoo = true;
                }
            }

            if (!cityNameBoo) {
                if (nameList.size() >= 3) {

                    nameList.remove(2);
                }

                sharestatelist.addAll(nameList);
                property.putpropertyforStatezengshilist(sharestatelist);
            }
        } else {
            property.putpropertyforStatezengshilist(sharestatelist);
        }

        // shareStateIdList is created in init and not cleared here, so it must be empty when this
        // is called. Each shown path that returns a state calls this once and then finishes.
        shareStateIdList.add(cityid);
        List<String> idList = property.getStatezengshiIdList();

        if (idList != null) {
            System.out.println("idList=="+idList);
            for (int i = 0; i < idList.size(); i++) {
                if (idList.get(i).equals(cityid)) {

                    cityIdBoo = true;
                }
            }

            if (!cityIdBoo) {
                if (idList.size() >= 3) {

                    idList.remove(2);
                }

                shareStateIdList.addAll(idList);
                property.putpropertyforStatezengshiIdList(shareStateIdList);
            }
        } else {

            property.putpropertyforStatezengshiIdList(shareStateIdList);
        }

    }

    /**
     * @Description:强制图片位置
     * @param view
     * @param y
     */
    public static void setLayoutY(View view, int y) {

        // Copies the view's layout params into margins, sets the top margin to y and the bottom
        // margin to the copied height plus y, then wraps the result as RelativeLayout params. The
        // view's parent must therefore be a RelativeLayout. Example: y of 10 with a height of 40
        // gives a top margin of 10 and a bottom margin of 50.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());

        margin.setMargins(margin.leftMargin, y, margin.rightMargin, margin.height
                + y);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);

        view.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDestroy() {
   	// Removes both overlay windows, which were added directly through the window manager and are
   	// not part of the activity's layout, and then drops the manager references.
   	super.onDestroy();
       if (windowManager != null) {
           windowManager.removeView(overlay_s);
       }
       if (windowManager1 != null) {
           windowManager1.removeView(overlay);
       }

       windowManager = null;
       windowManager1 = null;
    }

    @SuppressWarnings("deprecation")
    private boolean backForOneCity(int postion){

        // Returns the row of city_lists at postion when it has an id other than -2346. It fills
        // districts for a row with null pinyi, records the pick, sets the result, finishes the
        // activity and returns true. A null id or the -2346 id returns false with nothing done,
        // and callers then show the no-location toast.
        boolean backForResult = false;
        City city = city_lists.get(postion);

        if (city.getCityid() != null && !city.getCityid().equals("-2346")) {//满足条件，直接返回成功消息

            if (city.getPinyi()==null) {//判断是否获取过区县

               getDistrictbenn(city.getName(), postion);
            }

            shaercitylist(city.getName(),city.getCityid());

            DidiCityId didiCityId = new DidiCityId();
            didiCityId.setCityid(city.getCityid());
            didiCityId.setCityname(city.getName());

            intent.putExtra(ACTIVITY_RESULT, didiCityId);
            setResult(RESULT_OK,intent);

            finish();

            backForResult = true;
        }

        return backForResult;
    }

    /**
     * Walks city_lists, mList, cList and cityBeanList down to their sub-district lists, stepping
     * over null lists at each level.
     */
    private void releaseCity(){

        releaseList(city_lists);
        releaseList(mList);
        releaseList(cList);

        if (cityBeanList!=null) {
            for (CityBean cityBean:cityBeanList) {
                if (cityBean.getlDistrictbenns()!=null) {
                    for (DistrictBean districtBean:cityBean.getlDistrictbenns()) {
                        if (districtBean.getLowerDistrictBeans()!=null) {
                            for (DistrictBean.LowerDistrictBean lowerDistrictBean: districtBean.getLowerDistrictBeans()) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null citys is ignored, and so are null district and sub-district lists inside it.
     */
    private void releaseList(List<City> citys){

        if(citys!=null){
            for (City city:citys) {
                if (city.getlDistrictbenns()!=null) {
                    for (DistrictBean districtBean:city.getlDistrictbenns()) {
                        if (districtBean.getLowerDistrictBeans()!=null) {
                            for(DistrictBean.LowerDistrictBean lowerDistrictBean:districtBean.getLowerDistrictBeans()){
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Same walk for nocity_lists, sList, msList and stateBeanList.
     */
    private void releaseState(){
        releaseList(nocity_lists);
        releaseList(sList);
        releaseList(msList);

        if (stateBeanList!=null) {
            for (CityBean city:stateBeanList) {
                if (city.getlDistrictbenns()!=null) {
                    for (DistrictBean districtBean:city.getlDistrictbenns()) {
                        if (districtBean.getLowerDistrictBeans()!=null) {
                            for(DistrictBean.LowerDistrictBean lowerDistrictBean:districtBean.getLowerDistrictBeans()){
                            }
                        }
                    }
                }
            }
        }

    }
}
