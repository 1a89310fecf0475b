package com.mellalix.didi.client.wheel;

/**
 * Wheel scrolling listener
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时调用滚轮
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动结束时调用滚轮
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
