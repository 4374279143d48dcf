/*
 * Opens a link passed in the "href_url" extra in a WebView with a file-choosing chrome client. A
 * missing or empty link loads nothing and reports EG_CODE_HREF_CANCLE to AdvMgr right away.
 * Closing through the base class buttons reports the same code. Each page start shows the header
 * and progress bar and hides the no-more-show row.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.AdvMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGWebChromeClient;

public class HrefWebActivity extends BaseWebActivity {
	public final static int FILECHOOSER_RESULTCODE = 1;
	public static final int REQUEST_SELECT_FILE = 100;
	private static final String TAG="HrefWebActivity";
	private HrefWebActivity mInstance;

	private String href_url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance=this;
		Intent intent = getIntent();
		href_url = intent.getStringExtra("href_url");

		mWebView.setWebViewClient(new EGHrefWebClient(mInstance));
		mWebView.setWebChromeClient(new EGWebChromeClient(HrefWebActivity.this, FILECHOOSER_RESULTCODE,REQUEST_SELECT_FILE));
		if (href_url != null && !TextUtils.isEmpty(href_url)) {
			mWebView.loadUrl(href_url);
		} else {
			// The screen is not finished here, so it stays open with an empty WebView.
			AdvMgr.getInstance().notifyLoadWebFinalResult(EGSDK.EG_CODE_HREF_CANCLE);
		}
		// BaseWebActivity.onCreate already attached these listeners; this call attaches new ones
		// in their place, with the same behaviour.
		initLinstener();
	}

	public class EGHrefWebClient extends EGWebClient {
		private EGHrefWebClient(Activity a) {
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
			header.setVisibility(View.VISIBLE);
			pb.setVisibility(View.VISIBLE);

			noMoreShowLl.setVisibility(View.GONE);
		}
	}
}
