// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics. Nothing is
// sent to Firebase: every event logged is kept, in order, in the static list
// FirebaseAnalytics.loggedEvents (name and a copy of the parameters, or null), which hosts and
// tests read (and may clear()), and is written to android.util.Log. One instance per process.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

	public static final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<LoggedEvent>());

	private static FirebaseAnalytics instance;

	public static final class Event {
		public static final String SIGN_UP = "sign_up";
	}

	public static final class Param {
		public static final String SIGN_UP_METHOD = "sign_up_method";
	}

	public static final class LoggedEvent {
		public final String name;
		public final Bundle parameters;

		LoggedEvent(String name, Bundle parameters) {
			this.name = name;
			this.parameters = parameters;
		}

		@Override
		public String toString() {
			return name + (parameters == null ? "" : " " + parameters);
		}
	}

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		LoggedEvent event = new LoggedEvent(name, params == null ? null : new Bundle(params));
		loggedEvents.add(event);
		Log.i("FirebaseAnalytics", "logEvent " + event);
	}
}
