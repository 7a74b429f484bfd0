/*
 * Maps each feed entry to a view type code, and each code to a row layout, for HomeAdapter, whose
 * getItemViewType must keep the same rules.
 */
package com.norvonor.adapter;

import com.tormemex.caikuai.R;
import com.norvonor.adapter2.MultiItemTypeSupport;
import com.norvonor.model.ContentItem;

import java.util.ArrayList;

class HomeItemTypeProvider implements MultiItemTypeSupport<Object> {
    final ArrayList categoryNames;
    HomeItemTypeProvider(ArrayList categoryNames) {
        this.categoryNames = categoryNames;
    }

    @Override
    public int getLayoutId(int type) {
        // Code 3, and any other code not listed below, falls through to the plain layout.
        int layoutId = R.layout.home_list_item_other;
        switch (type) {
            case 0:
                layoutId = R.layout.home_list_item_date;
                break;
            case 1:
                layoutId = R.layout.home_list_item_opus;
                break;
            case 2:
                layoutId = R.layout.home_list_item_subject;
                break;
        }
        return layoutId;

    }

    @Override
    public int getItemViewType(int position, Object o) {
        int type = 3;
        if (o instanceof ContentItem) {
            String categoryName = ((ContentItem) o).getTypeName();
            // Opus membership is checked before the literal name, so a name in both places gives
            // 1. A null type name matches neither test unless the list holds null.
            if (categoryNames.contains(categoryName)) {
                type = 1;
            } else if ("专题".equals(categoryName)) {
                type = 2;
            }
        } else {
            type = 0;
        }
        return type;
    }
}
