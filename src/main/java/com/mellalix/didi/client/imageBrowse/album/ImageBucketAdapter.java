/*
 * Shows the album's folders as a list. Each cell shows the folder's name, its picture count and a
 * thumbnail of its first picture, loaded by a ThumbnailLoader this adapter owns. Because the
 * adapter is also the list's scroll listener, it can pause new thumbnail loads during a fling and
 * rebind the cells when the fling ends. The owner has to call release when done, which stops the
 * loader's threads and empties its cache.
 */
package com.mellalix.didi.client.imageBrowse.album;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellalix.didi.client.R;

import java.util.List;

/**
 * 相册文件夹列表: each cell shows a folder's first picture, name and picture count. Also the
 * grid's scroll listener: pictures wait while the grid flings.
 */
public class ImageBucketAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	/** 缩略图边长 dip */
	private static final int THUMB_SIZE = 120;

	private Activity act;
	private List<ImageBucket> dataList;
	private ThumbnailLoader loader;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		dataList = list;
		// Converts the dip size to pixels. For example, 120 dip at density 2.0 gives a 240 px
		// thumbnail edge.
		loader = new ThumbnailLoader((int) (THUMB_SIZE * act.getResources().getDisplayMetrics().density));
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of throwing.
		return dataList == null ? 0 : dataList.size();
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
		Holder holder;
		// Each view is inflated once and keeps its child views in a Holder tag, so a recycled row
		// skips the findViewById lookups.
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageBucket bucket = dataList.get(position);
		holder.name.setText(bucket.bucketName);
		holder.count.setText(String.valueOf(bucket.count));
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			// The first item is the folder's oldest picture, because AlbumHelper sorts by date
			// added, oldest first.
			loader.load(bucket.imageList.get(0).imagePath, holder.image);
		} else {
			// Passing null clears the picture and the view's tag, so a load still running for the
			// cell's earlier folder cannot land in it.
			loader.load(null, holder.image);
		}
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		boolean fling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
		loader.setPaused(fling);
		// Loads skipped during a fling are never queued. Rebinding the visible cells when the
		// state leaves fling starts them.
		if (!fling) {
			notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** Stops loading and frees the cached pictures. */
	public void release() {
		loader.release();
	}

	private static class Holder {
		ImageView image;
		TextView name;
		TextView count;
	}
}
