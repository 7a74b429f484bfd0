/*
 * Shows a list of ArticleItem2 values as RecyclerView rows, all built from the
 * home_list_item_other layout. onCreateViewHolder hands off to createItemHolder, which inflates a
 * row and lets the holder find its child views once. onBindViewHolder hands off to bindItem, which
 * fills those views. Each bound row carries its adapter position as a tag and an
 * ArticleClickListener, which reads that tag back and looks the item up through this adapter's
 * package-visible context and items fields.
 */
package com.norvonor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormemex.caikuai.R;
import com.norvonor.model.ArticleItem2;
import com.norvonor.util.FontUtils;
import com.norvonor.util.ImageLoader;
import com.norvonor.widget.CircleImageView;

import java.util.ArrayList;

public class ArticleAdapter extends RecyclerView.Adapter {

    Context context;

    /**
     * ArticleClickListener reads this directly on click; a null list is reported by getItemCount
     * as zero rows.
     */
    ArrayList<ArticleItem2> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createItemHolder is the only source of holders for this adapter.
        bindItem((ArticleViewHolder) viewHolder, i);
    }

    public ArticleAdapter(Context context, ArrayList<ArticleItem2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void bindItem(ArticleViewHolder holder, int position) {
        ArticleItem2 item = items.get(position);
        ImageLoader.display(holder.thumb, item.getThumb());
        holder.title.setText(item.getTitle());
        ImageLoader.display(holder.authorPic, item.getAuthorPic());
        holder.author.setText(item.getAuthorName());
        FontUtils.setHiraginoFont(holder.typeName);
        FontUtils.setHiraginoFont(holder.title);
        FontUtils.setHiraginoFont(holder.author);
        // INVISIBLE rather than GONE keeps the label's space in the row while nothing shows.
        holder.typeName.setVisibility(View.INVISIBLE);
        // This tag is the position the listener reads back, so it must be an Integer that indexes
        // items.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(new ArticleClickListener(this));
    }

    public ArticleViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        View view = View.inflate(context, R.layout.home_list_item_other, null);
        return new ArticleViewHolder(view);
    }

    class ArticleViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;

        TextView typeName;

        TextView title;

        CircleImageView authorPic;

        TextView author;

        View itemLayout;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.ivPic);
            typeName = (TextView) itemView.findViewById(R.id.tvTypeName);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            authorPic = (CircleImageView) itemView.findViewById(R.id.civAuthorPic);
            author = (TextView) itemView.findViewById(R.id.tvAuthor);
            itemLayout = itemView.findViewById(R.id.layout);
        }
    }
}
