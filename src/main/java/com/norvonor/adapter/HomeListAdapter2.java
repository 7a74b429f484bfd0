/*
 * Binds HomeArticle objects into RecyclerView rows showing a picture, title, author avatar and
 * author name, all in the same font. Each bind stores the row position as the clickable layout's
 * tag and attaches a HomeItemClickListener. That listener reads the tag along with this adapter's
 * package-visible context and items fields to launch the article screen.
 */
package com.norvonor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormemex.caikuai.R;
import com.norvonor.model.HomeArticle;
import com.norvonor.util.FontUtils;
import com.norvonor.util.ImageLoader;
import com.norvonor.widget.CircleImageView;

import java.util.ArrayList;

public class HomeListAdapter2 extends RecyclerView.Adapter<HomeListAdapter2.HomeViewHolder> {

	Context context;

	ArrayList<HomeArticle> items;

	public HomeListAdapter2(Context context, ArrayList<HomeArticle> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemCount() {
		// A null list reports zero rows; onBindViewHolder still calls items.get, so the list must
		// be non-null whenever the count is above zero.
		return items == null ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(HomeViewHolder holder, int position) {
		HomeArticle article = items.get(position);
		ImageLoader.display(holder.pic, article.getPic());
		holder.title.setText(article.getTitle());
		ImageLoader.display(holder.authorAvatar, article.getAuthorPic());
		holder.authorName.setText(article.getAuthor());

		FontUtils.setHiraginoFont(holder.typeName);
		FontUtils.setHiraginoFont(holder.title);
		FontUtils.setHiraginoFont((holder.authorName));

		// INVISIBLE keeps the label's space in the row layout, whereas GONE would let the other
		// views shift.
		holder.typeName.setVisibility(View.INVISIBLE); // 隐藏类型标签

		// The tag holds the position at bind time, and the listener reads it on click, so the list
		// must not be reordered without a rebind.
		holder.layout.setTag(position);
		holder.layout.setOnClickListener(new HomeItemClickListener(this));
	}

	@Override
	public HomeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Inflating with a null parent means the RecyclerView does not supply layout params for
		// the item root.
		View view = View.inflate(context, R.layout.home_list_item_other, null);
		return new HomeViewHolder(view);
	}

	class HomeViewHolder extends RecyclerView.ViewHolder {
		ImageView pic;
		TextView typeName;
		TextView title;
		CircleImageView authorAvatar;
		TextView authorName;
		View layout;

		public HomeViewHolder(View convertView) {
			super(convertView);
			pic = (ImageView) convertView.findViewById(R.id.ivPic);
			typeName = (TextView) convertView.findViewById(R.id.tvTypeName);
			title = (TextView) convertView.findViewById(R.id.tvTitle);
			authorAvatar = (CircleImageView) convertView.findViewById(R.id.civAuthorPic);
			authorName = (TextView) convertView.findViewById(R.id.tvAuthor);
			layout = convertView.findViewById(R.id.layout);
		}
	}

}
