/*
 * Shows an "about" page for the app and lets the user share its download link. onCreate themes the
 * header, wires the back and share rows to onClick, and loads the about page from the server into
 * a WebView. Tapping share opens the shared ShareDialog, whose ShareListener callbacks each pass a
 * local code to share(). share() shows the loading dialog, then either hands the title, slogan and
 * URL to a ShareUtils platform call or copies the URL to the clipboard. The platform result comes
 * back through mShareListener, which closes the loading dialog again.
 */
package com.norvavel.tormemex;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.norvonor.dialog.LoadingDialog;
import com.norvonor.dialog.ShareDialog;
import com.norvonor.theme.AppVariant;
import com.norvonor.theme.ConfigLoader;
import com.norvonor.util.FontUtils;
import com.norvonor.util.PathConstants;
import com.norvonor.util.ShareUtils;
import com.norvonor.util.StorageUtils;
import com.norvonor.util.ToastUtils;
import com.norvonor.widget.swipeback.SwipeBackActivity;

import java.util.HashMap;

public class AboutUsActivity extends SwipeBackActivity implements View.OnClickListener, ShareDialog.ShareListener {

    /**
     * Codes used only inside this class to route each dialog callback through the single switch in
     * share(); they only need to differ from one another.
     */
    private static final int SHARE_WECHAT = 1;
    private static final int SHARE_WECHAT_MOMENTS = 2;
    private static final int SHARE_WEIBO = 3;
    private static final int SHARE_QQ = 4;
    private static final int SHARE_QZONE = 5;
    private static final int SHARE_COPY_URL = 6;
    /**
     * Static finals are computed once when the class loads, so the title, slogan and link sent in
     * every share come from that moment.
     */
    private static final String SHARE_TEXT = AppVariant.getAppTitle();
    private static final String SHARE_DESC = AppVariant.getSlogan();
    /**
     * The shared link is the download page under the app directory, the same base that the about
     * page is loaded from.
     */
    private static final String SHARE_URL = PathConstants.AppDirectory.appDir + "mobile.php?m=Down&a=index";
    private ShareDialog mShareDialog = ShareDialog.getInstance();
    LoadingDialog mLoadDialog = LoadingDialog.getInstance();

    @Override
    protected boolean letSystemBarTranslucent() {
        return true;
    }

    @Override
    protected String setYouMengPageName() {
        return "关于我们";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        this.findViewById(R.id.layout).setBackgroundColor(AppVariant.getThemeColor());
        this.findViewById(R.id.ivBack).setOnClickListener(this);
        FontUtils.setHiraginoBoldFont((TextView) findViewById(R.id.tvTitle));
        TextView tvShare = (TextView) findViewById(R.id.tvShare);
        tvShare.setText("分享『" + ConfigLoader.getAppName() + "』");
        FontUtils.setHiraginoFont(tvShare);
        this.findViewById(R.id.rlayoutShare).setOnClickListener(this);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);//开启javascript功能
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存
        webView.getSettings().setAllowFileAccess(true);//设置可以访问文件
        webView.getSettings().setDomStorageEnabled(true);
        // The installed version name is appended as the v parameter of the about page request.
        webView.loadUrl(PathConstants.AppDirectory.appDir + "mobile.php?m=App&a=aboutApp&v=" + StorageUtils.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.rlayoutShare:
                // Choices made in the share dialog call back into this activity through the
                // ShareListener methods below. The dialog is one object for the whole app, so it
                // is pointed here each time it is shown.
                mShareDialog.setShareListener(this);
                mShareDialog.show(this);
                break;
        }
    }

    @Override
    public void shareWechat() {
        this.share(SHARE_WECHAT);
    }

    @Override
    public void shareWechatMoments() {
        this.share(SHARE_WECHAT_MOMENTS);
    }

    @Override
    public void shareWeibo() {
        this.share(SHARE_WEIBO);
    }

    @Override
    public void shareQQ() {
        this.share(SHARE_QQ);
    }

    @Override
    public void shareQzone() {
        this.share(SHARE_QZONE);
    }

    @Override
    public void copyUrl() {
        this.share(SHARE_COPY_URL);
    }

    /**
     * The loading dialog is shown before the switch and is closed in two ways. For the five
     * platform cases only mShareListener closes it. The copy case has no platform callback, so it
     * closes the dialog itself.
     */
    private void share(int shareType) {
        mLoadDialog.show(this);
        switch (shareType) {
            case SHARE_WECHAT:
                ShareUtils.shareToWechat(1, this, SHARE_TEXT, SHARE_DESC, SHARE_URL, "", mShareListener);
                break;
            case SHARE_WECHAT_MOMENTS:
                ShareUtils.shareToWechatMoments(1, this, SHARE_TEXT, SHARE_DESC, SHARE_URL, "", mShareListener);
                break;
            case SHARE_WEIBO:
                // Unlike the other platform calls, the Weibo call is given no SHARE_DESC argument.
                ShareUtils.shareToSinaWeibo(1, this, SHARE_TEXT, SHARE_URL, "", mShareListener);
                break;
            case SHARE_QQ:
                ShareUtils.shareToQq(1, this, SHARE_TEXT, SHARE_DESC, SHARE_URL, "", mShareListener);
                break;
            case SHARE_QZONE:
                ShareUtils.shareToQzone(1, this, SHARE_TEXT, SHARE_DESC, SHARE_URL, "", mShareListener);
                break;
            case SHARE_COPY_URL:
                mLoadDialog.dismiss();
                StorageUtils.copyToClipboard(this, SHARE_URL);
                ToastUtils.show("链接已复制至剪贴板");
                break;
        }
    }

    /**
     * All five platform shares use this one listener, so its result toasts do not say which
     * platform was used. Every outcome closes the loading dialog. Only completion and error show a
     * message, and a cancel returns silently.
     */
    private PlatformActionListener mShareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            mLoadDialog.dismiss();
            ToastUtils.show("分享成功");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            mLoadDialog.dismiss();
            ToastUtils.show("分享失败");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            mLoadDialog.dismiss();
        }
    };
}
