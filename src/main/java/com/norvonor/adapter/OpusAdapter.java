/*
 * Binds WorkItem thumbnails into RecyclerView rows in one of two modes fixed at construction:
 * FLOW, a full-width card with author details, or WATERFALL, a half-width column tile. Each item
 * view holds both layouts, and binding shows the one for the mode and hides the other. Thumbnail
 * heights are scaled from each item's stored dimensions to the precomputed fullWidth or
 * columnWidth. Tapping a card launches the article screen through OpusFlowClickListener or
 * OpusWaterfallClickListener, using the bound position.
 */
package com.norvonor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormemex.caikuai.R;
import com.norvonor.model.WorkItem;
import com.norvonor.util.DensityUtils;
import com.norvonor.util.FontUtils;
import com.norvonor.util.ImageLoader;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.widget.CircleImageView;
import com.norvavel.tormemex.OpusActivity;

import java.util.ArrayList;

public class OpusAdapter extends RecyclerView.Adapter<OpusAdapter.OpusViewHolder> {

	Context context;

	ArrayList<WorkItem> items;

	/**
	 * Set only in the constructor with no setter, so switching modes needs a new adapter.
	 */
	private OpusActivity.LayoutType layoutType;
	
	private int fullWidth;
	private int columnWidth;
	
	public OpusAdapter(Context context, ArrayList<WorkItem> items, OpusActivity.LayoutType layoutType) {
		super();
		this.context = context;
		this.items = items;
		this.layoutType = layoutType;
		
		// The screen width in pixels must already be stored under screen_width before this adapter
		// is built.
		int screentWidth = PreferenceHelper.getInt("screen_width");
		// For example, a 1080 px screen where 12 dp is 36 px gives 1080 - 72 = 1008.
		fullWidth = screentWidth - DensityUtils.dpToPx(context, 12) * 2; // 减去左右margin
		// Two columns share the width left after three 12 dp gaps; the same example gives (1080 -
		// 108) / 2 = 486, with integer division dropping any odd pixel.
		columnWidth = (screentWidth - DensityUtils.dpToPx(context, 12) * 3) / 2; // 减去横向间隔
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(OpusViewHolder holder, int position) {
		WorkItem item = items.get(position);
		if(layoutType == OpusActivity.LayoutType.FLOW){
			holder.flowLayout.setVisibility(View.VISIBLE);
			holder.waterfallLayout.setVisibility(View.GONE);
			ViewGroup.LayoutParams layoutParams = holder.flowThumb.getLayoutParams();
			// Missing dimensions fall back to a fixed 200 dp height, which also keeps a zero width
			// out of the division below.
			if(item.getThumbHeight() == 0 || item.getThumbWidth() == 0){
				layoutParams.height = DensityUtils.dpToPx(context, 200);
			}else{
				// Keeps the aspect ratio at full width: an 800x600 thumb with fullWidth 1008 gives
				// 1008 * 600 / 800 = 756; multiplying first preserves precision in integer math.
				layoutParams.height =  fullWidth * item.getThumbHeight() / item.getThumbWidth();
			}
			holder.flowThumb.setLayoutParams(layoutParams);
			ImageLoader.display(holder.flowThumb, item.getThumb());
			holder.flowTitle.setText(item.getTitle());
			FontUtils.setHiraginoFont(holder.flowTitle);
			ImageLoader.display(holder.authorAvatar, item.getAuthorPic());
			holder.authorName.setText(item.getAuthorName());
			FontUtils.setHiraginoFont(holder.authorName);
			
			// The position is captured when the card is bound rather than stored in a tag, and
			// each rebind replaces the listener.
			holder.flowLayout.setOnClickListener(new OpusFlowClickListener(this, position));
		}
		if(layoutType == OpusActivity.LayoutType.WATERFALL){
			holder.flowLayout.setVisibility(View.GONE);
			holder.waterfallLayout.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams layoutParams = holder.waterfallThumb.getLayoutParams();
			if(item.getThumbHeight() == 0 || item.getThumbWidth() == 0){ // 没有尺寸时随机生成高度
				layoutParams.width = columnWidth;
				// The random height, from 60 up to but not including 120 dp, is drawn again on
				// every bind, so a tile without dimensions changes height each time it is rebound.
				layoutParams.height =  DensityUtils.dpToPx(context, 60 + (float) (Math.random() * 60));
			}else{
				layoutParams.width = columnWidth;
				// Same ratio rule at column width: 800x600 with columnWidth 486 gives 486 * 600 /
				// 800 = 364 after truncation.
				layoutParams.height =  columnWidth * item.getThumbHeight() / item.getThumbWidth();
			}
			holder.waterfallThumb.setLayoutParams(layoutParams);
			ImageLoader.display(holder.waterfallThumb, item.getThumb());
			holder.waterfallTitle.setText(item.getTitle());
			FontUtils.setHiraginoFont(holder.waterfallTitle);
			
			holder.waterfallLayout.setOnClickListener(new OpusWaterfallClickListener(this, position));
		}
	}

	@Override
	public OpusViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = View.inflate(context, R.layout.opus_list_item, null);
		return new OpusViewHolder(view);
	}

	/**
	 * Holds the views for both modes from the one opus_list_item layout; the author avatar and
	 * name are used only in FLOW mode.
	 */
	class OpusViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout flowLayout;
		ImageView flowThumb;
		TextView flowTitle;
		CircleImageView authorAvatar;
		TextView authorName;
		
		RelativeLayout waterfallLayout;
		ImageView waterfallThumb;
		TextView waterfallTitle;
		public OpusViewHolder(View convertView) {
			super(convertView);
			flowLayout = (RelativeLayout)convertView.findViewById(R.id.rlayoutFlow);
			flowThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
			flowTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			authorAvatar = (CircleImageView) convertView.findViewById(R.id.civAuthorPic);
			authorName = (TextView) convertView.findViewById(R.id.tvAuthor);
			
			waterfallLayout = (RelativeLayout)convertView.findViewById(R.id.rlayoutWaterFall);
			waterfallThumb = (ImageView) convertView.findViewById(R.id.ivThumbWf);
			waterfallTitle = (TextView) convertView.findViewById(R.id.tvTitleWf);
		}
	}
}
