// Stand-in for the Facebook Android SDK's com.facebook.appevents.AppEventsLogger (app events).
// Nothing is sent to Facebook: every event logged is kept, in order, in the static list
// AppEventsLogger.loggedEvents (name, valueToSum or null, a copy of the parameters or null),
// which hosts and tests read (and may clear()), and is written to android.util.Log.
// logPurchase keeps an event "fb_mobile_purchase" with the amount as valueToSum and the
// currency code under "fb_currency".
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

	public static final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<LoggedEvent>());

	public static final class LoggedEvent {
		public final String name;
		public final Double valueToSum;
		public final Bundle parameters;

		LoggedEvent(String name, Double valueToSum, Bundle parameters) {
			this.name = name;
			this.valueToSum = valueToSum;
			this.parameters = parameters;
		}

		@Override
		public String toString() {
			return name + (valueToSum == null ? "" : " " + valueToSum) + (parameters == null ? "" : " " + parameters);
		}
	}

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		log(eventName, null, null);
	}

	public void logEvent(String eventName, double valueToSum) {
		log(eventName, valueToSum, null);
	}

	public void logEvent(String eventName, Bundle parameters) {
		log(eventName, null, parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		Bundle parameters = new Bundle();
		parameters.putString("fb_currency", currency.getCurrencyCode());
		log("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters);
	}

	private static void log(String eventName, Double valueToSum, Bundle parameters) {
		LoggedEvent event = new LoggedEvent(eventName, valueToSum, parameters == null ? null : new Bundle(parameters));
		loggedEvents.add(event);
		Log.i("AppEventsLogger", "logEvent " + event);
	}
}
