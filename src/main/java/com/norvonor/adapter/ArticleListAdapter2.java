/*
 * Feeds a RecyclerView with article rows, each inflated from the shared other-item layout and
 * filled from one ArticleItem. onCreateViewHolder hands off to createHolder, which looks up the
 * row's child views once, and onBindViewHolder hands off to bindItem, which writes text, images
 * and fonts. bindItem also stores the position on the row's layout view, so ArticleClickListener2
 * can find the tapped item.
 */
package com.norvonor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormemex.caikuai.R;
import com.norvonor.model.ArticleItem;
import com.norvonor.util.FontUtils;
import com.norvonor.util.ImageLoader;
import com.norvonor.widget.CircleImageView;

import java.util.ArrayList;

/**
 * 文章(作品)列表适配器
 */
public class ArticleListAdapter2 extends RecyclerView.Adapter {

    /**
     * Used both for inflating rows and by ArticleClickListener2 to start the content activity.
     */
    Context context;
    /**
     * Null makes getItemCount report zero, so no row is bound.
     */
    ArrayList<ArticleItem> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        bindItem((ArticleHolder) holder, position);
    }

    public ArticleListAdapter2(Context context, ArrayList<ArticleItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void bindItem(ArticleHolder holder, int position) {
        ArticleItem item = items.get(position);
        // An empty or null type name is shown as [未知]; a type name of 作品 shows as [作品].
        holder.typeName.setText("[" + (TextUtils.isEmpty(item.getTypeName()) ? "未知" : item.getTypeName()) + "]");
        ImageLoader.display(holder.thumb, item.getThumb());
        holder.title.setText(item.getTitle());
        ImageLoader.display(holder.avatar, item.getAuthorPic());
        holder.author.setText(item.getAuthor());

        FontUtils.setHiraginoFont(holder.typeName);
        FontUtils.setHiraginoFont(holder.title);
        FontUtils.setHiraginoFont(holder.author);

        // The tag records the position from this bind; ArticleClickListener2 casts it back to
        // Integer to fetch the item.
        holder.layout.setTag(position);
        holder.layout.setOnClickListener(new ArticleClickListener2(this));

    }

    public ArticleHolder createHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the row root's layout_ attributes get no parent params at
        // inflate time.
        View convertView = View.inflate(context, R.layout.home_list_item_other, null);
        return new ArticleHolder(convertView);
    }

    class ArticleHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView typeName;
        TextView title;
        CircleImageView avatar;
        TextView author;
        View layout;

        public ArticleHolder(View convertView) {
            super(convertView);
            thumb = (ImageView) convertView.findViewById(R.id.ivPic);
            typeName = (TextView) convertView.findViewById(R.id.tvTypeName);
            title = (TextView) convertView.findViewById(R.id.tvTitle);
            avatar = (CircleImageView) convertView.findViewById(R.id.civAuthorPic);
            author = (TextView) convertView.findViewById(R.id.tvAuthor);
            layout = convertView.findViewById(R.id.layout);
        }
    }

}
