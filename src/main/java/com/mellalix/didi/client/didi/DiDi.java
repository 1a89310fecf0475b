/*
 * Runs a home screen with three parts: a banner pager that advances on its own and is filled from
 * a JSON ad request, a row of service buttons that each open a grid panel or another activity, and
 * a back key that must be pressed twice to exit. A single handler schedules three runnables that
 * hold the activity only weakly. One sets the button images shortly after startup, one polls for
 * ads every five seconds until banner pages exist, and one advances the pager every ten seconds.
 * The ad request runs in an AsyncTask that fills the shared listAd list off the UI thread. On
 * success, the UI thread rebuilds one indicator dot and one ImageView page per ad, and the pager
 * adapter fills each page through the async image loader. Each of the seven service buttons checks
 * the application's login info first and opens the login screen when it is absent.
 */
package com.mellalix.didi.client.didi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTips;
import com.mellalix.didi.client.common.HttpRequestImpl;
import com.mellalix.didi.client.login.Login;
import com.mellalix.didi.client.util.EncryptionUtil;
import com.mellalix.didi.client.view.FixedSpeedScroller;
import com.mellalix.didi.client.view.NormalToast;
import com.mellalix.xmpp.core.helper.XmppNetworkHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiDi extends BaseActivity {
    /**
     * Auto-advance period for the banner pager, in milliseconds. A touch on a page also restarts
     * this full wait.
     */
    private static final long delay_switchPage = 10000L;
    /**
     * Wait in milliseconds between ad requests while no banner pages have been built yet.
     */
    private static final long REQUEST_AD_INTERVAL = 5000;
    public static final String REQUEST_LIVING = "生活";
    public static final String REQUEST_CAR_SERVICE = "汽车服务";
    public static final String REQUEST_ENJOY = "吃喝玩乐";
    
    /**
     * Set to the application object in initView, so intents, toasts and the network check use the
     * application context. It is nulled in onDestroy.
     */
    private Context mContext = null;
    private ClientApplication mClientApplication = ClientApplication.getApplication();
    /**
     * Holds one ImageView per ad, rebuilt by updateTabHomeAD and shared with MyPagerAdapter. While
     * its size is zero, the REQUEST_AD runnable keeps polling.
     */
    private ArrayList<View> listViews = new ArrayList<View>();
    /**
     * Filled on the AsyncTask background thread and read on the UI thread. Index i holds the ad
     * shown on pager page i and marked by dot i.
     */
    private List<DiDiAdModel> listAd = new ArrayList<DiDiAdModel>();
    /**
     * True from the moment RequestAd starts a task until that task finishes or is cancelled. This
     * stops overlapping poll ticks from starting a second request.
     */
    boolean isRequestingAd = false;
    /**
     * Created in initData, restored in onResume, released in onStop and shut down in onDestroy. It
     * loads ad pictures into the banner ImageViews.
     */
    DiDiAsyncImageLoader loader = null;
    
    ViewPager actPager;
    LinearLayout actLinearLayout;
    LinearLayout adLinearLayout;
    
    /**
     * Last page index reported by MyOnPageChangeListener.
     */
    int selectedIndex = 0;
    /**
     * Modulus used by the auto-advance. It starts at 1 and becomes the ad count once ads are
     * shown; at 0 the switch runnable skips advancing.
     */
    int numOfPic = 1;

    /**
     * Arrow images, one per grid panel. Whether a panel's arrow is VISIBLE is the open or closed
     * state each clickDown method toggles on.
     */
    private ImageView jiantou_maiche;
    private ImageView jiantou_daiban;
    private ImageView jiantou_laihuo;
    private ImageView jiantou_jiuyuan;
    private ImageView jiantou_tehui;

    /**
     * Service buttons. Their selected state picks the image from the selectors set in
     * setImageViewCache.
     */
    private ImageView didi_btnlahuo;
    private ImageView didi_btnjiuyuan;
    private ImageView didi_btndaiban;
    private ImageView didi_btnbaocar;
    private ImageView didi_btnbuybaicar;
    private ImageView didi_btntehui;
    private ImageView didi_btnkua;

    /**
     * Panels of sub-options. Each gets its adapter only the first time its button is pressed by a
     * logged-in user.
     */
    GridView grid_maiche;
    GridView grid_daiban;
    GridView grid_laihuo;
    GridView grid_jiuyuan;
    GridView grid_tehui;

    /**
     * Set by grid item clicks just before starting a sub-activity, so the onPause that follows
     * keeps the open panel. It is cleared in onResume and by clickDownOther.
     */
    boolean isJump = false;
    /**
     * The most recent ad request task, kept so RequestAd and onDestroy can cancel it.
     */
    private AdAsyncTask AdTaskThread = null;
    

    /**
     * Runs the posted runnables, the scroll helpers and the back-press reset; every delayed post
     * in this class goes through it.
     */
    private Handler handler = null;
    private MyRunnable runnable_switchPage = null;
    private MyRunnable runnable_requestAd = null;
    private MyRunnable runnable_showimages = null;
    
    /**
     * Whether the back key was pressed within the last second. A second press while it is true
     * finishes the activity.
     */
    private boolean flags = false;
    
    @Override
    public void initView() {
        mContext = mClientApplication;
        // Must come before the lookups below, since each findViewById reads the layout inflated
        // here.
        setContentView(R.layout.didi_index_main);

        didi_btnkua = (ImageView) this.findViewById(R.id.didi_btnkua);
        didi_btnlahuo = (ImageView) this.findViewById(R.id.didi_btnlaihun);
        didi_btnjiuyuan = (ImageView) this.findViewById(R.id.didi_btnqiuye);
        didi_btnbaocar = (ImageView) this.findViewById(R.id.didi_btnbaicar);
        didi_btnbuybaicar = (ImageView) this.findViewById(R.id.didi_btnbuybaicar);
        didi_btndaiban = (ImageView) this.findViewById(R.id.didi_btndaiban);
        didi_btntehui = (ImageView) this.findViewById(R.id.didi_btntehui);
        
        grid_laihuo = (GridView) this.findViewById(R.id.gv_didi_index_lahuo);
        grid_jiuyuan = (GridView) this.findViewById(R.id.gv_didi_index_jiuyuan);
        grid_tehui = (GridView) this.findViewById(R.id.gv_didi_index_tehui);
        grid_maiche = (GridView) this.findViewById(R.id.gv_didi_index_maiche);
        grid_daiban = (GridView) this.findViewById(R.id.gv_didi_index_daiban);

        jiantou_laihuo = (ImageView) this.findViewById(R.id.iv_didi_index_lahuo);
        jiantou_jiuyuan = (ImageView) this.findViewById(R.id.iv_didi_index_jiuyuan);
        jiantou_tehui = (ImageView) this.findViewById(R.id.iv_didi_index_tehui);
        jiantou_maiche = (ImageView) this.findViewById(R.id.iv_didi_index_maiche);
        jiantou_daiban = (ImageView) this.findViewById(R.id.iv_didi_index_daiban);

        actPager = (ViewPager) findViewById(R.id.vp_didi_index_act);
        actLinearLayout = (LinearLayout) findViewById(R.id.linear_didi_index_smalldots);
        adLinearLayout = (LinearLayout) findViewById(R.id.linear_index_ad);
        // Fixed background shown until ads arrive; updateTabHomeAD clears it once pages exist.
        adLinearLayout.setBackgroundResource(R.drawable.banner1_test);
        // Must run after actPager is assigned, because it swaps that pager's internal scroller.
        setViewPagerScrollSpeed();
        
        // The handler and runnables keep only weak references to the activity, so a delayed post
        // still queued after the activity is gone does not keep it in memory.
        handler = new MyHandler(this);
        runnable_requestAd = new MyRunnable(this, MyRunnable.REQUEST_AD);
        runnable_switchPage = new MyRunnable(this, MyRunnable.SWITCH_PAGE);
        runnable_showimages = new MyRunnable(this, MyRunnable.SHOW_IMAGES);

    }

    @Override
    public void initData() {
        loader = new DiDiAsyncImageLoader();
        // Button images are set 100 ms later instead of here: the SHOW_IMAGES runnable calls
        // setImageViewCache from the handler.
        handler.postDelayed(runnable_showimages, 100);
    }

    @Override
    public void initEvent() {
        // The kua button closes any open panel and clears the button selection before leaving. It
        // then opens either the login screen or the nearby-business list with sid "1".
        didi_btnkua.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                setAllInvisible();
                clickDownOther();
                if (mClientApplication.getLoginInfo() == null) {
                    Intent intent = new Intent(DiDi.this.mContext, Login.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(DiDi.this.mContext, DiDiAroundBusiness.class);
                    intent.putExtra("sid", "1");
                    startActivity(intent);
    
                }

            }
        });

        // Each panel button follows the same pattern. Without a login it opens the login screen;
        // otherwise it builds the grid adapter on first use, and clickDown toggles the panel open
        // or closed.
        didi_btnlahuo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClientApplication.getLoginInfo() == null) {
                    Intent i = new Intent(DiDi.this.mContext, Login.class);
                    startActivity(i);
                } else {
                    // The null-adapter check makes the grid data a one-time build; later presses
                    // only toggle visibility.
                    if(grid_laihuo.getAdapter() == null){
                        initLahuoGridData();
                    }
                    clickDownLaHuo(v);

                }

            }
        });

        didi_btnjiuyuan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClientApplication.getLoginInfo() == null) {
                    Intent i = new Intent(DiDi.this.mContext, Login.class);
                    startActivity(i);
                } else {
                    if(grid_jiuyuan.getAdapter() == null){
                        initjiuyuanGridData();
                    }
                    clickDownJiuYuan(v);
                }
            }
        });

        // Like the kua button, it collapses the panels first, because this button leaves the
        // screen directly instead of opening a panel.
        didi_btnbaocar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllInvisible();
                clickDownOther();
                if (mClientApplication.getLoginInfo() == null) {
                    Intent i = new Intent(DiDi.this.mContext, Login.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(DiDi.this.mContext, DidiarrangeCar.class);
                    startActivity(i);
                }

            }
        });

        didi_btnbuybaicar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClientApplication.getLoginInfo() == null) {
                    Intent i = new Intent(DiDi.this.mContext, Login.class);
                    startActivity(i);
                } else {
                    if(grid_maiche.getAdapter() == null){
                        initCarGridData();
                    }
                    clickDownMaiChe(v);
                }
            }
        });

        didi_btndaiban.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClientApplication.getLoginInfo() == null) {
                    Intent i = new Intent(DiDi.this.mContext, Login.class);
                    startActivity(i);
                } else {
                    if(grid_daiban.getAdapter() == null){
                        initDaibanGridData();
                    }
                    clickDownDaiBan(v);
                }
            }
        });

        didi_btntehui.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClientApplication.getLoginInfo() == null) {
                    Intent i = new Intent(DiDi.this.mContext, Login.class);
                    startActivity(i);
                } else {
                    if(grid_tehui.getAdapter() == null){
                        initTehuiGridData();
                    }
                    clickDownTeHui(v);
                }
            }
        });
        // Grid item listeners set isJump before starting the next activity, so the onPause that
        // follows leaves the panel open for when the user returns. Positions follow the map order
        // in each init method: here position 0 sends sid "20" and every other position sends "21".
        grid_laihuo.setOnItemClickListener(new OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               isJump = true;
               if (position==0) {
                   Intent intent = new Intent(DiDi.this.mContext, DiDiAroundBusiness.class);
                   intent.putExtra("sid", "20");
                   startActivity(intent);
               }else{
                   Intent intent = new Intent(DiDi.this.mContext, DiDiAroundBusiness.class);
                   intent.putExtra("sid", "21");
                   startActivity(intent);
               }
           }
        });
        // Same scheme: position 0 sends sid "22" and any other position sends "27".
        grid_jiuyuan.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isJump = true;
                if (position==0) {
                    Intent intent = new Intent(DiDi.this.mContext, DiDiAroundBusiness.class);
                    intent.putExtra("sid", "22");
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(DiDi.this.mContext, DiDiAroundBusiness.class);
                    intent.putExtra("sid", "27");
                    startActivity(intent);
                }
            }
         });
        // Position 0 opens DidibuyCar and any other position opens DidisellCar, matching the order
        // of the two maps in initCarGridData.
        grid_maiche.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isJump = true;
                if (position==0) {
                    startActivity(new Intent(getApplicationContext(), DidibuyCar.class));
                }else{
                    startActivity(new Intent(getApplicationContext(), DidisellCar.class));
                }
            }
         });
        
        // Position 0 opens DidiInsuranceAgent and any other position opens DidiCarAgent, in the
        // order of initDaibanGridData.
        grid_daiban.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isJump = true;
                if (position==0) {
                    startActivity(new Intent(getApplicationContext(), DidiInsuranceAgent.class));
                }else{
                    startActivity(new Intent(getApplicationContext(), DidiCarAgent.class));
                }
            }
         });
        // The six cases line up with the six maps in initTehuiGridData; for example, position 3 is
        // the fourth map and opens DidiAirplaneTicket. A position outside 0 to 5 starts nothing
        // but still sets isJump.
        grid_tehui.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isJump = true;
                switch (position) {
                case 0:
                    startActivity(new Intent(getApplicationContext(), DidiViewspotTicket.class));
                    break;
                case 1:
                    startActivity(new Intent(getApplicationContext(), DidiMovieTicket.class));
                    break;
                case 2:
                    startActivity(new Intent(getApplicationContext(), DidiVocalConcert.class));
                    break;
                case 3:
                    startActivity(new Intent(getApplicationContext(), DidiAirplaneTicket.class));
                    break;
                case 4:
                    startActivity(new Intent(getApplicationContext(), DidiHotel.class));
                    break;
                case 5:
                    startActivity(new Intent(getApplicationContext(), DidiCarService.class));
                    break;
              
                }
               
            }
         });

    }

    /**
     * Each init method builds a list of maps, each with a "title" string and a "logo" drawable id;
     * these are the two keys DidiGridAdapter.getView reads. The list order fixes the positions the
     * item listeners switch on.
     */
    private void initLahuoGridData() {
        List<Map<String, Object>> lahuoList = new ArrayList<Map<String, Object>>();

        Map<String, Object> map0 = new HashMap<String, Object>();
        map0.put("title", "我有货");
        map0.put("logo", R.drawable.lahuo2);
        lahuoList.add(map0);
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("title", "我有车");
        map1.put("logo", R.drawable.kongche1);
        lahuoList.add(map1);

        grid_laihuo.setAdapter(new DidiGridAdapter(lahuoList));
    }
    /**
     * Two entries, seen as positions 0 and 1 by the jiuyuan item listener.
     */
    private void initjiuyuanGridData() {
        List<Map<String, Object>> jiuyuanList = new ArrayList<Map<String, Object>>();

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("title", "轮胎");
        map2.put("logo", R.drawable.luntai1);
        jiuyuanList.add(map2);
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("title", "搭电");
        map3.put("logo", R.drawable.dadian);
        jiuyuanList.add(map3);

        grid_jiuyuan.setAdapter(new DidiGridAdapter(jiuyuanList));
    }
    /**
     * Two entries: position 0 leads to DidibuyCar and position 1 to DidisellCar.
     */
    private void initCarGridData() {
        List<Map<String, Object>> maicheList = new ArrayList<Map<String, Object>>();

        Map<String, Object> map10 = new HashMap<String, Object>();
        map10.put("title", "买车");
        map10.put("logo", R.drawable.buycar1);
        maicheList.add(map10);
        Map<String, Object> map11 = new HashMap<String, Object>();
        map11.put("title", "卖车");
        map11.put("logo", R.drawable.sellcar1);
        maicheList.add(map11);

        grid_maiche.setAdapter(new DidiGridAdapter(maicheList));
    }
    /**
     * Two entries: position 0 leads to DidiInsuranceAgent and position 1 to DidiCarAgent.
     */
    private void initDaibanGridData() {
        List<Map<String, Object>> daibanList = new ArrayList<Map<String, Object>>();

        Map<String, Object> map12 = new HashMap<String, Object>();
        map12.put("title", "代办车险");
        map12.put("logo", R.drawable.daibanchexian1);
        daibanList.add(map12);
        Map<String, Object> map13 = new HashMap<String, Object>();
        map13.put("title", "汽车代办");
        map13.put("logo", R.drawable.qichedaiban);
        daibanList.add(map13);

        grid_daiban.setAdapter(new DidiGridAdapter(daibanList));
    }
    /**
     * Six entries in order, so adding or moving one here shifts every case of the tehui item
     * listener.
     */
    private void initTehuiGridData() {
        List<Map<String, Object>> tehuiList = new ArrayList<Map<String, Object>>();

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("title", "景点门票");
        map4.put("logo", R.drawable.jingdianmenpiao);
        tehuiList.add(map4);
        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("title", "电影票");
        map5.put("logo", R.drawable.dianyingpiao);
        tehuiList.add(map5);
        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("title", "演唱会");
        map6.put("logo", R.drawable.yanchanghui);
        tehuiList.add(map6);
        Map<String, Object> map7 = new HashMap<String, Object>();
        map7.put("title", "机票");
        map7.put("logo", R.drawable.jipiao);
        tehuiList.add(map7);
        Map<String, Object> map8 = new HashMap<String, Object>();
        map8.put("title", "酒店");
        map8.put("logo", R.drawable.jiudian);
        tehuiList.add(map8);
        Map<String, Object> map9 = new HashMap<String, Object>();
        map9.put("title", "汽车服务");
        map9.put("logo", R.drawable.qichefuwu);
        tehuiList.add(map9);

        grid_tehui.setAdapter(new DidiGridAdapter(tehuiList));
    }
    /**
     * Clears isJump so a later pause collapses the panels again, and restores the loader released
     * in onStop. It then restarts both timers: the first page switch after ten seconds and the
     * first ad poll after half a second. loader must already exist, so initData has to have run
     * before the first resume.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	isJump = false;
        
    	loader.restore();
        
    	handler.postDelayed(runnable_switchPage, delay_switchPage);
        handler.postDelayed(runnable_requestAd, 500L);
    }
    /**
     * Stops both timers while the screen is hidden. The panels are collapsed unless a grid item
     * started the activity that caused this pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable_switchPage);
        handler.removeCallbacks(runnable_requestAd);
        if (!isJump) {
            clickDownOther();
            setAllInvisible();
        }
    }
    /**
     * Pairs with loader.restore in onResume, so pictures are loaded only while the screen can be
     * visible.
     */
    @Override
    protected void onStop() {
    	super.onStop();
        loader.release();
    }
    /**
     * Cancels every pending post before nulling handler, so nothing queued can run on the
     * torn-down activity. It then detaches the pager, cancels the ad task, shuts down the loader
     * and has recyleCache strip images from the remaining views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        handler.removeCallbacksAndMessages(null);
        handler = null;
        runnable_showimages = null;
        runnable_requestAd = null;
        runnable_switchPage = null;

        listAd.clear();
        
        actPager.removeAllViews();
        actPager.setAdapter(null);
        actPager = null;
        
        adLinearLayout.removeAllViews();
        recyleBackgroundMemory(adLinearLayout);

        // 如果正在请求广告，则取消掉
        if (AdTaskThread != null && AdTaskThread.getStatus() != AsyncTask.Status.FINISHED) {
            // Cancels only a task that has not finished, interrupting its thread if needed;
            // onCancelled then clears isRequestingAd.
            AdTaskThread.cancel(true);
        }
        AdTaskThread = null;
        mContext = null;
        mClientApplication = null;
        
        loader.shutdown();
        loader = null;
        System.gc();
        recyleCache();
    }
    
    /**
     * Clears every image this activity set. Button and arrow sources go through recyleSrcMemory;
     * then each grid's child logos, adapter and listener are cleared, followed by the dot images.
     * A grid never opened has no adapter and only gets recyleBackgroundMemory.
     */
    private void recyleCache(){
        recyleSrcMemory(didi_btnbaocar);
        recyleSrcMemory(didi_btnbuybaicar);
        recyleSrcMemory(didi_btndaiban);
        recyleSrcMemory(didi_btnjiuyuan);
        recyleSrcMemory(didi_btnkua);
        recyleSrcMemory(didi_btnlahuo);
        recyleSrcMemory(didi_btntehui);
        
        recyleSrcMemory(jiantou_daiban);
        recyleSrcMemory(jiantou_jiuyuan);
        recyleSrcMemory(jiantou_laihuo);
        recyleSrcMemory(jiantou_maiche);
        recyleSrcMemory(jiantou_tehui);
        
        if(grid_daiban.getAdapter()!=null){
            // Visits only the children currently attached to the grid; getChildCount counts
            // laid-out views, not adapter items.
            for(int i=0;i<grid_daiban.getChildCount();++i){
                View view = grid_daiban.getChildAt(i);
                ImageView iv_logo = (ImageView)view.findViewById(R.id.iv_didi_index_griditem_logo);
                iv_logo.setImageBitmap(null);
                iv_logo.setImageResource(0);
            }
            grid_daiban.setAdapter(null);
            grid_daiban.setOnItemClickListener(null);
        }
        recyleBackgroundMemory(grid_daiban);
        
        if(grid_jiuyuan.getAdapter()!=null){
            for(int i=0;i<grid_jiuyuan.getChildCount();++i){
                View view = grid_jiuyuan.getChildAt(i);
                ImageView iv_logo = (ImageView)view.findViewById(R.id.iv_didi_index_griditem_logo);
                iv_logo.setImageBitmap(null);
                iv_logo.setImageResource(0);
            }
            grid_jiuyuan.setOnItemClickListener(null);
            grid_jiuyuan.setAdapter(null);
        }
        recyleBackgroundMemory(grid_jiuyuan);
        
        if(grid_laihuo.getAdapter()!=null){
            for(int i=0;i<grid_laihuo.getChildCount();++i){
                View view = grid_laihuo.getChildAt(i);
                ImageView iv_logo = (ImageView)view.findViewById(R.id.iv_didi_index_griditem_logo);
                iv_logo.setImageBitmap(null);
                iv_logo.setImageResource(0);
            }
            grid_laihuo.setOnItemClickListener(null);
            grid_laihuo.setAdapter(null);
        }
        recyleBackgroundMemory(grid_laihuo);
        
        if(grid_maiche.getAdapter()!=null){
            for(int i=0;i<grid_maiche.getChildCount();++i){
                View view = grid_maiche.getChildAt(i);
                ImageView iv_logo = (ImageView)view.findViewById(R.id.iv_didi_index_griditem_logo);
                iv_logo.setImageBitmap(null);
                iv_logo.setImageResource(0);
            }
            grid_maiche.setOnItemClickListener(null);
            grid_maiche.setAdapter(null);
        }
        recyleBackgroundMemory(grid_maiche);
        
        if(grid_tehui.getAdapter()!=null){
            for(int i=0;i<grid_tehui.getChildCount();++i){
                View view = grid_tehui.getChildAt(i);
                ImageView iv_logo = (ImageView)view.findViewById(R.id.iv_didi_index_griditem_logo);
                iv_logo.setImageBitmap(null);
                iv_logo.setImageResource(0);
            }
            grid_tehui.setOnItemClickListener(null);
            grid_tehui.setAdapter(null);
        }
        recyleBackgroundMemory(grid_tehui);
        
        if(listViews.size() > 0){
            listViews.clear();
        }
        
        // actLinearLayout holds only the ImageView dots added by updateTabHomeAD, which the cast
        // depends on.
        if (actLinearLayout != null) {
            for (int i = 0; i < actLinearLayout.getChildCount(); i++) {
                ImageView iv = (ImageView) actLinearLayout.getChildAt(i);
                iv.setImageBitmap(null);
                iv.setImageResource(0);
            }
            actLinearLayout.removeAllViews();
            actLinearLayout = null;
        }
        
        System.gc();
    }
    
    /**
     * Runs from the SHOW_IMAGES runnable. The selector drawables change image with each button's
     * selected state, which setAllInvisible and the clickDown methods set.
     */
    private void setImageViewCache(){
        didi_btnbaocar.setImageResource(R.drawable.selector_didi_btnbaicar);
        didi_btnbuybaicar.setImageResource(R.drawable.selector_didi_btnbuybaicar);
        didi_btndaiban.setImageResource(R.drawable.selector_didi_btndaiban);
        didi_btnjiuyuan.setImageResource(R.drawable.selector_didi_btnqiuye);
        didi_btnkua.setImageResource(R.drawable.selector_didi_btnkua);
        didi_btnlahuo.setImageResource(R.drawable.selector_didi_btnlaihun);
        didi_btntehui.setImageResource(R.drawable.selector_didi_btntehun);   
    }

    /**
     * Toggles the lahuo panel. When its arrow is hidden, it selects the pressed button alone and
     * shows only this arrow and grid. When the arrow is already shown, it deselects the button and
     * hides every panel. The grid background is set on every call.
     */
    private void clickDownLaHuo(View v) {
        grid_laihuo.setBackgroundResource(R.drawable.bg332);
        if (jiantou_laihuo.getVisibility() != View.VISIBLE) {
            setAllInvisible();
            v.setSelected(true);
            jiantou_laihuo.setVisibility(View.VISIBLE);
            jiantou_jiuyuan.setVisibility(View.GONE);
            jiantou_tehui.setVisibility(View.GONE);
            jiantou_maiche.setVisibility(View.GONE);
            jiantou_daiban.setVisibility(View.GONE);

            grid_laihuo.setVisibility(View.VISIBLE);
            grid_jiuyuan.setVisibility(View.GONE);
            grid_tehui.setVisibility(View.GONE);
            grid_maiche.setVisibility(View.GONE);
            grid_daiban.setVisibility(View.GONE);
        } else {
            v.setSelected(false);
            clickDownOther();
        }
    }

    /**
     * Same toggle for the jiuyuan panel, with no scrolling.
     */
    private void clickDownJiuYuan(View v) {
        grid_jiuyuan.setBackgroundResource(R.drawable.bg332);
        if (jiantou_jiuyuan.getVisibility() != View.VISIBLE) {
            setAllInvisible();
            v.setSelected(true);
            jiantou_laihuo.setVisibility(View.GONE);
            jiantou_jiuyuan.setVisibility(View.VISIBLE);
            jiantou_tehui.setVisibility(View.GONE);
            jiantou_maiche.setVisibility(View.GONE);
            jiantou_daiban.setVisibility(View.GONE);

            grid_laihuo.setVisibility(View.GONE);
            grid_jiuyuan.setVisibility(View.VISIBLE);
            grid_tehui.setVisibility(View.GONE);
            grid_maiche.setVisibility(View.GONE);
            grid_daiban.setVisibility(View.GONE);
        } else {
            v.setSelected(false);
            clickDownOther();
        }
    }

    /**
     * Same toggle for the tehui panel; on opening, it also scrolls the outer view to its bottom.
     */
    private void clickDownTeHui(View v) {
        grid_tehui.setBackgroundResource(R.drawable.bg332);
        if (jiantou_tehui.getVisibility() != View.VISIBLE) {
            setAllInvisible();
            v.setSelected(true);

            jiantou_laihuo.setVisibility(View.GONE);
            jiantou_jiuyuan.setVisibility(View.GONE);
            jiantou_tehui.setVisibility(View.VISIBLE);
            jiantou_maiche.setVisibility(View.GONE);
            jiantou_daiban.setVisibility(View.GONE);

            grid_laihuo.setVisibility(View.GONE);
            grid_jiuyuan.setVisibility(View.GONE);
            grid_tehui.setVisibility(View.VISIBLE);
            grid_maiche.setVisibility(View.GONE);
            grid_daiban.setVisibility(View.GONE);
            scrollToBottom(findViewById(R.id.rs_didi_index_parent), findViewById(R.id.linear_didi_index_parent));

        } else {
            v.setSelected(false);
            clickDownOther();
        }
    }

    /**
     * Same toggle for the maiche panel; on opening, it scrolls until the bottom of the middle
     * frame meets the bottom of the scroll view.
     */
    private void clickDownMaiChe(View v) {
        grid_maiche.setBackgroundResource(R.drawable.bg332);
        if (jiantou_maiche.getVisibility() != View.VISIBLE) {
            setAllInvisible();
            v.setSelected(true);

            jiantou_laihuo.setVisibility(View.GONE);
            jiantou_jiuyuan.setVisibility(View.GONE);
            jiantou_tehui.setVisibility(View.GONE);
            jiantou_maiche.setVisibility(View.VISIBLE);
            jiantou_daiban.setVisibility(View.GONE);

            grid_laihuo.setVisibility(View.GONE);
            grid_jiuyuan.setVisibility(View.GONE);
            grid_tehui.setVisibility(View.GONE);
            grid_maiche.setVisibility(View.VISIBLE);
            grid_daiban.setVisibility(View.GONE);
            scrollToPosition(findViewById(R.id.rs_didi_index_parent), findViewById(R.id.frame_didi_index_mid));

        } else {
            v.setSelected(false);
            clickDownOther();
        }
    }

    /**
     * Same toggle and scroll as clickDownMaiChe, for the daiban panel.
     */
    private void clickDownDaiBan(View v) {
        grid_daiban.setBackgroundResource(R.drawable.bg332);
        if (jiantou_daiban.getVisibility() != View.VISIBLE) {
            setAllInvisible();
            v.setSelected(true);

            jiantou_laihuo.setVisibility(View.GONE);
            jiantou_jiuyuan.setVisibility(View.GONE);
            jiantou_tehui.setVisibility(View.GONE);
            jiantou_maiche.setVisibility(View.GONE);
            jiantou_daiban.setVisibility(View.VISIBLE);

            grid_laihuo.setVisibility(View.GONE);
            grid_jiuyuan.setVisibility(View.GONE);
            grid_tehui.setVisibility(View.GONE);
            grid_maiche.setVisibility(View.GONE);
            grid_daiban.setVisibility(View.VISIBLE);
            scrollToPosition(findViewById(R.id.rs_didi_index_parent), findViewById(R.id.frame_didi_index_mid));

        } else {
            v.setSelected(false);
            clickDownOther();
        }
    }

    /**
     * Hides all arrows and grids, which is the closed state every clickDown method checks. It also
     * clears isJump, so the next pause collapses panels again.
     */
    private void clickDownOther() {

        jiantou_laihuo.setVisibility(View.GONE);
        jiantou_jiuyuan.setVisibility(View.GONE);
        jiantou_tehui.setVisibility(View.GONE);
        jiantou_maiche.setVisibility(View.GONE);
        jiantou_daiban.setVisibility(View.GONE);

        grid_laihuo.setVisibility(View.GONE);
        grid_jiuyuan.setVisibility(View.GONE);
        grid_tehui.setVisibility(View.GONE);
        grid_maiche.setVisibility(View.GONE);
        grid_daiban.setVisibility(View.GONE);
        isJump = false;
    }

    /**
     * Only clears the selected state of the five panel buttons; visibility is left to
     * clickDownOther.
     */
    private void setAllInvisible() {
        didi_btnjiuyuan.setSelected(false);
        didi_btnbuybaicar.setSelected(false);
        didi_btndaiban.setSelected(false);
        didi_btnlahuo.setSelected(false);
        didi_btntehui.setSelected(false);
    }

    // 滚动条滚动到底部
    private void scrollToBottom(final View scroll, final View inner) {
        // Posted to the handler, so the offset is read when the message loop reaches it, not in
        // the middle of the click that changed visibility.
        handler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                // This offset lines up inner's bottom with the scroll view's bottom. With inner
                // measured at 1800 px and a 1200 px viewport, the offset is 600. A shorter inner
                // gives a negative value, which is clamped to 0.
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.scrollTo(0, offset);
            }
        });
    }

    // 滚动条滚动到子视图底部
    private void scrollToPosition(final View scroll, final View subView) {
        handler.post(new Runnable() {
            public void run() {
                if (scroll == null || subView == null) {
                    return;
                }
                // Uses subView's bottom edge in its parent instead of a measured height. A bottom
                // of 1500 with a 1200 px viewport scrolls by 300, while a bottom of 900 clamps to
                // 0 and leaves the view at the top.
                int offset = subView.getBottom() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.scrollTo(0, offset);
            }
        });
    }

    /**
     * Uses reflection to replace the pager's private mScroller field with a FixedSpeedScroller
     * built on the pager's context. Any of the three caught exceptions leaves the default scroller
     * in place.
     */
    private void setViewPagerScrollSpeed() {
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(actPager.getContext());
            mScroller.set(actPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Starts an ad request unless one is in flight, cancelling an earlier task first if it was not
     * already cancelled. isRequestingAd is cleared again in onPostExecute or onCancelled.
     */
    void RequestAd() {
        if (!isRequestingAd) {
        	isRequestingAd = true;
            if (AdTaskThread != null && !AdTaskThread.isCancelled()) {
                AdTaskThread.cancel(true);
                AdTaskThread = null;
            }
            AdTaskThread = new AdAsyncTask();
            AdTaskThread.execute();
        }
    }

    /**
     * Runs on the UI thread after a successful request. It rebuilds one dot and one page per ad,
     * selects the first dot, removes the banner background and installs a new adapter starting at
     * page 0. With an empty list, the dots are removed, no adapter is set and numOfPic ends at 0.
     */
    void updateTabHomeAD() {
        if (actPager != null) {
            actLinearLayout.removeAllViews();
            if (listViews == null) {
                listViews = new ArrayList<View>();
            } else {
                listViews.clear();
            }

            // Sets the modulus the auto-advance uses; for example, three ads make the pages cycle
            // 0, 1, 2, 0.
            numOfPic = listAd.size();
            for (int i = 0; i < listAd.size(); i++) {
                ImageView dot = new ImageView(this);
                dot.setScaleType(ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 10, 0);
                dot.setLayoutParams(lp);
                dot.setImageResource(R.drawable.selector_iv_dot);
                actLinearLayout.addView(dot);
            }

            // The first dot is selected here to match setCurrentItem(0) below; later dot changes
            // come from MyOnPageChangeListener.
            if (listAd.size() > 0) {
                actLinearLayout.getChildAt(0).setSelected(true);
                for (int i = 0; i < numOfPic; i++) {
                    ImageView pager = new ImageView(this);
                    ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                    params.width = ViewPager.LayoutParams.WRAP_CONTENT;
                    params.height = ViewPager.LayoutParams.MATCH_PARENT;
                    pager.setLayoutParams(params);
                    pager.setScaleType(ScaleType.FIT_XY);
                    pager.setFocusable(true);
                    // A press on a page cancels the pending auto-advance and starts a fresh
                    // ten-second wait, so the pager does not jump right after the user swipes.
                    // Returning false leaves the event to the pager and to the page's click
                    // listener.
                    pager.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                handler.removeCallbacks(runnable_switchPage);
                                handler.postDelayed(runnable_switchPage, delay_switchPage);
                                break;
                            case MotionEvent.ACTION_UP:
                                break;
                            }
                            return false;
                        }
                    });
                    listViews.add(pager);
                }

                // Removes the fixed banner image set in initView, now that real pages cover the
                // area.
                adLinearLayout.setBackgroundResource(0);
                actPager.setAdapter(new MyPagerAdapter(listViews));
                actPager.setCurrentItem(0);
                actPager.setOnPageChangeListener(new MyOnPageChangeListener());
            }
        }
    }


    @Override
    public boolean debug() {
        return true;
    }

    /**
     * Fetches the ad list off the UI thread. It reports 1 when the reply has status 1 and every
     * entry in its data array parsed, and 0 otherwise.
     */
    private class AdAsyncTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... arg0) {

            boolean flag = false;

            if (isCancelled()) {
                return 0;
            }
            String url = "http://www.app.example/api/public/ad";
            String result = "";
            try {
                if (!isCancelled()) {
                    // Each data entry must carry the string fields pic, href and content. A
                    // missing field throws, the exception is caught below, and the task returns 0.
                    result = HttpRequestImpl.httpGetFromServerStr(url);
                    JSONObject jo = new JSONObject(result);
                    if (jo.getInt("status") == 1) {
                        // listAd is emptied before the entries are read, on this background
                        // thread.
                        listAd.clear();
                        JSONArray jsondata = jo.getJSONArray("data");
                        for (int i = 0; i < jsondata.length(); i++) {
                            JSONObject json = jsondata.getJSONObject(i);
                            String pic = json.getString("pic");
                            String href = json.getString("href");
                            String content = json.getString("content");
                            listAd.add(new DiDiAdModel(pic, href, content));
                        }
                        flag = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 1 tells onPostExecute to rebuild the pager; 0 leaves the current pages as they are.
            return flag ? 1 : 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

		/**
		 * Always clears isRequestingAd so the next poll tick can request again. The pager is
		 * rebuilt only for a result of 1 from a task that was not cancelled.
		 */
		@Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            isRequestingAd = false;
            if (result == 0) {
                return;
            }
            if (!isCancelled()) {
                updateTabHomeAD();
            }
        }

        /**
         * Clears the in-flight flag when the task is cancelled, because in that case AsyncTask
         * calls this instead of onPostExecute.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            isRequestingAd = false;
        }

    }

    /**
     * Keeps only a weak reference to the activity. Messages fall through to the base Handler, and
     * the class serves the post and postDelayed calls made in this activity.
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> weak;

        public MyHandler(Activity activity) {
            weak = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Keeps the dots in step with the pager: the dot whose index equals the selected page is
     * selected and all others are cleared.
     */
    public class MyOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            selectedIndex = position;
            // 设置当前页面上的位置;
            if (actPager.getAdapter().getCount() > 0) {
                for (int i = 0; i < actLinearLayout.getChildCount(); i++) {
                    ImageView child = (ImageView) actLinearLayout.getChildAt(i);
                    if (i == position) {
                        child.setSelected(true);
                    } else {
                        child.setSelected(false);
                    }

                }
            }
        }

		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
    }

    /**
     * Pages come from the shared listViews, and page i shows the ad at listAd index i, so both
     * lists must stay the same length.
     */
    class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Clears the page's image before detaching it from the pager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        	if(mListViews.size() > 0){
				ImageView view = (ImageView)mListViews.get(position);
				view.setImageBitmap(null);
				view.setImageResource(0);
				((ViewPager)container).removeView(mListViews.get(position));
        	}
        }

        @Override
        public void finishUpdate(View container) {
        	
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        /**
         * Shows a default image, queues the ad picture on the loader for that ImageView and
         * attaches a click listener. It returns the same ImageView, which isViewFromObject
         * compares against.
         */
        @Override
        public Object instantiateItem(View container, final int position) {
            final DiDiAdModel modelAd = listAd.get(position);
            ImageView imageview = (ImageView) listViews.get(position);
            imageview.setImageResource(R.drawable.default_index_bg);
            loader.addTask(modelAd.getPic(), imageview);
            imageview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listAd.size() == 0) {
                        return;
                    }
                    // Without a connection, only a toast is shown; otherwise the ad link opens in
                    // DididZone.
                    if (!XmppNetworkHelper.isConnectingToInternet(mContext)) {
                        DiDi.showToast(mContext, CommonTips.getNetworkErrorTip(), 0);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), DididZone.class);
                        String url;
                        // The link gets a userid query parameter and a token that is the md5 of a
                        // fixed string. userid is 0 when no one is logged in; for example, user 42
                        // gives href?userid=42&token=<hash>.
                        if (mClientApplication.getLoginInfo() == null) {
                            url = listAd.get(position).getHref() + "?userid=0" + "&token=" + EncryptionUtil.md5("TOKEN_SECRET_PLACEHOLDER");
                        } else {
                            print("userid", mClientApplication.getLoginInfo().getUserid() + "");
                            url = listAd.get(position).getHref() + "?userid=" + mClientApplication.getLoginInfo().getUserid() + "&token="
                                    + EncryptionUtil.md5("TOKEN_SECRET_PLACEHOLDER");
                        }
                        intent.putExtra("url", url);
                        intent.putExtra("content", "0公里专区");
                        startActivity(intent);
                    }

                }
            });

            ViewPager viewPager = (ViewPager) container;
            viewPager.addView(imageview);
            return imageview;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, since instantiateItem returns the view it adds.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Each instance does the one job chosen by tag. Through the weak reference, a queued post can
     * find the activity gone and simply return.
     */
    static class MyRunnable implements Runnable {
        public static final int SWITCH_PAGE = 1;
        public static final int REQUEST_AD = 2;
        public static final int SHOW_IMAGES = 3;
        int tag = 0;
        WeakReference<Activity> weak;

        public MyRunnable(Activity activity, int tag) {
            weak = new WeakReference<Activity>(activity);
            this.tag = tag;
        }

        @Override
        public void run() {
            DiDi activity = (DiDi) weak.get();
            if (activity == null)
                return;

            if (tag == SWITCH_PAGE) {
                // Reposts itself before advancing, so the ten-second cycle continues until onPause
                // or onDestroy removes it.
                activity.handler.postDelayed(this, delay_switchPage);
                // an empty ad list leaves no page to switch to
                if (activity.numOfPic > 0) {
                    // Wraps around to the first page; with 4 pages, current item 3 moves to (3 +
                    // 1) % 4 = 0.
                    activity.actPager.setCurrentItem((activity.actPager.getCurrentItem() + 1) % activity.numOfPic);
                }
            } else if (tag == REQUEST_AD) {
                // Polls until pages exist. Each tick with no pages calls RequestAd, which skips if
                // a request is running, and schedules another tick 5 seconds later. Once pages
                // exist, it refreshes the adapter and stops polling.
                if (activity.listViews.size() <= 0) {
                    activity.RequestAd();
                    activity.handler.postDelayed(this, REQUEST_AD_INTERVAL);
                } else {
                    if (activity.actPager != null && activity.actPager.getAdapter() != null) {
                        activity.actPager.getAdapter().notifyDataSetChanged();
                    }
                    activity.handler.removeCallbacks(this);
                }
            } else if (tag == SHOW_IMAGES) {
                activity.setImageViewCache();
            }
        }

    }
    
    /**
     * Each item is a map with an Integer drawable id under "logo" and a char sequence under
     * "title". A new view is inflated only when no convertView is offered for reuse.
     */
    private class DidiGridAdapter extends BaseAdapter{
        private List<Map<String, Object>> list;
        public DidiGridAdapter(List<Map<String, Object>> data){
            this.list = data;
        }
        
        @Override
        public int getCount() {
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
            Map<String, Object> map = list.get(position);
            
            if(convertView==null){
                convertView = getLayoutInflater().inflate(R.layout.didi_index_gridview_item, null);
            }
            ImageView logo = (ImageView)convertView.findViewById(R.id.iv_didi_index_griditem_logo);
            TextView title = (TextView)convertView.findViewById(R.id.tv_didi_index_griditem_title);
            
            // The cast relies on every map storing an Integer under "logo", as the init methods
            // do.
            int drawableId = (Integer)map.get("logo");
            
            logo.setImageDrawable(getResources().getDrawable(drawableId));
            title.setText((CharSequence)map.get("title"));
            
            return convertView;
        }
    }

    /**
     * Exiting takes two back presses within 1000 ms. The first shows a toast and sets flags, and a
     * posted runnable clears it a second later; a press while flags is set finishes the activity.
     * The back key is always consumed, and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(flags){
                NormalToast.dismiss();
                finish();
                
            }else{
                flags = true;
                NormalToast.showToast(this, "再按一次退出程序!",0);
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        flags = false;
                    }}, 1000);
            }
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
}
