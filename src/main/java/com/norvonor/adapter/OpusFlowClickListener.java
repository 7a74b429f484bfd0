/*
 * Opens the article screen for a FLOW card in OpusAdapter, passing the id of the item at the
 * position captured at bind time, with type 1001. It reads the adapter's context and items fields
 * directly, so the list must still contain that position when the card is tapped.
 */
package com.norvonor.adapter;

import android.content.Intent;
import android.view.View;

import com.norvavel.tormemex.ArticleContentActivity;

class OpusFlowClickListener implements View.OnClickListener {

	final OpusAdapter adapter;
	final int position;

	OpusFlowClickListener(OpusAdapter adapter, int position){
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
