/*
 * Contract for lists with mixed rows: map each position and item to a view type, and each view
 * type to a layout.
 */
package com.norvonor.adapter2;

/**
 * Gives each item its view type, and each view type its layout.
 */
public interface MultiItemTypeSupport<T> {
    int getLayoutId(int itemType);

    int getItemViewType(int position, T item);
}
