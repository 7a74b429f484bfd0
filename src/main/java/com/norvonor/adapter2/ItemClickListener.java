/*
 * Forwards a click on an item view to the adapter's listener, looking up the position and the item
 * only when the click happens.
 */
package com.norvonor.adapter2;

import android.view.View;
import android.view.ViewGroup;

class ItemClickListener implements View.OnClickListener {
    final CommonAdapter mAdapter;
    final ViewHolder viewHolder;
    final ViewGroup parent;

    ItemClickListener(CommonAdapter adapter, ViewHolder viewHolder, ViewGroup parent) {
        this.mAdapter = adapter;
        this.viewHolder = viewHolder;
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        if (mAdapter.itemClickListener != null) {
            int position = mAdapter.getPosition(viewHolder);
            // A position of -1 (NO_POSITION) or one past the end of the list is dropped.
            if (position >= 0 && position < mAdapter.data.size())
                mAdapter.itemClickListener.onItemClick(parent, v, mAdapter.data.get(position), position);
        }
    }
}
