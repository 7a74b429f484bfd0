/*
 * Lists comments through LoadMoreAdapter, each row showing an avatar, name, relative time, text
 * and a reply button. An empty list becomes one no-data placeholder row. Taps are posted to the
 * shared handler as Messages with the row position in arg1: what 0 from ReplyAvatarClickListener
 * for avatars, and what 1 from ReplyClickListener for the reply button. The reply button is hidden
 * on the current user's own comments.
 */
package com.norvonor.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormemex.caikuai.R;
import com.norvonor.model.CommentItem;
import com.norvonor.util.DateTimeUtils;
import com.norvonor.util.FontUtils;
import com.norvonor.util.ImageLoader;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.widget.CircleImageView;

import java.util.ArrayList;

public class ReplyAdapter extends LoadMoreAdapter{

	private Context context;
	private ArrayList<CommentItem> items;
	/**
	 * Package-visible for the two click listeners, which post to it directly, so it must be
	 * non-null whenever rows can be tapped.
	 */
	Handler handler;

	public ReplyAdapter(Context context, ArrayList<CommentItem> items, Handler handler, OnLoadMoreListener listener){
		super(context, listener);
		this.context = context;
		this.items = items;
		this.handler = handler;
	}

	class ReplyViewHolder{
		CircleImageView avatar;
		TextView name;
		TextView date;
		TextView content;
		TextView replyButton;
		View line;
	}

	@Override
	public int getDataCount() {
		// The placeholder counts as one row when the list is empty: 0 items give 1, and 4 give 4.
		return items.size() == 0 ? 1 : items.size();
	}

	@Override
	public View getDataView(int position, View convertView, ViewGroup parent) {
		// The placeholder has no holder tag, so the tag check below never reuses it as a reply row.
		if(items.size() == 0){
			convertView = View.inflate(context, R.layout.layout_no_data, null);
			TextView noDataTextView = (TextView)convertView.findViewById(R.id.tvNoData);
			FontUtils.setHiraginoFont(noDataTextView);
			return convertView;
		}
		ReplyViewHolder holder;
		// A missing or untagged convertView gets a new reply row, with its holder stored as the
		// tag for reuse.
		if(convertView == null || convertView.getTag() == null){
			holder = new ReplyViewHolder();
			convertView = View.inflate(context, R.layout.reply_list_item, null);
			holder.avatar = (CircleImageView)convertView.findViewById(R.id.civPic);
			holder.name = (TextView)convertView.findViewById(R.id.tvName);
			holder.date = (TextView)convertView.findViewById(R.id.tvDate);
			holder.content = (TextView)convertView.findViewById(R.id.tvMsgContent);
			holder.replyButton = (TextView)convertView.findViewById(R.id.tvReply);
			holder.line = convertView.findViewById(R.id.viewLine);

			FontUtils.setHiraginoFont(holder.name);
			FontUtils.setHiraginoFont(holder.date);
			FontUtils.setHiraginoFont(holder.content);
			FontUtils.setHiraginoFont(holder.replyButton);
			convertView.setTag(holder);
		}else{
			holder = (ReplyViewHolder)convertView.getTag();
		}
		// Visibility is set in both branches because a recycled row keeps the divider state from
		// its previous position.
		if(position == items.size() - 1){ // 最后一条不显示分隔线
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		CommentItem item = items.get(position);
		ImageLoader.displayWithDefault(holder.avatar, item.getUserPic());
		holder.name.setText(item.getUserName());
		holder.date.setText(DateTimeUtils.relativeTimeFromString(item.getDate()));
		if(TextUtils.isEmpty(item.getReplyToName())){ // 直接评论文章
			holder.content.setText(item.getContent());
		}else{ // 回复同学
			// Unlike MessageAdapter, no space follows the full-width colon here.
			holder.content.setText("回复 " + item.getReplyToName() + "：" + item.getContent());
		}
		// item.getUid() must be non-null, and PreferenceHelper.getUser() must return a user, for
		// this comparison to run.
		if(item.getUid().equals(PreferenceHelper.getUser().getUid())){ // 自己评论自己，不用回复
			holder.replyButton.setVisibility(View.INVISIBLE);
			// A recycled button keeps its earlier listener and tag, so it is made both invisible
			// and unclickable.
			holder.replyButton.setClickable(false);
		}else{
			holder.replyButton.setVisibility(View.VISIBLE);
			holder.replyButton.setClickable(true);
			holder.replyButton.setTag(position);
			// The tag and listener are refreshed on every bind so a tap reports this row's
			// position.
			holder.replyButton.setOnClickListener(new ReplyClickListener(this));
		}
		// Avatar taps are wired on every row, including the user's own comments.
		holder.avatar.setTag(position);
		holder.avatar.setOnClickListener(new ReplyAvatarClickListener(this));
		return convertView;
	}

}
