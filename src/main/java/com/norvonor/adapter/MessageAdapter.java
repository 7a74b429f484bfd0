/*
 * Lists comment messages through LoadMoreAdapter, each row showing the commenter's avatar, name,
 * relative time, text and source article title. An empty list still yields one row, a no-data
 * placeholder. Avatar taps are forwarded as the row position to handler via
 * MessageAvatarClickListener.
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
import com.norvonor.widget.CircleImageView;

import java.util.ArrayList;

public class MessageAdapter extends LoadMoreAdapter{

	private Context context;
	private ArrayList<CommentItem> items;
	/**
	 * Package-visible so MessageAvatarClickListener can post to it; it may be null, which that
	 * listener checks.
	 */
	Handler handler;
	
	public MessageAdapter(Context context, ArrayList<CommentItem> items, Handler handler, OnLoadMoreListener listener){
		super(context, listener);
		this.context = context;
		this.items = items;
		this.handler = handler;
	}
	
	class MessageViewHolder{
		CircleImageView avatar;
		TextView name;
		TextView date;
		TextView content;
		TextView from;
		View line;
	}
	
	@Override
	public int getDataCount() {
		// The placeholder counts as a row, so 0 items give 1 and 3 items give 3; with more
		// pending, LoadMoreAdapter then adds the footer, giving 2 and 4.
		return items.size() == 0 ? 1 : items.size();
	}

	@Override
	public View getDataView(int position, View convertView, ViewGroup parent) {
		// A fresh placeholder is inflated on every call and gets no holder tag.
		if(items.size() == 0){
			convertView = View.inflate(context, R.layout.layout_no_data, null);
			TextView noDataTextView = (TextView)convertView.findViewById(R.id.tvNoData);
			FontUtils.setHiraginoFont(noDataTextView);
			return convertView;
		}
		MessageViewHolder holder;
		// Views without a tag, such as the placeholder, get a new message row with its holder
		// stored as the tag; tagged views are reused through that holder.
		if(convertView == null || convertView.getTag() == null){
			holder = new MessageViewHolder();
			convertView = View.inflate(context, R.layout.msg_list_item, null);
			holder.avatar = (CircleImageView)convertView.findViewById(R.id.civPic);
			holder.name = (TextView)convertView.findViewById(R.id.tvName);
			holder.date = (TextView)convertView.findViewById(R.id.tvDate);
			holder.content = (TextView)convertView.findViewById(R.id.tvMsgContent);
			holder.from = (TextView)convertView.findViewById(R.id.tvFrom);
			holder.line = convertView.findViewById(R.id.viewLine);
			FontUtils.setHiraginoFont(holder.name);
			FontUtils.setHiraginoFont(holder.date);
			FontUtils.setHiraginoFont(holder.content);
			FontUtils.setHiraginoFont(holder.from);
			convertView.setTag(holder);
		}else{
			holder = (MessageViewHolder)convertView.getTag();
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
			// A reply prefixes the target's name; for example, replyToName "X" and content "ok"
			// give 回复 X： ok.
			holder.content.setText("回复 " + item.getReplyToName() + "： " + item.getContent());
		}
		holder.from.setText("来自文章： " + item.getArticleTitle());
		// A new listener is attached on every bind, and the tag carries this row's position, which
		// the listener sends as the message's what value.
		holder.avatar.setTag(position);
		holder.avatar.setOnClickListener(new MessageAvatarClickListener(this));
		return convertView;
	}

}
