/*
 * Opens the article screen for a tapped home-list row: the row index comes from the view tag that
 * HomeListAdapter2 sets on bind, and the item's id is sent with type 1002.
 */
package com.norvonor.adapter;

import android.content.Intent;
import android.view.View;

import com.norvavel.tormemex.ArticleContentActivity;

class HomeItemClickListener implements View.OnClickListener {

	final HomeListAdapter2 adapter;

	HomeItemClickListener(HomeListAdapter2 adapter){
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		Intent intent = new Intent(adapter.context, ArticleContentActivity.class);
		intent.putExtra("id", adapter.items.get(position).getId());
		intent.putExtra("type", 1002);
		adapter.context.startActivity(intent);
	}
}
