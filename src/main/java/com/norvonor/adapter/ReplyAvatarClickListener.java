/*
 * Posts an avatar tap from ReplyAdapter to its handler as a new Message with what 0 and arg1 set
 * to the row position read from the view tag.
 */
package com.norvonor.adapter;

import android.os.Message;
import android.view.View;

class ReplyAvatarClickListener implements View.OnClickListener {

	final ReplyAdapter adapter;

	ReplyAvatarClickListener(ReplyAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		Message message = new Message();
		message.what = 0;
		message.arg1 = position;
		adapter.handler.sendMessage(message);
	}
}
