// Stand-in for the Facebook Android SDK's com.facebook.share.widget.ShareDialog (share to the
// feed). No dialog is shown and nothing reaches Facebook: the link is "posted" as the signed-in
// user (current AccessToken) and onSuccess gets a post id "<user id>_<n>". Nobody signed in:
// onCancel. A content without a link: onError. The callback runs on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.concurrent.atomic.AtomicLong;

public class ShareDialog {

	private static final AtomicLong postCount = new AtomicLong();

	private final Activity activity;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(final ShareLinkContent content) {
		final FacebookCallback<Sharer.Result> cb = callback;
		if (cb == null) {
			return;
		}
		final AccessToken token = AccessToken.getCurrentAccessToken();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token == null) {
					cb.onCancel();
				} else if (content.getContentUrl() == null) {
					cb.onError(new FacebookException("nothing to share: the content has no link"));
				} else {
					cb.onSuccess(new Sharer.Result(token.getUserId() + "_" + postCount.incrementAndGet()));
				}
			}
		});
	}
}
