package com.mellalix.didi.client.wheel;

/**
 * Interface tracking wheel item on click event
 */
public interface OnWheelClickedListener {
    /**
     * Call when item clicked
     * @param wheel the wheel view
     * @param itemIndex the item index
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
