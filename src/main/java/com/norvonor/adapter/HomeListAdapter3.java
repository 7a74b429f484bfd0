/*
 * Supplies the data rows of a LoadMoreAdapter list through getDataCount and getDataView.
 * getItemViewType sorts each ContentItem into opus, subject or other rows. getDataView uses that
 * type both to inflate a fresh row, storing a holder of its child views as the view tag, and to
 * refill a recycled row from that tag. Image heights follow each item's thumbnail aspect ratio,
 * scaled to widths derived from the screen width read from preferences, with fixed dp heights when
 * a size is zero.
 */
package com.norvonor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormemex.caikuai.R;
import com.norvonor.model.ContentItem;
import com.norvonor.theme.AppVariant;
import com.norvonor.util.DensityUtils;
import com.norvonor.util.FontUtils;
import com.norvonor.util.ImageLoader;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.widget.CircleImageView;

import java.util.ArrayList;

/**
 * 首页列表适配器
 */
public class HomeListAdapter3 extends LoadMoreAdapter {

    private Context context;
    private ArrayList<ContentItem> items;
    /**
     * Read when the field is initialized, before the constructor body uses it to derive itemWidth.
     */
    private int screenWidth = PreferenceHelper.getInt("screen_width");
    // 内容布局的宽度
    private int itemWidth;

    public HomeListAdapter3(Context context, ArrayList<ContentItem> items, OnLoadMoreListener loadMoreListener) {
        super(context, loadMoreListener);
        // Content width is the screen width minus 12dp on each side; e.g. if 12dp converts to
        // 36px, a 1080px screen gives 1080 - 72 = 1008px.
        itemWidth = screenWidth - DensityUtils.dpToPx(context, 12) * 2;
        this.context = context;
        this.items = items;
    }

