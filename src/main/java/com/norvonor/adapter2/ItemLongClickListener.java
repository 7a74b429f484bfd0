/*
 * Long-press listener for adapter item views; it keeps its adapter, view holder and parent, but
 * onLongClick returns false, so the press is reported as not handled.
 */
package com.norvonor.adapter2;

import android.view.View;
import android.view.ViewGroup;

/**
 * Long-press is not used by any list, so it is left unhandled.
 */
class ItemLongClickListener implements View.OnLongClickListener {
    final CommonAdapter mAdapter;
    final ViewHolder viewHolder;
    final ViewGroup parent;

    ItemLongClickListener(CommonAdapter adapter, ViewHolder viewHolder, ViewGroup parent) {
        this.mAdapter = adapter;
        this.viewHolder = viewHolder;
        this.parent = parent;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
