/*
 * Base RecyclerView adapter that binds a list of items into holders inflated from one layout
 * resource. RecyclerView calls onCreateViewHolder, which inflates a holder and, when
 * isItemClickEnabled allows, attaches click and long-click listeners. onBindViewHolder then stores
 * the position in the holder and hands the item at that position to the subclass's convert. The
 * list is kept by reference, so getItemCount and binding read its current contents on each call.
 */
package com.norvonor.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter {
    protected Context context;
    protected int layoutRes;
    protected List<T> data;
    protected LayoutInflater inflater;

    /**
     * Package-visible so the click listeners can read it at click time; while it is null, clicks
     * are ignored.
     */
    OnItemClickListener itemClickListener;

    public abstract void convert(ViewHolder viewHolder, T item);

    public void setOnItemClickListener (OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public CommonAdapter(Context context, int layoutRes, List<T> datas) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.data = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // A null convertView means a fresh view is inflated for every holder. The position stays
        // NO_POSITION until the first bind.
        ViewHolder holder = ViewHolder.get(this.context, null, parent, layoutRes, RecyclerView.NO_POSITION);
        bindClickListeners(parent, holder, viewType);
        return holder;
    }

    protected int getPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    /**
     * Hook per view type; returning false for a type attaches neither the click nor the long-click
     * listener to holders of that type.
     */
    protected boolean isItemClickEnabled(int viewType) {
        return true;
    }

    protected void bindClickListeners(ViewGroup parent, final ViewHolder holder, int viewType) {
        if (isItemClickEnabled(viewType)) {
            holder.getItemView().setOnClickListener(new ItemClickListener(this, holder, parent));
            holder.getItemView().setOnLongClickListener(new ItemLongClickListener(this, holder, parent));
        }
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        holder.setPosition(position);
        convert(holder, this.data.get(position));
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }
}
