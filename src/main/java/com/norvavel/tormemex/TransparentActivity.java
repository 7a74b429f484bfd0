/*
 * A pass-through screen. For type 1 it forwards the article id to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and the OPEN extra set, then finishes itself.
 */
package com.norvavel.tormemex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvonor.util.LogUtils;

/**
 * 用于跳转的透明Activity
 */
public class TransparentActivity extends Activity {

	public static final String TAG = "TransparentActivity";
	public static final int TYPE_ARTICE_CONTENT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transparent);
		LogUtils.logInfo(TAG, "-->onCreate");
		
		Intent intentOuter = getIntent();
		// A missing or unknown type matches no case, so nothing is forwarded and the activity
		// stays open.
		int type = intentOuter.getIntExtra("type", 0);
		switch (type) {
		case TYPE_ARTICE_CONTENT: {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 保证只有一个MainActivity
			intent.putExtra(TransparentActivity.OPEN, TYPE_ARTICE_CONTENT);
			intent.putExtra("id", intentOuter.getStringExtra("id"));
			startActivity(intent);
			finish();
			break;
		}

		}

	}

	public static final String OPEN = "need_to_open";

}
