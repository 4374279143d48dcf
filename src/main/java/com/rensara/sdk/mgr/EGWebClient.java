/*
 * Base WebView client that keeps navigation inside the WebView and hands alipays and mailto links
 * to other apps through an ACTION_VIEW intent. It cancels any page load that hits an SSL error,
 * and subclasses must supply page start and finish handling.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class EGWebClient extends WebViewClient {
    private Activity activity;

    public EGWebClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url.contains("alipays://") || url.startsWith("mailto:")) {

            try {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                activity.startActivity(intent);

            } catch (Exception e) {

            }

            return true;

        }

        // Every other URL loads in this same view; returning true stops the WebView's own
        // handling.
        view.loadUrl(url);

        return true;

    }


    @Override abstract public void onPageStarted(WebView view, String url, Bitmap favicon);

    @Override abstract public void onPageFinished(WebView view, String url);

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // cancel stops the load on any SSL error, so the page is not shown.
        handler.cancel();
    }

}
