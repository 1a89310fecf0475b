/*
 * Builds a GridView adapter from parallel icon and label arrays. getArrayList turns the arrays
 * into one map per cell, keyed "ItemImage" and "ItemText". initGridView then binds those keys to
 * view ids inside the given cell layout through a SimpleAdapter.
 */
package com.mellalix.didi.client.util;

import android.content.Context;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class GrideViewUtil {
	/**
	 * Shared by all callers and replaced with a new list on every getArrayList call.
	 */
	private static ArrayList<HashMap<String, Object>> list;
	
	public static ArrayList<HashMap<String, Object>> getArrayList(int[] img,String[] text){
		list = new ArrayList<HashMap<String, Object>>();
		
		if(img != null && text != null){
			// The loop runs over img.length, so text must be at least that long or text[i] throws.
			// Any extra labels are dropped.
			for(int i=0; i<img.length; i++) {
			     HashMap<String, Object> item=new HashMap<String, Object>();
			     item.put("ItemImage",img[i]);
			     item.put("ItemText", text[i]);
			     list.add(item);
			}
			return list;
		}else if(img != null && text == null){
			for(int i=0; i<img.length; i++) {
				HashMap<String, Object> item=new HashMap<String, Object>();
				item.put("ItemImage",img[i]);
				list.add(item);
			}
			return list;
		}else if(img == null && text != null){
			for(int i=0; i<text.length; i++){
				HashMap<String, Object> item=new HashMap<String, Object>();
				item.put("ItemText", text[i]);
			    list.add(item);
			}
			return list;
		}
		
		// Both arrays null gives null.
		return null;
	}
	
	/**
	 * 创建一个简单的九宫格
	 * @param context
	 * @param gridView
	 * @param img
	 * @param text
	 * @param idImage
	 * @param idText
	 * @param layout
	 */
	public static void initGridView(Context context, GridView gridView, int[] img, String[] text, int idImage, int idText, int layout) {
		// This local list shadows the static field of the same name, which getArrayList has just
		// refilled.
		ArrayList<HashMap<String, Object>> list = getArrayList(img, text);
		SimpleAdapter simpleAdapter = null;
		// With a non-null list, exactly one of the three branches below creates the adapter,
		// matching which arrays were supplied.
		if(list != null){
			if(img != null && text != null){
				simpleAdapter = new SimpleAdapter(context, list, layout, 
						new String[] { "ItemImage", "ItemText" }, 
						new int[] { idImage, idText });
				gridView.setAdapter(simpleAdapter);
			}else if(img != null && text == null){
				simpleAdapter = new SimpleAdapter(context, list, layout,new String[] { "ItemImage" },new int[] { idImage });
				gridView.setAdapter(simpleAdapter);
			}else if(img == null && text != null){
				simpleAdapter = new SimpleAdapter(context, list, layout,new String[] { "ItemText" },new int[] { idText });
				gridView.setAdapter(simpleAdapter);
			}
			gridView.setAdapter(simpleAdapter);
		}
	}
	
}
