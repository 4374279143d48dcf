/*
 * Shows the disclaimer page in the user's language in a WebView, with the header hidden. onCreate
 * applies EGSDKMgr's WebView settings and loads the page with the lang parameter from
 * EGUtil.getLanguage. Its web client shows the progress bar while a page loads and hides it when
 * loading finishes.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGUtil;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class DisclaimersNewActivity extends BaseWebActivity {
    private static String TAG = "DisclaimersNewActivity";
    private DisclaimersNewActivity mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        // 进入免责申明页面
        EGSDKMgr.getInstance().webViewSettings(mWebView, mInstance);
        mWebView.setWebViewClient(new DismerWebClient(pb, mInstance));
        String disUrl = "https://center.portal.example/html?lang="
                + EGUtil.getLanguage(mInstance);
        EGUtil.log(TAG, TAG + "-------->" + disUrl);
        mWebView.loadUrl(disUrl);
    }

    private class DismerWebClient extends EGWebClient {

        private ProgressBar mProgressBar = null;

        public DismerWebClient(ProgressBar mProgressBar, Activity a) {
            super(a);
            this.mProgressBar = mProgressBar;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mProgressBar.getVisibility() != View.GONE) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Hidden on every page start, including pages reached by navigating within the
            // WebView.
            header.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
