/*
 * Shows WorkItem values in a RecyclerView in one of two modes fixed at construction. With isOpus
 * set, rows come from opus_list_item, which holds both a flow panel and a waterfall panel, and
 * layoutType picks the one that is shown and sized. Without it, rows use home_list_item_other.
 * createItemHolder and the holder's constructor take the same isOpus value, so the holder looks up
 * only the views that bindItem will touch. Every bound panel gets an OpusClickListener holding the
 * item itself, so clicks need no position tag.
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
import com.norvavel.tormemex.ClassifyActivity;

import java.util.ArrayList;

public class ClassifyAdapter extends RecyclerView.Adapter {

    Context context;

    private ArrayList<WorkItem> items;

    /**
     * Fixed for the adapter's life. createItemHolder, the holder and bindItem all read it, and
     * each mode leaves the other mode's holder fields null.
     */
    private boolean isOpus;

    private ClassifyActivity.LayoutType layoutType;

    /**
     * Thumbnail widths in pixels. fullWidth spans the screen less 12 dp on each side; halfWidth is
     * one of two columns with three 12 dp gaps.
     */
    private int fullWidth;

    private int halfWidth;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ClassifyViewHolder) viewHolder, i);
    }

    public ClassifyAdapter(Context context, ArrayList<WorkItem> items, boolean isOpus, ClassifyActivity.LayoutType layoutType) {
        this.context = context;
        this.items = items;
        this.isOpus = isOpus;
        this.layoutType = layoutType;

        // The width is read once here, so rows keep these sizes for this adapter's life.
        int screenWidth = PreferenceHelper.getInt("screen_width");
        fullWidth = screenWidth - DensityUtils.dpToPx(context, 12) * 2;
        // Example: a stored width of 1080 px with 12 dp = 36 px gives fullWidth 1080 - 72 = 1008
        // and halfWidth (1080 - 108) / 2 = 486.
        halfWidth = (screenWidth - DensityUtils.dpToPx(context, 12) * 3) / 2;
    }

    public ClassifyViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        if (isOpus) {
            view = View.inflate(context, R.layout.opus_list_item, null);
        } else {
            view = View.inflate(context, R.layout.home_list_item_other, null);
        }
        // isOpus goes to the holder so it looks up the views of the layout just inflated.
        return new ClassifyViewHolder(view, isOpus);
    }

    public void bindItem(ClassifyViewHolder holder, int position) {
        WorkItem item = items.get(position);
        if (isOpus) {
            // Both panels live in each opus row, so the one not in use is hidden here.
            if (layoutType == ClassifyActivity.LayoutType.FLOW) {
                holder.flowLayout.setVisibility(View.VISIBLE);
                holder.waterfallLayout.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = holder.flowThumb.getLayoutParams();
                // A zero in either dimension means the size is unknown and would divide by zero
                // below, so a fixed 200 dp is used instead.
                if (item.getThumbHeight() == 0 || item.getThumbWidth() == 0) {
                    params.height = DensityUtils.dpToPx(context, 200);
                } else {
                    // Multiplying before dividing keeps integer precision. An 800 x 600 thumb at
                    // fullWidth 1008 gives 1008 * 600 / 800 = 756 px.
                    params.height = fullWidth * item.getThumbHeight() / item.getThumbWidth();
                }
                holder.flowThumb.setLayoutParams(params);
                ImageLoader.display(holder.flowThumb, item.getThumb());
                holder.flowTitle.setText(item.getTitle());
                FontUtils.setHiraginoFont(holder.flowTitle);
                ImageLoader.display(holder.flowAuthorPic, item.getAuthorPic());
                holder.flowAuthor.setText(item.getAuthorName());
                FontUtils.setHiraginoFont(holder.flowAuthor);
                holder.flowLayout.setOnClickListener(new OpusClickListener(this,item));
            }
            if (layoutType == ClassifyActivity.LayoutType.WATERFALL) {
                holder.flowLayout.setVisibility(View.GONE);
                holder.waterfallLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = holder.waterfallThumb.getLayoutParams();
                // The width is set in both branches so each column cell is exactly halfWidth. The
                // random height is drawn again on every bind.
                if (item.getThumbHeight() == 0 || item.getThumbWidth() == 0) {
                    params.width = halfWidth;
                    // unknown image size: pick a random height between 60 and 120 dp
                    params.height = DensityUtils.dpToPx(context, 60.0F + (float) (Math.random() * 60.0));
                } else {
                    params.width = halfWidth;
                    // Same ratio rule at column width: 486 * 600 / 800 = 364 px for an 800 x 600
                    // thumb.
                    params.height = halfWidth * item.getThumbHeight() / item.getThumbWidth();
                }
                holder.waterfallThumb.setLayoutParams(params);
                ImageLoader.display(holder.waterfallThumb, item.getThumb());
                holder.waterfallTitle.setText(item.getTitle());
                FontUtils.setHiraginoFont(holder.waterfallTitle);
                // The waterfall panel binds only its thumb and title.
                holder.waterfallLayout.setOnClickListener(new OpusClickListener(this,item));
            }
        } else {
            // Non-opus rows are bound like ArticleAdapter rows, but a click opens the captured
            // item with type 1001.
            ImageLoader.display(holder.thumb, item.getThumb());
            holder.title.setText(item.getTitle());
            ImageLoader.display(holder.authorPic, item.getAuthorPic());
            holder.author.setText(item.getAuthorName());
            FontUtils.setHiraginoFont(holder.typeName);
            FontUtils.setHiraginoFont(holder.title);
            FontUtils.setHiraginoFont(holder.author);
            holder.typeName.setVisibility(View.INVISIBLE);
            holder.itemLayout.setOnClickListener(new OpusClickListener(this, item));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class ClassifyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout flowLayout;

        RelativeLayout waterfallLayout;

        ImageView flowThumb;

        TextView flowTitle;

        CircleImageView flowAuthorPic;

        TextView flowAuthor;

        ImageView waterfallThumb;

        TextView waterfallTitle;

        ImageView thumb;

        TextView typeName;

        TextView title;

        CircleImageView authorPic;

        TextView author;

        View itemLayout;

        /**
         * Only the views of the chosen mode are looked up; the other fields stay null.
         */
        public ClassifyViewHolder(View itemView, boolean isOpus) {
            super(itemView);
            if (isOpus) {
                flowLayout = (RelativeLayout) itemView.findViewById(R.id.rlayoutFlow);
                flowThumb = (ImageView) itemView.findViewById(R.id.ivThumb);
                flowTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                flowAuthorPic = (CircleImageView) itemView.findViewById(R.id.civAuthorPic);
                flowAuthor = (TextView) itemView.findViewById(R.id.tvAuthor);

                waterfallLayout = (RelativeLayout) itemView.findViewById(R.id.rlayoutWaterFall);
                waterfallThumb = (ImageView) itemView.findViewById(R.id.ivThumbWf);
                waterfallTitle = (TextView) itemView.findViewById(R.id.tvTitleWf);
            } else {
                thumb = (ImageView) itemView.findViewById(R.id.ivPic);
                typeName = (TextView) itemView.findViewById(R.id.tvTypeName);
                title = (TextView) itemView.findViewById(R.id.tvTitle);
                authorPic = (CircleImageView) itemView.findViewById(R.id.civAuthorPic);
                author = (TextView) itemView.findViewById(R.id.tvAuthor);
                itemLayout = itemView.findViewById(R.id.layout);
            }
        }
    }
}
