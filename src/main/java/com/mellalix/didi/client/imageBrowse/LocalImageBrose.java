/*
 * Shows a full-screen, swipeable pager of images whose paths come from the launching Intent under
 * IMAGE_PATH, opening at the page given by IMAGE_LOCATION. Entries that begin with "http" are
 * mapped through getCachePath to a file in ImageFileCache's directory, and any other entry is used
 * as a local path. Each page is a new PhotoView. It either decodes its bitmap synchronously, when
 * the "singlepicture" extra is set, or queues it on AsyncLocalImageLoader. With two or more
 * images, a row of dots follows the selected page. Each page change also sends a 300 ms delayed
 * message that resets the last-created PhotoView's minimum scale and refreshes the adapter, whose
 * POSITION_NONE counting makes the pager rebuild its pages.
 */
package com.mellalix.didi.client.imageBrowse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.imgloader.AsyncLocalImageLoader;
import com.mellalix.didi.client.imgloader.ImageFileCache;
import com.mellalix.didi.client.imgloader.ImageHelper;

import java.util.ArrayList;

/**
 * 本类功能：本地图片浏览
 */
public class LocalImageBrose extends Activity {

    /**
     * Intent extra key for the ArrayList<String> of local paths or http URLs to browse.
     */
    public static final String IMAGE_PATH = "imagePath";
    /**
     * Intent extra key for the index of the first page shown; it defaults to 0.
     */
    public static final String IMAGE_LOCATION = "location";

    /**
     * Overwritten by each instantiateItem call, so it holds the most recently created
     * page, which is not necessarily the visible one.
     */
    private PhotoView photoView;
    /**
     * Static, like imageList, so the value is shared by every instance of this activity; onCreate
     * overwrites it on each launch.
     */
    private static int location = 0;
    private static ArrayList<String> imageList;
    private HackyViewPager hvpLIBMain;
    /**
     * Read from the "singlepicture" extra; when true, instantiateItem decodes the bitmap itself
     * instead of going through localLoader.
     */
    private boolean isSingleBigPicture=false;
    private LinearLayout llLIBTip;
    private SamplePagerAdapter mSamplePagerAdapter;
    private ImageFileCache fileCache;

    AsyncLocalImageLoader localLoader;

