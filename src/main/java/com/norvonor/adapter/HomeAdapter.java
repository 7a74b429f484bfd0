/*
 * Binds a mixed home feed of String date headers and ContentItem entries on top of
 * MultiItemTypeAdapter. HomeItemTypeProvider, built on the same categoryNames list, turns each
 * entry into a type code and then into a layout id. convert branches on the holder's layout id to
 * fill a date, opus, subject or plain row. getItemViewType repeats the provider's rules and adds
 * -1 for the position one past the data. getSectionTitle and getContentId return a row's header
 * text or id by position.
 */
package com.norvonor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tormemex.caikuai.R;
import com.norvonor.adapter2.MultiItemTypeAdapter;
import com.norvonor.adapter2.ViewHolder;
import com.norvonor.model.ContentItem;
import com.norvonor.theme.AppVariant;
import com.norvonor.util.DensityUtils;
import com.norvonor.util.FontUtils;
import com.norvonor.util.ImageLoader;
import com.norvonor.util.PreferenceHelper;

import java.util.ArrayList;

public class HomeAdapter extends MultiItemTypeAdapter<Object> {

    private Context context;

    private ArrayList<Object> items;

    /**
     * Items whose type name is in this list get the opus layout. The provider holds the same list
     * object, so both see any change to it.
     */
    private ArrayList<String> categoryNames;

    /**
     * Field initialisers run after super(...) returns, so this value is set before the constructor
     * body computes contentWidth.
     */
    private int screenWidth = PreferenceHelper.getInt("screen_width");

    /**
     * Screen width less 12 dp on each side; the opus thumbnail is scaled to this width.
     */
    private int contentWidth;

    public HomeAdapter(Context context, ArrayList<Object> datas, ArrayList<String> categoryNames) {
        super(context, datas, new HomeItemTypeProvider(categoryNames));
        contentWidth = screenWidth - DensityUtils.dpToPx(context, 12) * 2;
        this.context = context;
        this.items = datas;
        this.categoryNames = categoryNames;
    }

