/*
 * Holds one group: its parent object plus the child tree nodes listed under it.
 */
package com.mellalix.didi.client.autoselect;

import java.util.ArrayList;
import java.util.List;

public class SuperTreeNode {
	public List<TreeViewAdapter.TreeNode> childs = new ArrayList<TreeViewAdapter.TreeNode>();
	public Object parent;
}
