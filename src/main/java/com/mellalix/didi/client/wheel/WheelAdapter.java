/*
 * Deprecated string-based wheel item source: items, count, maximum length.
 */
package com.mellalix.didi.client.wheel;

@Deprecated
public interface WheelAdapter {

    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
