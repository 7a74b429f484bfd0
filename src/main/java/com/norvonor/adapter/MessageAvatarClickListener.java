/*
 * Forwards an avatar tap in MessageAdapter to its handler as an empty message whose what is the
 * row position from the view tag; nothing is sent when the handler is null.
 */
package com.norvonor.adapter;

import android.view.View;

class MessageAvatarClickListener implements View.OnClickListener {

	final MessageAdapter adapter;

	MessageAvatarClickListener(MessageAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		if (adapter.handler != null) {
			adapter.handler.sendEmptyMessage(position);
		}
	}
}
