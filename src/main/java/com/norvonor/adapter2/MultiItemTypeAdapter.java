/*
 * Adapter variant that picks a layout per item. getItemViewType asks the type support for a type
 * from each position and item, and createItemViewHolder maps that type to a layout id before it
 * inflates the holder and attaches the click listeners. Binding is inherited, so the subclass's
 * convert receives holders of every type.
 */
package com.norvonor.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class MultiItemTypeAdapter<T> extends CommonAdapter {
    protected MultiItemTypeSupport<T> typeSupport;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public MultiItemTypeAdapter(Context context, List<T> data, MultiItemTypeSupport<T> typeSupport) {
        // The shared layout of -1 is never inflated here, because each holder's layout comes from
        // the type support.
        super(context, -1, data);
        this.typeSupport = typeSupport;

        if (typeSupport == null) {
            throw new IllegalArgumentException("the mMultiItemTypeSupport can not be null.");
        }
    }

    @Override
    public int getItemViewType(int position) {
        return typeSupport != null ? typeSupport.getItemViewType(position, (T) data.get(position)) : super.getItemViewType(position);
    }

    @Override
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        if (typeSupport == null) {
            holder = super.createItemViewHolder(parent, viewType);
        } else {
            int layoutRes = typeSupport.getLayoutId(viewType);
            holder = ViewHolder.get(this.context, null, parent, layoutRes, RecyclerView.NO_POSITION);
            bindClickListeners(parent, holder, viewType);
        }
        return holder;
    }
}
