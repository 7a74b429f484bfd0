/*
 * Shows the user agreement page from the app's server in a WebView, under a title bar in the theme
 * colour. The close icon finishes the activity, and onDestroy releases the WebView.
 */
package com.norvavel.tormemex;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvonor.theme.AppVariant;
import com.norvonor.util.FontUtils;
import com.norvonor.util.PathConstants;
import com.norvonor.widget.swipeback.SwipeBackActivity;

/**
 * 用户协议Activity
 */
public class UserAgreementActivity extends SwipeBackActivity implements OnClickListener {

	private WebView mWebView;
	/**
	 * Built from the app directory base path plus the agreement page query.
	 */
	private static final String URL = PathConstants.AppDirectory.appDir+"mobile.php?m=Index&a=agreement";

	@Override
	protected boolean letSystemBarTranslucent() {
		return true;
	}
	
	
	@Override
	protected String setYouMengPageName() {

		return "用户协议";
	}

	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		
		findViewById(R.id.layout).setBackgroundColor(AppVariant.getThemeColor());
		
		findViewById(R.id.ivClose).setOnClickListener(this);
		FontUtils.setHiraginoBoldFont((TextView)findViewById(R.id.tvTitle));
		
		mWebView = (WebView) findViewById(R.id.webView);
		// The agreement page is loaded with JavaScript, DOM storage, file access and the default
		// cache mode turned on.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.loadUrl(URL);
	}

	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy(). mWebView is set in onCreate, so this assumes onCreate
		// reached the findViewById call.
		mWebView.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			finish();
			break;

		}
		
	}
	
}