    /**
     * Never added to any layout here; it is handed to each PhotoView, and a click on it finishes
     * the activity.
     */
    Button btPhotoViewBack;
    /**
     * Overriding dispatchMessage means every message runs this body, whatever its what value; the
     * Handler is built on the main thread, so the body runs there too.
     */
    private Handler delayRecoverHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            photoView.setMinScale(1.0f);
            mSamplePagerAdapter.notifyDataSetChanged();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.local_image_brose);
        localLoader = new AsyncLocalImageLoader(getApplicationContext());
        localLoader.resume();
        fileCache = new ImageFileCache();


        hvpLIBMain = (HackyViewPager) findViewById(R.id.hvpLIBMain);

        btPhotoViewBack = new Button(this);
        btPhotoViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // May be null when the extra is absent, in which case getCount reports 0 pages.
        imageList = intent.getStringArrayListExtra(IMAGE_PATH);
        location = intent.getIntExtra(IMAGE_LOCATION, 0);
        isSingleBigPicture = intent.getBooleanExtra("singlepicture", false);



        // Dots are built only for two or more images, so llLIBTip stays null otherwise;
        // onPageSelected repeats the same size check before using it.
        if (imageList != null && imageList.size() > 1) {
            llLIBTip = (LinearLayout) findViewById(R.id.llLIBTip);
            for (int i = 0; i < imageList.size(); i++) {
                ImageView dot = new ImageView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 10, 0);
                dot.setLayoutParams(lp);
                dot.setImageResource(R.drawable.selector_iv_iamgebrowse_tips);
                llLIBTip.addView(dot);
            }
            // location must lie in 0..size-1 here; outside that range getChildAt returns null and
            // this line throws.
            llLIBTip.getChildAt(location).setSelected(true);
        }

        mSamplePagerAdapter = new SamplePagerAdapter();
        hvpLIBMain.setAdapter(mSamplePagerAdapter);
        // The initial page is set before the listener is attached, so opening at location does not
        // fire onPageSelected.
        hvpLIBMain.setCurrentItem(location);
        hvpLIBMain.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Joins the cache directory, a slash and the file name derived from url; for directory d it
     * gives "d/" followed by convertUrlToFileName(url), and a null directory becomes the text
     * "null" through String.valueOf.
     */
    private String getCachePath(String url) {
        StringBuilder path = new StringBuilder(String.valueOf(fileCache.getDirectory()));
        path.append("/");
        path.append(fileCache.convertUrlToFileName(url));
        return path.toString();
    }

    @Override
    protected void onDestroy() {
        if (hvpLIBMain != null) {
            hvpLIBMain.removeAllViews();
            hvpLIBMain.setAdapter(null);
            hvpLIBMain = null;
        }
        if (mSamplePagerAdapter != null) {
            mSamplePagerAdapter = null;
        }
        // Drops any pending delayed reset; otherwise dispatchMessage could run after
        // mSamplePagerAdapter is set to null above.
        delayRecoverHandler.removeCallbacksAndMessages(null);
        System.gc();
        super.onDestroy();
    }

    /**
     * One page per imageList entry; the page view itself is the key object, which is why
     * isViewFromObject compares by identity.
     */
    class SamplePagerAdapter extends PagerAdapter {
        private int mChildCount = 0;

        @Override
        public int getCount() {
            return imageList == null ? 0 : imageList.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Records how many upcoming getItemPosition calls answer POSITION_NONE; with 5 images,
            // the next 5 calls return POSITION_NONE and later ones fall back to the default
            // POSITION_UNCHANGED, so live pages are destroyed and re-created.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            photoView = new PhotoView(container.getContext(), btPhotoViewBack);
            photoView.setImageResource(R.drawable.found_action_list_default_img);// 设置默认图片

            String imageCachePath;

            // Entries that begin with "http" are looked up as cached files; all other entries are
            // read directly as file paths.
            if (imageList.get(position).startsWith("http")) {
                imageCachePath = getCachePath(imageList.get(position).toString());
            } else {
                imageCachePath = imageList.get(position).toString();
            }

            // Decodes on the calling UI thread; if any exception is thrown, the page falls back to
            // no_pic_small_state.
            if (isSingleBigPicture) {
                try {
                    photoView.setImageBitmap(ImageHelper
                            .getBitmapFromPath(imageCachePath));
                } catch (Exception e) {
                    e.printStackTrace();
                    photoView.setImageResource(R.drawable.no_pic_small_state);// 设置默认图片
                }
            } else {
                photoView.setImageResource(R.drawable.no_pic_small_state);// 设置默认图片
                // The page shows no_pic_small_state until the loader fills this PhotoView.
                localLoader.addTask(imageCachePath, photoView);
            }


            // The page is both added to the container and returned, because destroyItem and
            // isViewFromObject receive this same object back.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((PhotoView) object).setImageBitmap(null);
            // object is the PhotoView returned by instantiateItem; its bitmap is cleared before
            // the view is detached.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }


    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int location) {
            // The parameter shadows the static location field, which is left unchanged; the size
            // check mirrors onCreate, so llLIBTip is non-null here.
            if (imageList != null && imageList.size() > 1) {
                setImageBackground(location); // 移动指示点
            }

            // 延时执行重置大小避免Adapter刷新时加载不出图片
            delayRecoverHandler.sendEmptyMessageDelayed(0, 300);
        }
    }

    /**
     * 设置选中的tip背景
     *
     * @param selectItems
     */
    private void setImageBackground(int selectItems) {
        // Selects only the dot at selectItems and clears all others; an index outside
        // 0..childCount-1 leaves every dot unselected.
        if (hvpLIBMain.getAdapter().getCount() > 0) {
            for (int i = 0; i < llLIBTip.getChildCount(); i++) {
                ImageView dot = (ImageView) llLIBTip.getChildAt(i);
                if (i == selectItems) {
                    dot.setSelected(true);
                } else {
                    dot.setSelected(false);
                }
            }
        }
    }

}
