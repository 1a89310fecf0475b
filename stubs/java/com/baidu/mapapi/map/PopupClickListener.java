/*
 * Stand-in for com.baidu.mapapi.map.PopupClickListener of the Baidu Map SDK v2, which no registry
 * serves: told which bitmap of a shown PopupOverlay was tapped.
 */
package com.baidu.mapapi.map;

public interface PopupClickListener {

	void onClickedPopup(int index);
}
