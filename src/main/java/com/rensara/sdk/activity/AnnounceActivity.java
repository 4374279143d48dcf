/*
 * Shows the announcement page for the current channel and app in a WebView, with a "no more show"
 * toggle beneath it. onCreate builds the URL from EGSDKImpl's CHANNEL_ID and app id, attaches a
 * web client and wires the toggle. While a page loads, the web client shows the header and toggle
 * row and hides the back button. The toggle stores or removes a timestamp under the "anno" key in
 * EGPreference, and both back and close report result 1 to AdvMgr.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AdvMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.DateTimeUtils;
import com.rensara.utils.EGPreference;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

/**
 * 公告页面
 *
 */
public class AnnounceActivity extends BaseWebActivity {
    private static final String TAG = "AnnounceActivity";
    private AnnounceActivity mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtil.hideBottomUiMenu(this);
        mInstance = this;

        titleTv.setText(RUtils.getString(mInstance, "eg_new_web_news_and_anno_title"));
        mWebView.setWebViewClient(new AnnoWebClient(mInstance));

        EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
        // With CHANNEL_ID 7 and app id 100, for example, the URL ends in
        // notice/android-7-100.html.
        String annoUrl = "https://ad.portal.example/notice/android-"
                + egsdkImpl.CHANNEL_ID + "-" + egsdkImpl.getAppId() + ".html";
        mWebView.loadUrl(annoUrl);
        initNoMoreShowListener();
    }

    private void initNoMoreShowListener() {
        final Drawable noMoreShowSelected = RUtils.getDrawable(mInstance,
                "hiho_anno_no_more_show_selected");
        final Drawable noMoreShowUnSelected = RUtils.getDrawable(mInstance,
                "hiho_anno_no_more_show_unselected");
        isCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tag other than "no", including no tag at all, takes the else branch, so such
                // a first click marks the toggle off. Selecting it saves the current Unix time
                // under "anno", and deselecting deletes that key.
                if ("no".equals(isCheckBtn.getTag())) {
                    isCheckBtn.setTag("yes");
                    isCheckBtn
                            .setBackground(noMoreShowSelected);
                    String currentTime = String.valueOf(DateTimeUtils.getCurrentUnixTimestamp());
                    EGPreference.setAdvId(AnnounceActivity.this,
                            "anno", currentTime);
                } else {
                    isCheckBtn.setTag("no");
                    isCheckBtn
                            .setBackground(noMoreShowUnSelected);
                    EGPreference.removeAdvKey(AnnounceActivity.this,
                            "anno");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Result 1 is reported before the screen finishes, and the back key is not passed on to
        // the default handling.
        AdvMgr.getInstance().notifyLoadWebFinalResult(
                1);
        if (mInstance != null) {
            mInstance.finish();
        }
    }

    class AnnoWebClient extends EGWebClient {

        AnnoWebClient(Activity a) {
            super(a);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (pb.getVisibility() != View.GONE) {
                pb.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown on every page start, so the toggle row stays visible even after navigation
            // inside the page.
            header.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
            noMoreShowLl.setVisibility(View.VISIBLE);
        }
    }
}
