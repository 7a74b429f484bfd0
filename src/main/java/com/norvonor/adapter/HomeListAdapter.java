/*
 * Supplies plain content rows to LoadMoreAdapter through getDataCount and getDataView. Rows use
 * home_list_item_other, with a HomeItemHolder kept as the view's tag in the ListView convertView
 * pattern. Child lookups and font setup therefore happen once per inflated view, and each call
 * only rebinds the item's values.
 */
package com.norvonor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormemex.caikuai.R;
import com.norvonor.model.ContentItem;
import com.norvonor.util.FontUtils;
import com.norvonor.util.ImageLoader;
import com.norvonor.widget.CircleImageView;

import java.util.ArrayList;

public class HomeListAdapter extends LoadMoreAdapter {

    private Context context;

    private ArrayList<ContentItem> items;

    public HomeListAdapter(Context context, ArrayList<ContentItem> items, OnLoadMoreListener loadMoreListener) {
        super(context, loadMoreListener);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View getDataView(int position, View convertView, ViewGroup parent) {
        HomeItemHolder holder = null;
        // A recycled view without a tag is not reused; a new row is inflated instead. Any tagged
        // view is taken to carry a HomeItemHolder made by this method.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.home_list_item_other, null);
            holder = new HomeItemHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.ivPic);
            holder.typeName = (TextView) convertView.findViewById(R.id.tvTypeName);
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.authorPic = (CircleImageView) convertView.findViewById(R.id.civAuthorPic);
            holder.author = (TextView) convertView.findViewById(R.id.tvAuthor);
            // Fonts are applied only when the row is created; reused views keep them.
            FontUtils.setHiraginoFont(holder.typeName);
            FontUtils.setHiraginoFont(holder.title);
            FontUtils.setHiraginoFont(holder.author);
            convertView.setTag(holder);
        } else {
            holder = (HomeItemHolder) convertView.getTag();
        }

        ContentItem item = items.get(position);
        ImageLoader.display(holder.thumb, item.getThumb());
        // Unlike the RecyclerView adapters, this shows the type name, wrapped in brackets.
        holder.typeName.setText("[" + item.getTypeName() + "]");
        holder.title.setText(item.getTitle());
        ImageLoader.display(holder.authorPic, item.getAuthorPic());
        holder.author.setText(item.getAuthor());

        return convertView;
    }

    class HomeItemHolder {

        ImageView thumb;

        TextView typeName;

        TextView title;

        CircleImageView authorPic;

        TextView author;
    }
}
