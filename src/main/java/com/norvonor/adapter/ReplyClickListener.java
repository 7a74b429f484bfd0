/*
 * Posts a reply-button tap from ReplyAdapter to its handler as a new Message with what 1 and arg1
 * set to the row position stored in the button's tag.
 */
package com.norvonor.adapter;

import android.os.Message;
import android.view.View;

class ReplyClickListener implements View.OnClickListener {

	final ReplyAdapter adapter;

	ReplyClickListener(ReplyAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		Message message = new Message();
		message.what = 1;
		message.arg1 = position;
		adapter.handler.sendMessage(message);
	}
}
