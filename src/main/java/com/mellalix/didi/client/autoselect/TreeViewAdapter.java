/*
 * Feeds an expandable list from a list of tree nodes, with one group per node's parent value and
 * one child per entry of its childs. Every row is a single TextView that is inflated once, sized
 * to ItemChildHeight and shifted right by paddingLeft, then reused with new text. Constructing an
 * adapter resets the static row height for all adapters from the screen density.
 */
package com.mellalix.didi.client.autoselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mellalix.didi.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 车系车型列表适配器
 * 
 * The models of one brand: each group is a model (TreeNode.parent), its children the model's
 * variants (TreeNode.childs). Rows are ItemChildHeight pixels high, which SuperTreeViewAdapter
 * uses to size the nested list; paddingLeft indents the text.
 */
public class TreeViewAdapter extends BaseExpandableListAdapter {
	/** The height in pixels of every group and child row. */
	public static int ItemChildHeight;

	private Context parentContext;
	private int paddingLeft;
	private List<TreeNode> treeNodes = new ArrayList<TreeNode>();

	public TreeViewAdapter(Context context, int paddingLeft) {
		parentContext = context;
		this.paddingLeft = paddingLeft;
		// 45 density-independent pixels: on a density 2.0 screen that is 90 pixels, cast down to
		// an int.
		ItemChildHeight = (int) (45 * context.getResources().getDisplayMetrics().density);
	}

	/** A model with its variants and their ids, in the same order. */
	public static class TreeNode extends com.mellalix.didi.client.autoselect.TreeNode {
	}

	public List<TreeNode> getTreeNode() {
		return treeNodes;
	}

	/**
	 * Keeps the caller's list itself, so later edits to that list and removeAll both act on the
	 * same list.
	 */
	public void updateTreeNode(List<TreeNode> nodes) {
		treeNodes = nodes;
	}

	public void removeAll() {
		treeNodes.clear();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	@Override
	public TreeNode getGroup(int groupPosition) {
		return treeNodes.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return treeNodes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(R.layout.auto_select_second_groupitem, convertView, getGroup(groupPosition).parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return row(R.layout.auto_select_second_childitem, convertView, getChild(groupPosition, childPosition));
	}

	private View row(int layout, View convertView, Object text) {
		// convertView is cast straight to TextView, so both row layouts must have a TextView as
		// their root.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(parentContext).inflate(layout, null);
			// Params and padding are set only on a new row; a reused row keeps them, so the indent
			// is not added twice.
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ItemChildHeight));
			row.setPadding(row.getPaddingLeft() + paddingLeft, 0, 0, 0);
		}
		// String.valueOf turns a null parent or child into the text "null".
		row.setText(String.valueOf(text));
		return row;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