    @Override
    public void convert(ViewHolder holder, Object o) {
        // The holder keeps the layout id from HomeItemTypeProvider, so there is one case per
        // layout.
        switch (holder.getLayoutId()) {
            case R.layout.home_list_item_date:
                // Header entries must be Strings, because every non-ContentItem entry gets type 0.
                // For example "X" shows as "- X -".
                holder.setText(R.id.tvDate, "- " + (String) o + " -");
                holder.setTypeface(FontUtils.getSitkaTypeface(), R.id.tvDate);
                break;
            case R.layout.home_list_item_opus:
                holder.setTypeface(FontUtils.getHiraginoTypeface(), R.id.tvTypeName);
                holder.setTypeface(FontUtils.getHiraginoBoldTypeface(), R.id.tvClassify);
                holder.setTypeface(FontUtils.getHiraginoTypeface(), R.id.tvTitle);
                holder.setTypeface(FontUtils.getHiraginoTypeface(), R.id.tvAuthor);
                ContentItem item = (ContentItem) o;
                View view = holder.getView(R.id.ivThumb);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // A zero dimension means the size is unknown and would divide by zero, so 200 dp
                // is used. Otherwise contentWidth 1008 and an 800 x 600 thumb give 756 px.
                if (item.getThumbHeight() == 0 || item.getThumbWidth() == 0) {
                    params.height = DensityUtils.dpToPx(context, 200);
                } else {
                    params.height = contentWidth * item.getThumbHeight() / item.getThumbWidth();
                }
                view.setLayoutParams(params);
                ImageLoader.display(view, item.getThumb());
                // An empty or null value hides the label. Visibility is set in both branches
                // because the holder may carry state from an earlier item.
                if (TextUtils.isEmpty(item.getClassify())) {
                    holder.setVisible(R.id.tvClassify, false);
                } else {
                    holder.setVisible(R.id.tvClassify,true);
                    holder.setText(R.id.tvClassify,item.getClassify());
                    holder.setBackgroundColor(R.id.tvClassify, AppVariant.getThemeColor());
                }
                holder.setText(R.id.tvTitle, item.getTitle());
                ImageLoader.display(holder.getView(R.id.civAuthorPic), item.getAuthorPic());
                holder.setText(R.id.tvAuthor, item.getAuthor());
                // The type name is wrapped in brackets, so "A" shows as "[A]".
                holder.setText(R.id.tvTypeName, "[" + item.getTypeName() + "]");
                break;
            case R.layout.home_list_item_other:
                holder.setTypeface(FontUtils.getHiraginoTypeface(), R.id.tvTypeName);
                holder.setTypeface(FontUtils.getHiraginoTypeface(), R.id.tvTitle);
                holder.setTypeface(FontUtils.getHiraginoTypeface(), R.id.tvAuthor);

                ContentItem otherItem = (ContentItem) o;
                // Plain rows keep the layout's own thumbnail size; only opus and subject rows
                // rescale their images.
                ImageLoader.display(holder.getView(R.id.ivPic), otherItem.getThumb());
                holder.setText(R.id.tvTypeName, "[" + otherItem.getTypeName() + "]");
                holder.setText(R.id.tvTitle, otherItem.getTitle());
                ImageLoader.display(holder.getView(R.id.civAuthorPic), otherItem.getAuthorPic());
                holder.setText(R.id.tvAuthor, otherItem.getAuthor());
                break;
            case R.layout.home_list_item_subject:
                holder.setTypeface(FontUtils.getHiraginoTypeface(), R.id.tvTitle);
                holder.setTypeface(FontUtils.getHiraginoTypeface(), R.id.tvDesc);

                ContentItem subjectItem = (ContentItem) o;
                holder.getView(R.id.vBar).setBackgroundColor(AppVariant.getThemeColor());
                View coverView = holder.getView(R.id.ivBg);
                RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
                // With an unknown size the layout's 180 dp is used, also on a reused row. Otherwise
                // the image fills the full screen width at its aspect ratio.
                if (subjectItem.getThumbHeight() == 0 || subjectItem.getThumbWidth() == 0){
                    coverParams.height = DensityUtils.dpToPx(context, 180);
                }else {
                    coverParams.height = screenWidth*subjectItem.getThumbHeight()/subjectItem.getThumbWidth();
                }
                coverView.setLayoutParams(coverParams);
                ImageLoader.display(coverView, subjectItem.getThumb());
                holder.setText(R.id.tvTitle, subjectItem.getTitle());
                holder.setText(R.id.tvDesc, subjectItem.getDesc());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // position just past the data has no item of its own
        if (position == items.size()) {
            // -1 lies outside the 0 to 3 codes that data entries get.
            return -1;
        }
        Object o = items.get(position);
        // These codes must match HomeItemTypeProvider.getItemViewType: 0 header, 1 opus, 2 subject, 3
        // other.
        int type = 3;
        // The opus test runs before the literal name test, so a name found in both gets 1. A
        // ContentItem matching neither stays 3.
        if (o instanceof ContentItem) {
            String categoryName = ((ContentItem) o).getTypeName();
            if (categoryNames.contains(categoryName)) {
                type = 1;
            } else if ("专题".equals(categoryName)) {
                type = 2;
            }
        } else {
            type = 0;
        }
        return type;
    }

    /**
     * A header returns its own text, a content item returns its getDate value, and any other entry
     * gives "". Unlike getItemViewType, position must be below items.size().
     */
    public String getSectionTitle(int position) {
        Object o = items.get(position);
        if (o instanceof String) {
            return (String) o;
        } else if (o instanceof ContentItem) {
            return ((ContentItem) o).getDate();
        }
        return "";
    }

    /**
     * Headers and any other non-ContentItem entry give an empty string.
     */
    public String getContentId(int position) {
        Object o = items.get(position);
        if (o instanceof ContentItem) {
            return ((ContentItem) o).getId();
        }
        return "";
    }
}
