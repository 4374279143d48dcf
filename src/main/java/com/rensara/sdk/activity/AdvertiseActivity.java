/*
 * Shows a full-screen ad page in a WebView and passes it the ad data string from the launching
 * intent. onCreate reads the "ad_data" extra and gives it to an inner web client. After the first
 * page load finishes, that client calls the page's AndroidData script function once. Backing out
 * finishes the screen and reports result 1 to AdvMgr.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rensara.sdk.mgr.AdvMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGWebChromeClient;
import com.rensara.utils.UiUtil;

@SuppressWarnings("deprecation")
public class AdvertiseActivity extends BaseWebActivity {
    private static final String TAG = "AdvertiseActivity";
    public final static int FILECHOOSER_RESULTCODE = 1;
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Set after the data is handed to the page, so later page loads in this WebView do not call
     * AndroidData again.
     */
    private boolean isFinish = false;
    private AdvertiseActivity mInstance;

    private String ad_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtil.hideBottomUiMenu(this);
        mInstance = this;
        Intent intent = getIntent();
        ad_data = intent.getStringExtra("ad_data");

        //设置webview
        EGSDKMgr.getInstance().webViewSettings(mWebView, mInstance);
        // LOAD_NO_CACHE makes the WebView fetch the ad page from the network on every launch
        // rather than reuse a cached copy.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new EGAdvWebClient(mInstance, ad_data));
        mWebView.setWebChromeClient(new EGWebChromeClient(mInstance, FILECHOOSER_RESULTCODE, REQUEST_SELECT_FILE));
        mWebView.loadUrl("https://ad.portal.example/ad_pic.html");
    }

    @Override
    public void onBackPressed() {
        if (mInstance != null) {
            mInstance.finish();
        }
        AdvMgr.getInstance().notifyLoadWebFinalResult(1);
    }

    public class EGAdvWebClient extends EGWebClient {

        private String data;

        EGAdvWebClient(Activity a, String ad_data) {
            super(a);
            this.data = ad_data;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            if (pb.getVisibility() != View.GONE) {
                pb.setVisibility(View.GONE);
            }
            // Backslashes are escaped first so the ones added for quotes and line breaks are not
            // doubled again; for example it's becomes it\'s. If data is null, string concatenation
            // writes the text null inside the quotes.
            if (!isFinish) {
                // 转义后放入 JS 单引号字符串
                String escaped = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                mWebView.loadUrl("javascript:AndroidData('" + escaped + "')");
                isFinish = true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            header.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
        }
    }
}
