/*
 * Holds a node's parent object, its children, their childs_detailid entries and a modelid.
 */
package com.mellalix.didi.client.autoselect;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
	public List<Object> childs = new ArrayList<Object>();
	public List<Object> childs_detailid = new ArrayList<Object>();
	public Object parent;
	public String modelid;
}
