/*
 * Callback for item taps that passes the parent, the tapped view, the bound item and its position.
 */
package com.norvonor.adapter2;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener {
    void onItemClick(ViewGroup parent, View view, Object item, int position);
}
