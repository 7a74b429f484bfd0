/*
 * Feeds a RecyclerView with subject rows: createHolder inflates the subject layout and caches its
 * child views, and bindItem fills them from one SubjectItem. Each row shows an episode number
 * parsed from the item name alongside the cover, title and name. Each bind stores the position on
 * the row's layout view and attaches a SubjectClickListener built with this adapter.
 */
package com.norvonor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormemex.caikuai.R;
import com.norvonor.model.SubjectItem;
import com.norvonor.format.EpisodeParser;
import com.norvonor.theme.AppVariant;
import com.norvonor.util.FontUtils;
import com.norvonor.util.ImageLoader;

import java.util.ArrayList;

/**
 * 专题列表适配器
 */
public class SubjectListAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<SubjectItem> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        bindItem((SubjectListHolder) holder, position);
    }

    public SubjectListAdapter(Context context, ArrayList<SubjectItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void bindItem(SubjectListHolder holder, int position) {
        SubjectItem item = items.get(position);
        // The number comes from EpisodeParser applied to the name, and the same name is shown
        // again in the description line.
        holder.num.setText("- No." + EpisodeParser.parseEpisodeNumber(item.getName()) + " -");
        ImageLoader.display(holder.background, item.getCover());
        holder.title.setText(item.getTitle());
        holder.desc.setText(item.getName());
        FontUtils.setSitkaFont(holder.num);
        FontUtils.setHiraginoFont(holder.title);
        FontUtils.setHiraginoFont(holder.desc);
        // The bar color is read from AppVariant on each bind rather than cached in the holder.
        holder.bar.setBackgroundColor(AppVariant.getThemeColor());
        // Position tag for SubjectClickListener to find the tapped item.
        holder.layout.setTag(position);
        holder.layout.setOnClickListener(new SubjectClickListener(this));

    }

    public SubjectListHolder createHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so no parent layout params apply at inflate time.
        View convertView = View.inflate(context, R.layout.subject_list_item, null);
        return new SubjectListHolder(convertView);

    }

    class SubjectListHolder extends RecyclerView.ViewHolder {
        TextView num;
        ImageView background;
        TextView title;
        TextView desc;
        View bar;
        View layout;

        public SubjectListHolder(View convertView) {
            super(convertView);
            num = (TextView) convertView.findViewById(R.id.tvNum);
            background = (ImageView) convertView.findViewById(R.id.ivBg);
            title = (TextView) convertView.findViewById(R.id.tvTitle);
            desc = (TextView) convertView.findViewById(R.id.tvDesc);
            bar = convertView.findViewById(R.id.vBar);
            layout = convertView.findViewById(R.id.layout);
        }
    }
}
