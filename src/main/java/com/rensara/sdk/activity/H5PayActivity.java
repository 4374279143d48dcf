/*
 * Shows the recharge page from h5WebUrl in a WebView after setting EGSDKMgr's payment type to
 * "h5". Its web client shows the progress bar during each load and hides it afterwards. The header
 * appears only for pages outside the center host, where the no-more-show row is hidden. The back
 * key closes the screen at once rather than stepping back through the WebView history.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class H5PayActivity extends BaseWebActivity {
    private static final String TAG = "H5PayActivity";
    private H5PayActivity mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        titleTv.setText(RUtils.getString(mInstance, "eg_new_h5pay_header_title"));
        String webUrl = h5WebUrl();
        EGSDKMgr.getInstance().setPaymentType("h5");
        EGUtil.log(TAG, "webUrl = " + webUrl);
        mWebView.setWebViewClient(new H5WebClient(pb, mInstance));
        mWebView.loadUrl(webUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike Center, history is ignored here: back always finishes the screen, and returning
        // true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mInstance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class H5WebClient extends EGWebClient {

        /**
         * Set once by the constructor to the activity's progress bar.
         */
        private ProgressBar mProgressBar = null;

        H5WebClient(ProgressBar mProgressBar, Activity a) {
            super(a);
            this.mProgressBar = mProgressBar;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the progress bar changes when a load ends; the header stays as onPageStarted
            // left it.
            if (mProgressBar.getVisibility() != View.GONE) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.setVisibility(View.VISIBLE);
            // 中心页面时隐藏头部
            if (url.contains(
                    EGUtil.getsubString("https://center.portal.example"))) {
                header.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
                // 避免出现“以后不再提醒”
                noMoreShowLl.setVisibility(View.GONE);
            }
        }
    }
}
