/*
 * Adapts a list of merchant comments to a list view, one row per comment. Each row is inflated
 * from a layout once, its child views are cached in a holder stored as the view's tag, and a
 * reused row gets that holder back. Each row shows the commenter's avatar, loaded through a shared
 * image loader or replaced by a default drawable. It also shows the comment text, a display name,
 * the service name looked up from the comment's sid, and a friendly creation time.
 */
package com.mellalix.didi.client.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.didi.DidiRule;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.util.TimeHelper;

import java.util.List;

public class PersonalMerchantDetailCommentsAdapter extends BaseAdapter {

	private Context mContext;
	private List<MerchantDetailBean.MerchantDetailCommentBean> CommentsList;
	private AsyncImageLoader loader;

	public PersonalMerchantDetailCommentsAdapter(Context context, List<MerchantDetailBean.MerchantDetailCommentBean> list) {
		mContext = context;
		CommentsList = list;
		loader = AsyncImageLoader.getInstance(mContext);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return CommentsList != null ? CommentsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return CommentsList != null ? CommentsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class CommentsHolder {
		public ImageView ivCommentAvatar;
		public TextView tvCommentName;
		public TextView tvCommentTime;
		public TextView tvCommentServiceFirst;
		public TextView tvCommentServiceSecond;
		public TextView tvCommentContent;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommentsHolder holder;
		if (convertView == null) {
			holder = new CommentsHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_merchants_detail_comments_lv_item, null);
			holder.ivCommentAvatar = (ImageView) convertView.findViewById(R.id.ivCommentAvatar);
			holder.tvCommentContent = (TextView) convertView.findViewById(R.id.tvCommentContent);
			holder.tvCommentName = (TextView) convertView.findViewById(R.id.tvCommentName);
			holder.tvCommentServiceFirst = (TextView) convertView.findViewById(R.id.tvCommentServiceFirst);
			holder.tvCommentServiceSecond = (TextView) convertView.findViewById(R.id.tvCommentServiceSecond);
			holder.tvCommentTime = (TextView) convertView.findViewById(R.id.tvCommentTime);
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (CommentsHolder) convertView.getTag();
		}
		MerchantDetailBean.MerchantDetailCommentBean comment = CommentsList.get(position);
		// Both branches set the image, so a recycled row never keeps the previous comment's avatar
		// when this comment has no photo. An empty string or the literal text "null" counts as no
		// photo.
		if (comment.getPhoto() == null || comment.getPhoto().equals("") || comment.getPhoto().equals("null")) {
			holder.ivCommentAvatar.setImageResource(R.drawable.default_avator);
		} else {
			loader.addTask(comment.getPhoto(), holder.ivCommentAvatar);
		}
		holder.tvCommentContent.setText(comment.getContent());
		// A nickname stored as the text "null" falls back to the username.
		holder.tvCommentName.setText(comment.getNickname().equals("null") ? comment.getUsername() : comment.getNickname());
		holder.tvCommentServiceFirst.setText(DidiRule.getServiceNameFromSid(comment.getSid()));
		holder.tvCommentTime.setText(TimeHelper.friendly_time(comment.getCreatetime()));
		return convertView;
	}

}
