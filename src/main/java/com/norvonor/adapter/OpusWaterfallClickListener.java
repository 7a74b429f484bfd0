/*
 * Opens the article screen for a WATERFALL tile in OpusAdapter with the same extras as the FLOW
 * listener: the id of the item at the position fixed at bind time, and type 1001. The adapter's
 * items list must still contain that index when the tap arrives.
 */
package com.norvonor.adapter;

import android.content.Intent;
import android.view.View;

import com.norvavel.tormemex.ArticleContentActivity;

class OpusWaterfallClickListener implements View.OnClickListener {

	final OpusAdapter adapter;
	final int position;

	OpusWaterfallClickListener(OpusAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, ArticleContentActivity.class);
		intent.putExtra("id", adapter.items.get(position).getId());
		intent.putExtra("type", 1001);
		adapter.context.startActivity(intent);
	}
}
