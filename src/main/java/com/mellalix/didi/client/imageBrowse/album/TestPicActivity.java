/*
 * Lists album folders in a grid. initView starts a thread that fetches buckets from AlbumHelper,
 * reverses each bucket's images and decodes a placeholder into the static bimap. The thread then
 * posts back to the main thread to stop the loading animation and attach an ImageBucketAdapter.
 * Tapping a folder opens ImageGridActivity for a result, passing that folder's images and a
 * "pic_number" value forwarded from this activity's own Intent. On RESULT_OK the returned
 * "pic_list" becomes this activity's result and it finishes. The destroyed flag drops a late load
 * after onDestroy, which also clears the lists and releases the adapter.
 */
package com.mellalix.didi.client.imageBrowse.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 这个是进入相册显示所有图片的界面,点击返回的时候关闭了相册activity
 *
 */
public class TestPicActivity extends BaseActivity {
	/**
	 * Same key that onItemClick writes as a literal when it passes a folder's images.
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	/**
	 * Static, so it is shared across instances; run decodes it again on the loader thread each
	 * time the list loads.
	 */
	public static Bitmap bimap ;
	/**
	 * Request code for ImageGridActivity; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	public static final int CHOOSE_PIC =11;
	ImageBucketAdapter adapter;// 自定义的适配器
	AlbumHelper helper;
	GridView gridView;
	List<ImageBucket> dataList;
	private Thread thread;
	private LinearLayout loading_linear;
	private ImageView loadingImage;
	private Intent fromIntent;
	private Intent intent;
	/**
	 * Both onDestroy and the posted callback run on the main thread, so the callback either runs
	 * before destroy or sees true and returns.
	 */
	private boolean destroyed;

	
	Runnable run = new Runnable() {
		
		@Override
		public void run() {
			final List<ImageBucket> list = helper.getImagesBucketList(false);
			bimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
			// Reverses each list in place, so [a, b, c] from the helper is shown as [c, b, a].
			for (int i = 0; i < list.size(); i++) {
				//将图片倒序显示
				Collections.reverse(list.get(i).imageList);
			}
			// Views may be touched only on the main thread, so the result is handed over through a
			// Handler bound to the main looper.
			Handler handler = new Handler(getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (destroyed) {
						return;
					}
					dataList = list;
					loadingImage.clearAnimation();
					loading_linear.setVisibility(View.GONE);
					updateAdapter();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_image_bucket);
		// init is called before thread.start below, so the background run uses a helper that
		// already has this context.
		helper = AlbumHelper.getHelper();
		helper.init(this);
		gridView = (GridView) findViewById(R.id.gridview_client);
		loadingImage = (ImageView) findViewById(R.id.loadingImage);
		loading_linear = (LinearLayout) findViewById(R.id.loading_linear);
		thread = new Thread(run);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_loading_animation);
		loadingImage.startAnimation(animation);
		// The animation starts before loading begins, and the main-thread callback in run clears
		// it.
		thread.start();
		fromIntent = getIntent();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				int index = fromIntent.getIntExtra("pic_number", Bimp.pic_number);
					intent = new Intent(TestPicActivity.this, ImageGridActivity.class);
					/* 传递所有的图片信息 */
					intent.putExtra("imagelist", (Serializable)dataList.get(position).imageList);
					// Forwards the caller's pic_number, or Bimp.pic_number when that extra is
					// absent.
					intent.putExtra("pic_number", fromIntent.getIntExtra("pic_number", Bimp.pic_number));
					TestPicActivity.this.startActivityForResult(intent,CHOOSE_PIC);
			}
		});
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Result code 0 is the value of RESULT_CANCELED.
				TestPicActivity.this.setResult(0);
				TestPicActivity.this.finish();
			}
		}, "返回");
		TextView tv = new TextView(this);
		tv.setText("相册");
		tv.setTextSize(20);
		tv.setTextColor(Color.WHITE);
		CommonTitleBar.getTitleLayoutMid(this).addView(tv);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == CHOOSE_PIC && resultCode == RESULT_OK){
			 ArrayList<String> listNames = data. getStringArrayListExtra("pic_list");
			 // Reuses the Intent that launched ImageGridActivity, with pic_list added, as this
			 // activity's result data.
			 intent.putExtra("pic_list", listNames);
			 setResult(RESULT_OK,intent);
			 finish();
			 // finish only schedules teardown, so this clear still runs afterwards.
			 Bimp.drr.clear();
		}

	}

	@Override
	public void initEvent() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if(dataList != null){
			for (int i = 0; i < dataList.size(); i++) {
				// Empties each bucket's list in place before the outer list itself is cleared.
				dataList.get(i).imageList.clear();
			}
			dataList.clear();
		}
		if(adapter != null){
			adapter.release();
			adapter = null;
		}
		System.gc();
		
	}

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initData() {

	}

	/**
	 * 更新适配器中的图片显示
	 */
	private void updateAdapter() {
		// dataList可能为空
		if (dataList != null) {
			// A new adapter is created on each call and also serves as the grid's scroll listener.
			adapter = new ImageBucketAdapter(this,dataList);
			gridView.setAdapter(adapter);
			gridView.setOnScrollListener(adapter);
		}
	}
}
