// Stand-in for the Facebook Android SDK's com.facebook.share.widget.GameRequestDialog (game
// requests / invites). No dialog is shown and nothing reaches Facebook. The request is sent as
// the signed-in user (current AccessToken) to the ids of the content's "to" (comma separated) or,
// without "to", to every friend the user could pick: com.facebook.GraphRequest.invitableFriends.
// onSuccess gets a request id and the recipients. Nobody signed in or nobody to send to: onCancel.
// No message: onError. The callback runs on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class GameRequestDialog {

	private static final AtomicLong requestCount = new AtomicLong();

	private final Activity activity;
	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	public void show(final GameRequestContent content) {
		final FacebookCallback<Result> cb = callback;
		if (cb == null) {
			return;
		}
		final AccessToken token = AccessToken.getCurrentAccessToken();
		final List<String> recipients = new ArrayList<String>();
		if (!TextUtils.isEmpty(content.getTo())) {
			for (String id : content.getTo().split(",")) {
				if (id.trim().length() > 0) {
					recipients.add(id.trim());
				}
			}
		} else {
			synchronized (GraphRequest.invitableFriends) {
				for (String[] friend : GraphRequest.invitableFriends) {
					recipients.add(friend[0]);
				}
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(content.getMessage())) {
					cb.onError(new FacebookException("a game request needs a message"));
				} else if (token == null || recipients.isEmpty()) {
					cb.onCancel();
				} else {
					cb.onSuccess(new Result(String.valueOf(requestCount.incrementAndGet()), recipients));
				}
			}
		});
	}

	public static final class Result {
		private final String requestId;
		private final List<String> recipients;

		Result(String requestId, List<String> recipients) {
			this.requestId = requestId;
			this.recipients = recipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}
	}
}
