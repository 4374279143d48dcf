/*
 * Shows a web page whose address comes in the intent extra "url". It reuses mWebView, header, pb
 * and noMoreShowLl from BaseWebActivity. A private EGWebClient subclass updates those views: when
 * a page starts loading it shows the header and pb and hides noMoreShowLl, and when the page
 * finishes it hides pb.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGUtil;

/**
 * 活动页面：加载 "url" 传入的地址
 */
public class PageActivity extends BaseWebActivity {
	private static final String TAG = "PageActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		EGUtil.log(TAG, TAG + "-------->" + url);
		mWebView.setWebViewClient(new PageWebClient(mInstance));
		// If the extra is missing, getStringExtra returns null, and that null url goes to loadUrl
		// unchanged.
		mWebView.loadUrl(url);
	}

	private class PageWebClient extends EGWebClient {

		private PageWebClient(Activity a) {
			super(a);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The check skips the call when pb is already hidden, which happens after earlier page
			// finishes.
			if (pb.getVisibility() != View.GONE) {
				pb.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			header.setVisibility(View.VISIBLE);
			pb.setVisibility(View.VISIBLE);
			noMoreShowLl.setVisibility(View.GONE);
		}
	}
}
