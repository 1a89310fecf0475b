package com.mellalix.didi.client.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的适配器接口。
 */
public interface WheelViewAdapter {

    /**
     *  返回项目的数量
     * @return 元素的数量
     */
    int getItemsCount();

    /**
     * 项获取方法
     * 
     * @param index
     *            项目的索引
     * @param convertView
     *            重用视图对象，或空如果不有
     * @param parent
     *            返回视图时，视图，将附加的接点
     * @return 滚轮代表给定项目的视图，现在点或NULL，如果项目没有
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 空项目获取方法，
     * 
     * @param convertView
     *            重用视图对象，或空如果不有
     * @param parent
     *            返回视图时，视图，将附加的接点
     * @return 滚动表示空位点或空，缺省实现是无
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册观察者
     * 
     * @param observer
     *            订阅改变数据适配器的被通知的观察员
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销观察员
     * 
     * @param observer
     *            这是观察方法被调用
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
