/*
 * Shows one album folder's pictures as a grid of thumbnails and lets the user tap to select up to
 * picNumber of them, marking each selected cell. The finish button's label shows how many are
 * selected out of the limit, and the button is enabled only when at least one is selected. On
 * finish, the selected paths are added to the shared Bimp.drr list, a copy of it goes back as
 * "pic_list" with RESULT_OK, and the activity closes. Back returns RESULT_CANCELED. The activity
 * owns a ThumbnailLoader and releases it in onDestroy.
 */
package com.mellalix.didi.client.imageBrowse.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.mellalix.didi.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册中一个文件夹的图片: tap pictures to choose up to pic_number of them; 完成 returns their paths
 * as "pic_list" (also left in Bimp.drr). Extras: imagelist (List of ImageItem), pic_number.
 */
public class ImageGridActivity extends Activity {
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	/** 缩略图边长 dip */
	private static final int THUMB_SIZE = 100;

	private List<ImageItem> dataList;
	private int picNumber;
	private GridView gridView;
	private Button btFinish;
	private ImageGridAdapter adapter;
	private ThumbnailLoader loader;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_grid);
		// A missing extra becomes an empty list, so the adapter and the selection counting never
		// see null.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		if (dataList == null) {
			dataList = new ArrayList<ImageItem>();
		}
		// With no pic_number extra, the shared default in Bimp is used.
		picNumber = getIntent().getIntExtra("pic_number", Bimp.pic_number);
		loader = new ThumbnailLoader((int) (THUMB_SIZE * getResources().getDisplayMetrics().density));

		findViewById(R.id.tvIGBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		btFinish = (Button) findViewById(R.id.btIGFinish);
		btFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bimp.drr is static, so paths it already holds from earlier picks stay in it. The
				// contains check stops a path from being added twice when the same picture is
				// chosen again.
				for (ImageItem item : dataList) {
					if (item.isSelected && !Bimp.drr.contains(item.imagePath)) {
						Bimp.drr.add(item.imagePath);
					}
				}
				Intent data = new Intent();
				// A copy is sent so that a later clear of Bimp.drr does not empty the returned
				// list.
				data.putStringArrayListExtra("pic_list", new ArrayList<String>(Bimp.drr));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// This needs btFinish, which is assigned just above, and sets the "0 / picNumber" label
		// and the disabled state before any tap.
		updateFinishButton();

		gridView = (GridView) findViewById(R.id.gvIGImages);
		adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				// The limit is checked only when selecting, so a selected picture can always be
				// deselected. With picNumber 3 and three selected, a fourth unselected tap only
				// shows the toast.
				if (!item.isSelected && getSelectedCount() >= picNumber) {
					Toast.makeText(ImageGridActivity.this, getString(R.string.album_max_pic, picNumber),
							Toast.LENGTH_SHORT).show();
					return;
				}
				item.isSelected = !item.isSelected;
				adapter.notifyDataSetChanged();
				updateFinishButton();
			}
		});
	}

	private int getSelectedCount() {
		int count = 0;
		for (ImageItem item : dataList) {
			if (item.isSelected) {
				count++;
			}
		}
		return count;
	}

	private void updateFinishButton() {
		int count = getSelectedCount();
		btFinish.setText(getString(R.string.album_finish, count, picNumber));
		// With no selection the button cannot be pressed, so a result always holds at least the
		// pictures just chosen.
		btFinish.setEnabled(count > 0);
	}

	@Override
	protected void onDestroy() {
		// Shuts down the loader's threads and frees its cached bitmaps when the activity goes
		// away.
		loader.release();
		super.onDestroy();
	}

	private class ImageGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells look up their child views again on every bind, because no holder is
			// kept.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			ImageView selected = (ImageView) convertView.findViewById(R.id.isselected);
			ImageItem item = dataList.get(position);
			loader.load(item.imagePath, image);
			selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Same fling rule as the folder list: loads pause during a fling, and the visible
			// cells are rebound when it ends.
			boolean fling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
			loader.setPaused(fling);
			if (!fling) {
				notifyDataSetChanged();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
}
