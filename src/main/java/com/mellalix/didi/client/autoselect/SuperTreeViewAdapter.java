/*
 * Feeds a two-level expandable list used to pick car brands. Each group row shows a brand name, an
 * optional logo, and a letter header on the first group of each letter, using the caller's index
 * map. Each child is rendered as a whole nested ExpandableListView backed by a fresh
 * TreeViewAdapter holding exactly one TreeNode. The caller's click listeners are attached to every
 * nested list. The nested list resizes its own height as its groups expand or collapse.
 */
package com.mellalix.didi.client.autoselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellalix.didi.client.R;
import com.ixberia.core.utils.StringHelp;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuperTreeViewAdapter extends BaseExpandableListAdapter {
	private List<SuperTreeNode> superTreeNodes = new ArrayList<SuperTreeNode>();
	private Context parentContext;
	private ExpandableListView.OnChildClickListener stvClickEvent;
	private ExpandableListView.OnGroupClickListener stvGroupEvent;
	// 存放第一次出现的索引值
	private HashMap<String, Integer> mAlphaIndexMap = new HashMap<String, Integer>();
	AsyncImageLoader asyncImageLoader;
	LayoutInflater inflater;
	String temp = "-1";

	public void setHashMapIndexs(HashMap<String, Integer> AlphaIndexMap) {
		this.mAlphaIndexMap = AlphaIndexMap;
	}

	public List<SuperTreeNode> GetTreeNode() {
		return superTreeNodes;
	}

	/**
	 * Keeps the caller's list object itself, so later changes made through either reference are
	 * shared.
	 */
	public void UpdateTreeNode(List<SuperTreeNode> nodes) {
		this.superTreeNodes = nodes;
	}

	public void RemoveAll() {
		superTreeNodes.clear();
	}

	public SuperTreeViewAdapter(Context view, ExpandableListView.OnChildClickListener stvClickEvent,
			ExpandableListView.OnGroupClickListener stvGroupEvent) {
		super();
		parentContext = view;
		this.stvClickEvent = stvClickEvent;
		this.stvGroupEvent = stvGroupEvent;
		asyncImageLoader = AsyncImageLoader.getInstance(view);
		inflater = LayoutInflater.from(parentContext);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return superTreeNodes.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return superTreeNodes.get(groupPosition).childs.size();
	}

	@Override
	public HashMap<String, Object> getGroup(int groupPosition) {
		return superTreeNodes.get(groupPosition).parent;
	}

	@Override
	public int getGroupCount() {

		return superTreeNodes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	/**
	 * Builds a new full-width, content-height list with no group indicator or divider, on the
	 * R.color.carchoice_second_bg background.
	 */
	public ExpandableListView getExpandableListView() {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ExpandableListView superTreeView = new ExpandableListView(parentContext);
		superTreeView.setLayoutParams(lp);
		superTreeView.setGroupIndicator(null);
		superTreeView.setDivider(null);

		superTreeView.setBackgroundColor(parentContext.getResources().getColor(R.color.carchoice_second_bg));

		return superTreeView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is never reused here: every call builds a new nested list and adapter for
		// the single child at this position.
		final ExpandableListView treeView = getExpandableListView();
		final TreeViewAdapter treeViewAdapter = new TreeViewAdapter(
				parentContext, 0);
		final List<TreeViewAdapter.TreeNode> tmp = treeViewAdapter.getTreeNode();
		final TreeViewAdapter.TreeNode treeNode = (TreeViewAdapter.TreeNode) this.getChild(groupPosition,
				childPosition);
		tmp.add(treeNode);

		treeViewAdapter.updateTreeNode(tmp);
		treeView.setAdapter(treeViewAdapter);
		treeView.setOnChildClickListener(this.stvClickEvent);
		treeView.setOnGroupClickListener(this.stvGroupEvent);
		// 只保留当前展开的分组，并按子项数调整高度
		treeView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {

				// Collapses every other group so that at most one stays open.
				for (int i = 0, count = treeViewAdapter.getGroupCount(); i < count; i++) {
					if (groupPosition != i)
						treeView.collapseGroup(i);

				}

				// Height is (children + 1) × ItemChildHeight, one row for the group plus one per
				// child. For example, 3 children give 4 rows.
				android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						(treeNode.childs.size() + 1)
								* TreeViewAdapter.ItemChildHeight);
				treeView.setLayoutParams(lp);

			}
		});
		treeView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				// When collapsed, only the group row's height remains.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						TreeViewAdapter.ItemChildHeight);
				treeView.setLayoutParams(lp);

			}
		});
		return treeView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			// 加载图标文字的布局文件
			view = LayoutInflater.from(parentContext).inflate(
					R.layout.auto_select_first_groupitem,null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (isExpanded) {
			holder.getJiantou().setImageResource(R.drawable.jiantou_up);
		} else {
			holder.getJiantou().setImageResource(R.drawable.jiantou_down);
		}

		// Header letter: names starting with R.string.ouge go under "O", names starting with
		// R.string.changyong go under that string, and others take their uppercased first pinyin
		// letter. Any result that is not letters falls back to R.string.changyong.
		String item_temp = getGroup(groupPosition).get("brandname").toString();
		String alpha = "";
		if (item_temp.startsWith(parentContext.getString(R.string.ouge))) {
			alpha = "O";
		} else if (item_temp.startsWith(parentContext.getString(R.string.changyong))) {
			alpha = parentContext.getString(R.string.changyong);
		} else {
			String pinyinName = StringHelp.converterToPinYin(item_temp)
					.substring(0, 1).toUpperCase();
			alpha = pinyinName;
		}
		if (!isLetter(alpha)) {
			alpha = parentContext.getString(R.string.changyong);
		}
		if (mAlphaIndexMap.get(alpha) == groupPosition) {
			holder.getAlphaHeader().setText(alpha);
			holder.getAlphaHeader().setVisibility(View.VISIBLE);
		} else {
			holder.getAlphaHeader().setVisibility(View.GONE);
		}

		// 做拼接的文字处理

		if (item_temp.split("_").length > 1) {
			String showCarText = item_temp.split("_")[1];
			if (showCarText.split(",").length == 3) {
				showCarText = showCarText.split(",")[1]+" "+showCarText.split(",")[2];
			}else if (showCarText.split(",").length == 2) {
				showCarText = showCarText.split(",")[0]+" "+showCarText.split(",")[1];
			}else if (showCarText.split(",").length == 1) {
				showCarText = showCarText.split(",")[0];
			}
			holder.getBrandName().setText(showCarText);

		} else {

			holder.getBrandName().setText(item_temp);
		}

		// A non-empty logo is loaded asynchronously into the logo view. Otherwise the logo is
		// hidden and the arrow is replaced by a right arrow, overriding the up/down arrow set
		// above.
		if (!getGroup(groupPosition).get("logo").equals("")) {
			holder.getLogo().setVisibility(View.VISIBLE);
			asyncImageLoader.addTask(
					(String) getGroup(groupPosition).get("logo"),
					holder.getLogo());
		} else {
			holder.getJiantou().setImageResource(R.drawable.arrows_right);
			holder.getLogo().setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * 封装过的数据实体
	 */
	public static class SuperTreeNode {

		public HashMap<String, Object> parent = new HashMap<String, Object>();
		public List<TreeViewAdapter.TreeNode> childs = new ArrayList<TreeViewAdapter.TreeNode>();
	}

	/**
	 * Looks up each row view on first access and caches it for recycled rows.
	 */
	public class ViewHolder {
		private View baseView;
		private TextView alphaHeader;
		private TextView brandName;
		private ImageView jiantou;
		private ImageView logo;

		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}

		public ImageView getLogo() {
			if (logo == null) {
				logo = (ImageView) baseView.findViewById(R.id.car_select_img);
			}
			return logo;
		}

		public TextView getAlphaHeader() {
			if (alphaHeader == null) {
				alphaHeader = (TextView) baseView
						.findViewById(R.id.car_select_letter);
			}
			return alphaHeader;
		}

		public TextView getBrandName() {
			if (brandName == null) {
				brandName = (TextView) baseView
						.findViewById(R.id.car_select_name);
			}
			return brandName;
		}

		public ImageView getJiantou() {
			if (jiantou == null) {
				jiantou = (ImageView) baseView
						.findViewById(R.id.car_select_jiantou);
			}
			return jiantou;
		}

	}

	/**
	 * 判断是否是字母
	 */
	private boolean isLetter(String str) {
		// True only when the whole string is one or more ASCII letters; an empty string gives
		// false.
		String regex = "[a-zA-Z]+";
		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(str);
		return m.matches();
	}

}
