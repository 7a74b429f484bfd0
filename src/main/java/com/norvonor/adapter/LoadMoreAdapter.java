/*
 * Base ListView adapter that appends one footer row while more data may exist, and asks its
 * listener for the next page when that footer is drawn. Subclasses supply the data row count and
 * the data views. getCount stores the total in count, and getView compares positions against it to
 * spot the footer, so getCount must run before getView for the current data.
 */
package com.norvonor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormemex.caikuai.R;
import com.norvonor.util.FontUtils;

public abstract class LoadMoreAdapter extends BaseAdapter{
	
	private int count = 0;
	private View footerView;
	private boolean hasMore = true;
	
	/**
	 * The row count changes by one footer, so the list is refreshed right away.
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		notifyDataSetChanged();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
	
	private OnLoadMoreListener listener;
	
	public LoadMoreAdapter(Context context, OnLoadMoreListener listener){
		this.footerView = View.inflate(context, R.layout.layout_load_more, null);
		TextView tv = (TextView)footerView.findViewById(R.id.tv);
		FontUtils.setHiraginoFont(tv);
		this.listener = listener;
	}
	
	public abstract int getDataCount();
	
	public abstract View getDataView(int position, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		if(hasMore){
			// With more pending, the footer adds one row unless there is no data at all; for
			// example, 5 data rows give 6 and 0 give 0.
			count = getDataCount() == 0 ? 0 : getDataCount() + 1;
		}else{
			count = getDataCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// With count 6, position 5 is the footer: each time it is drawn it calls onLoadMore again
		// and returns the single footer view inflated in the constructor.
		if(hasMore && count == position + 1){
			if(listener != null){
				listener.onLoadMore();
			}
			return footerView;
		}
		return getDataView(position, convertView, parent);
	}

	
}