    /**
     * Returns 1 for 作品 items or items with an empty classify, 2 for 专题, and 3 for anything else.
     * The 作品-or-empty test runs first, so a 专题 item without a classify becomes type 1. Type 0 is
     * left only when the element is not a ContentItem, such as a null entry.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // The position one past the data is the load-more footer, which is never recycled into a
        // data row.
        if (position == items.size()) { // 加载更多提示栏
            type = AdapterView.ITEM_VIEW_TYPE_IGNORE;
        } else {
            Object item = items.get(position);
            if (item instanceof ContentItem) {
                ContentItem contentItem = (ContentItem) item;
                String classify = contentItem.getClassify();
                String typeName = contentItem.getTypeName();
                if ("作品".equals(typeName) || TextUtils.isEmpty(classify)) {
                    type = 1;
                } else if ("专题".equals(typeName)) {
                    type = 2;
                } else {
                    type = 3;
                }
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Covers types 0 to 3 returned for data rows.
        return 4;
    }

    @Override
    public int getDataCount() {
        // A null list counts as zero data rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public View getDataView(int position, View convertView, ViewGroup parent) {
        // The type from getItemViewType decides which layout to inflate and which holder class the
        // stored tag is cast to.
        int type = getItemViewType(position);
        Object item = items.get(position);
        View view = convertView;
        // An untagged view is built from scratch; a tagged one is reused on the assumption that
        // its holder matches this position's type, which holds as long as the list recycles views
        // per view type.
        if (view == null || view.getTag() == null) {
            switch (type) {
                // 日期
                case 0:
                    DateHolder dateHolder = new DateHolder();
                    view = View.inflate(context, R.layout.home_list_item_date, null);
                    dateHolder.date = (TextView) view.findViewById(R.id.tvDate);
                    FontUtils.setSitkaFont(dateHolder.date);
                    // Date rows treat the element itself as a String and show it as - text -.
                    dateHolder.date.setText("- " + (String) item + " -");
                    view.setTag(dateHolder);
                    break;
                // 作品
                case 1:
                    OpusHolder opusholder = new OpusHolder();
                    view = View.inflate(context, R.layout.home_list_item_opus, null);
                    opusholder.thumb = (ImageView) view.findViewById(R.id.ivThumb);
                    opusholder.classify = (TextView) view.findViewById(R.id.tvClassify);
                    opusholder.typeName = (TextView) view.findViewById(R.id.tvTypeName);
                    opusholder.title = (TextView) view.findViewById(R.id.tvTitle);
                    opusholder.avatar = (CircleImageView) view.findViewById(R.id.civAuthorPic);
                    opusholder.author = (TextView) view.findViewById(R.id.tvAuthor);

                    FontUtils.setHiraginoFont(opusholder.typeName);
                    FontUtils.setHiraginoFont(opusholder.title);
                    FontUtils.setHiraginoFont(opusholder.author);
                    FontUtils.setHiraginoBoldFont(opusholder.classify);
                    ContentItem contentItem = (ContentItem) item;
                    ViewGroup.LayoutParams lp = opusholder.thumb.getLayoutParams();
                    // Both sizes must be non-zero: a zero width would divide by zero and a zero
                    // height would give an empty image, so either case falls back to 200dp.
                    if (contentItem.getThumbHeight() != 0 && contentItem.getThumbWidth() != 0) {
                        // Keeps the thumbnail's aspect ratio at itemWidth; e.g. 1008 for a 600x400
                        // image gives 1008 * 400 / 600 = 672px, multiplying first so integer
                        // division does not truncate the ratio.
                        lp.height = itemWidth * contentItem.getThumbHeight() / contentItem.getThumbWidth();
                    } else {
                        lp.height = DensityUtils.dpToPx(context, 200);
                    }
                    opusholder.thumb.setLayoutParams(lp);
                    ImageLoader.display(opusholder.thumb, contentItem.getThumb());

                    if (TextUtils.isEmpty(contentItem.getLabel())) {
                        // INVISIBLE keeps the label's space in the layout, unlike GONE, so the row
                        // layout stays the same with or without a label.
                        opusholder.classify.setVisibility(View.INVISIBLE);
                    } else {
                        opusholder.classify.setVisibility(View.VISIBLE);
                        opusholder.classify.setText(contentItem.getLabel());
                        opusholder.classify.setBackgroundColor(AppVariant.getThemeColor());
                    }

                    opusholder.title.setText(contentItem.getTitle());
                    ImageLoader.display(opusholder.avatar, contentItem.getAuthorPic());
                    opusholder.author.setText(contentItem.getAuthor());
                    view.setTag(opusholder);
                    break;
                // 专题
                case 2:
                    SubjectHolder subhHolder = new SubjectHolder();
                    view = View.inflate(context, R.layout.home_list_item_subject, null);
                    subhHolder.cover = (ImageView) view.findViewById(R.id.ivBg);
                    subhHolder.title = (TextView) view.findViewById(R.id.tvTitle);
                    subhHolder.desc = (TextView) view.findViewById(R.id.tvDesc);
                    FontUtils.setHiraginoFont(subhHolder.title);
                    FontUtils.setHiraginoFont(subhHolder.desc);
                    ContentItem subjectItem = (ContentItem) item;
                    ViewGroup.LayoutParams coverParams = subhHolder.cover.getLayoutParams();
                    if (subjectItem.getThumbHeight() != 0 && subjectItem.getThumbWidth() != 0) {
                        // Subject covers scale to the full screenWidth instead of itemWidth; e.g.
                        // 1080 with a 1000x500 cover gives 540px.
                        coverParams.height = screenWidth * subjectItem.getThumbHeight() / subjectItem.getThumbWidth();
                    } else {
                        coverParams.height = DensityUtils.dpToPx(context, 180);
                    }
                    subhHolder.cover.setLayoutParams(coverParams);
                    ImageLoader.display(subhHolder.cover, subjectItem.getThumb());
                    subhHolder.title.setText(subjectItem.getTitle());
                    subhHolder.desc.setText(subjectItem.getDesc());
                    view.setTag(subhHolder);
                    break;
                // 其他
                case 3:
                    OtherHolder otherHolder = new OtherHolder();
                    view = View.inflate(context, R.layout.home_list_item_other, null);
                    otherHolder.cover = (ImageView) view.findViewById(R.id.ivPic);
                    otherHolder.type = (TextView) view.findViewById(R.id.tvTypeName);
                    otherHolder.title = (TextView) view.findViewById(R.id.tvTitle);
                    otherHolder.avatar = (CircleImageView) view.findViewById(R.id.civAuthorPic);
                    otherHolder.author = (TextView) view.findViewById(R.id.tvAuthor);

                    FontUtils.setHiraginoFont(otherHolder.type);
                    FontUtils.setHiraginoFont(otherHolder.title);
                    FontUtils.setHiraginoFont(otherHolder.author);
                    ContentItem otherItem = (ContentItem) item;
                    ImageLoader.display(otherHolder.cover, otherItem.getThumb());
                    // The type name goes in brackets as it is, with no fallback text for an empty
                    // name.
                    otherHolder.type.setText("[" + otherItem.getTypeName() + "]");
                    otherHolder.title.setText(otherItem.getTitle());
                    ImageLoader.display(otherHolder.avatar, otherItem.getAuthorPic());
                    otherHolder.author.setText(otherItem.getAuthor());
                    view.setTag(otherHolder);
                    break;
            }

        } else {
            // Recycled rows skip view lookups and font setup, done once when the holder was
            // created, and only refill per-item content.
            switch (type) {
                case 0:
                    DateHolder dateHolder = (DateHolder) view.getTag();
                    dateHolder.date.setText("- " + (String) item + " -");
                    break;
                case 1:
                    OpusHolder opusholder = (OpusHolder) view.getTag();
                    ContentItem contentItem = (ContentItem) item;
                    // Height is recomputed on every reuse because the recycled image may still
                    // carry the previous item's height.
                    ViewGroup.LayoutParams lp = opusholder.thumb.getLayoutParams();
                    if (contentItem.getThumbHeight() != 0 && contentItem.getThumbWidth() != 0) {
                        lp.height = itemWidth * contentItem.getThumbHeight() / contentItem.getThumbWidth();
                    } else {
                        lp.height = DensityUtils.dpToPx(context, 200);
                    }
                    opusholder.thumb.setLayoutParams(lp);
                    ImageLoader.display(opusholder.thumb, contentItem.getThumb());

                    if (TextUtils.isEmpty(contentItem.getLabel())) {
                        // Visibility is reset in both branches, or a recycled row would keep the
                        // label state of the item it last showed.
                        opusholder.classify.setVisibility(View.INVISIBLE);
                    } else {
                        opusholder.classify.setVisibility(View.VISIBLE);
                        opusholder.classify.setText(contentItem.getLabel());
                        opusholder.classify.setBackgroundColor(AppVariant.getThemeColor());
                    }

                    opusholder.title.setText(contentItem.getTitle());
                    ImageLoader.display(opusholder.avatar, contentItem.getAuthorPic());
                    opusholder.author.setText(contentItem.getAuthor());
                    break;
                case 2:
                    SubjectHolder subhHolder = (SubjectHolder) view.getTag();
                    ContentItem subjectItem = (ContentItem) item;
                    ViewGroup.LayoutParams coverParams = subhHolder.cover.getLayoutParams();
                    if (subjectItem.getThumbHeight() != 0 && subjectItem.getThumbWidth() != 0) {
                        // Same ratio rule as a fresh subject row, reapplied so the cover does not
                        // keep a previous item's height.
                        coverParams.height = screenWidth * subjectItem.getThumbHeight() / subjectItem.getThumbWidth();
                    } else {
                        coverParams.height = DensityUtils.dpToPx(context, 180);
                    }
                    subhHolder.cover.setLayoutParams(coverParams);
                    ImageLoader.display(subhHolder.cover, subjectItem.getThumb());
                    subhHolder.title.setText(subjectItem.getTitle());
                    subhHolder.desc.setText(subjectItem.getDesc());
                    break;
                case 3:
                    // Other rows keep their layout's image size, so only images and text are
                    // refilled.
                    OtherHolder otherHolder = (OtherHolder) view.getTag();
                    ContentItem otherItem = (ContentItem) item;
                    ImageLoader.display(otherHolder.cover, otherItem.getThumb());
                    otherHolder.type.setText("[" + otherItem.getTypeName() + "]");
                    otherHolder.title.setText(otherItem.getTitle());
                    ImageLoader.display(otherHolder.avatar, otherItem.getAuthorPic());
                    otherHolder.author.setText(otherItem.getAuthor());
                    break;
            }
        }
        return view;
    }

    /**
     * Child views of a 作品 row, kept as the row's tag; typeName only receives a font here and is
     * never given text.
     */
    class OpusHolder {
        ImageView thumb;
        TextView classify;
        TextView typeName;
        TextView title;
        CircleImageView avatar;
        TextView author;
    }

    /**
     * Child views of a 专题 row: a cover sized per item plus title and description.
     */
    class SubjectHolder {
        ImageView cover;
        TextView title;
        TextView desc;
    }

    /**
     * Child views of an other row, filled with a bracketed type name, title and author.
     */
    class OtherHolder {
        ImageView cover;
        TextView type;
        TextView title;
        CircleImageView avatar;
        TextView author;
    }

    /**
     * Holds the single label of a date row.
     */
    class DateHolder {
        TextView date;
    }
}
