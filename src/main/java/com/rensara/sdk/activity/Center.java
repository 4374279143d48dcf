/*
 * Shows the logged-in user's center page in a WebView and manages back navigation inside it.
 * onCreate closes at once when EGLoginMgr has no user info. Otherwise it sets the payment type to
 * "center", attaches a file-choosing chrome client and a web client, and loads centerUrl. After
 * each page load, the web client checks the URL path against a fixed list of index paths and sets
 * the static isFirst flag. onKeyDown reads that flag to choose between going back in history and
 * closing, and onActivityResult passes picked files to the upload callback that matches the
 * request code.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGUtil;
import com.rensara.utils.EGWebChromeClient;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class Center extends BaseWebActivity {
    private static final String TAG = "Center";

    public static final int REQUEST_SELECT_FILE = 100;
    public final static int FILECHOOSER_RESULTCODE = 1;

    // Callback for the multi-file chooser result (request code 100); cleared once it has been
    // answered.
    public ValueCallback<Uri[]> uploadMessage;

    // Static, so its value carries over from an earlier Center instance until the first page of a
    // new one finishes loading.
    private static Boolean isFirst = true;
    private Center mInstance;

    // Callback for the single-file result (request code 1); it receives null when the pick is
    // cancelled or returns no data.
    public ValueCallback<Uri> mUploadMessage;

    private String[] indexArray = { "/user", "/user/visitor", "/index.php/user",
            "/user/index", "/index.php/user/index" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        titleTv.setText(RUtils.getString(mInstance, "eg_new_center_title"));

        // 获取用户登录状态
        if (EGLoginMgr.getInstance().mUserInfo != null) {
            String url = centerUrl();
            EGUtil.log(TAG, TAG + "-------->" + url);
            EGSDKMgr.getInstance().setPaymentType("center");
            mWebView.setWebChromeClient(new EGWebChromeClient(mInstance, FILECHOOSER_RESULTCODE,
                    REQUEST_SELECT_FILE));
            mWebView.setWebViewClient(new CenterWebClient(pb, mInstance));
            mWebView.loadUrl(url);
        } else {
            finish();
        }
    }

    /**
     * 标记当前为center的首页
     */
    private void markCenterIndex() {
        isFirst = true;
        Log.i(TAG, "isCenterIndex");
    }

    private void markCenterOtherPage() {
        isFirst = false;
        Log.i(TAG, "isCenterOtherPage");
    }

    /**
     * 判断某url是否是直接进入首页
     */
    private boolean isDirect(String url) {
        try {
            URL netUrl = new URL(url);
            String path = netUrl.getPath();
            for (String index : indexArray) {
                if (index.equals(path)) {
                    return true;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void webViewGoBack() {
        mWebView.goBack();
    }

    public void webViewReload() {
        mWebView.reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a non-index page with history back steps the WebView back one page; on an index page
        // it closes the screen, and without history the key takes its usual course.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
            if (!isFirst && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                if (isFirst) {// 返回
                    mInstance.finish();
                    return true;
                }
            }
        }
        // When isFirst is false and there is no history, the key falls through to the default
        // handling, which finishes the activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri result = null;
        // Results are handled only from Lollipop on; on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                // parseResult turns the result code and intent into a Uri array, or null when the
                // chooser was cancelled.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode,
                        data));
                uploadMessage = null;
            } else if (requestCode == FILECHOOSER_RESULTCODE) {

                if (null == mUploadMessage) {
                    return;
                }
                result = data == null || resultCode != RESULT_OK ? null : data.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else {
                // Any other request code shows a file-upload failure toast.
                UiUtil.showToast(mInstance,
                        RUtils.getString(mInstance, "eg_string_file_upload_falie"));
            }
        }
    }

    private class CenterWebClient extends EGWebClient {

        private ProgressBar mProgressBar = null;

        private CenterWebClient(ProgressBar mProgressBar, Activity a) {
            super(a);
            this.mProgressBar = mProgressBar;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mProgressBar.getVisibility() != View.GONE) {
                mProgressBar.setVisibility(View.GONE);
            }
            EGUtil.log(TAG, "url = " + url);
            if (isDirect(url)) {
                markCenterIndex();
            } else {
                markCenterOtherPage();
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.setVisibility(View.VISIBLE);
            EGUtil.log(TAG, "center url==" + url);

            // Pages whose URL contains the string that EGUtil.getsubString returns for the center
            // host show no header. Any other page shows the header and hides the no-more-show row.
            if (url.contains(EGUtil.getsubString("https://center.portal.example"))) {
                header.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
                // 避免出现“以后不再提醒”
                noMoreShowLl.setVisibility(View.GONE);
            }

        }
    }
}
