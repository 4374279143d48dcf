package com.alvavel.apo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.BillingService;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.server.SdkServer;

/**
 * The hosts' part for tests and the example: the server stand-in, MainActivity under Robolectric,
 * launching the activities the SDK starts, and answering the store and sign-in screens.
 */
public final class Host {
	public static SdkServer server;
	public static final List<Activity> activities = new ArrayList<Activity>();
	public static final List<Intent> unhandled = new ArrayList<Intent>();

	public interface Condition { boolean holds(); }

	/** Starts the server stand-in and points the SDK at it; the device gets the ANDROID_ID a real one has. */
	public static SdkServer startServer() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		server = SdkServer.start();
		System.setProperty("eg.server", server.url());
		return server;
	}

	/** Launches MainActivity and plays Unity's first calls. */
	public static MainActivity launchMain() {
		activities.clear();
		unhandled.clear();
		UnityPlayer.messages.clear();
		// the device has the Play Store (its purchase screen is answered below)
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		activities.add(a);
		UnityCall.SetContext(a);
		UnityCall.onUnityStart(a);
		pump(300);
		return a;
	}

	/** Runs the main looper and the host for ms milliseconds. */
	public static void pump(long ms) {
		until(new Condition() { public boolean holds() { return false; } }, ms);
	}

	public static boolean until(Condition c, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			launchStarted();
			shadowOf(Looper.getMainLooper()).idle();
			if (c.holds()) return true;
			if (System.currentTimeMillis() > end) return false;
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
		}
	}

	/** Waits for the next message Unity receives under this method name; null if none came. */
	public static String awaitUnity(final String method, long timeoutMs) {
		final String[] found = new String[1];
		until(new Condition() {
			public boolean holds() {
				synchronized (UnityPlayer.messages) {
					for (String[] m : UnityPlayer.messages) {
						if (m[1].equals(method)) { found[0] = m[2]; UnityPlayer.messages.remove(m); return true; }
					}
				}
				return false;
			}
		}, timeoutMs);
		return found[0];
	}

	/** The newest live activity of the class, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T top(Class<T> cls) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i);
			if (cls.isInstance(a) && !a.isFinishing()) return (T) a;
		}
		return null;
	}

	private static void launchStarted() {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			String action = i.getAction();
			if (GoogleSignInApi.ACTION_SIGN_IN.equals(action)) {
				answer(i, GoogleSignInApi.answerSignInScreen(RuntimeEnvironment.getApplication(), i));
			} else if (BillingService.ACTION_PURCHASE.equals(action)) {
				answer(i, BillingService.answerPurchaseScreen(i));
			} else if (i.getComponent() != null && isOwnActivity(i.getComponent().getClassName())) {
				try {
					Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
					activities.add(Robolectric.buildActivity(cls, i).setup().get());
				} catch (ClassNotFoundException e) {
					unhandled.add(i);
				}
			} else {
				unhandled.add(i);
			}
		}
	}

	private static boolean isOwnActivity(String name) {
		return name.startsWith("com.rensara.") || name.startsWith("com.alvavel.") || name.startsWith("com.belrevex.");
	}

	/** Hands a screen's answer to the live activity that asked for it. */
	private static void answer(Intent request, Instrumentation.ActivityResult r) {
		for (int k = activities.size() - 1; k >= 0; k--) {
			Activity a = activities.get(k);
			if (Boolean.TRUE.equals(ReflectionHelpers.getField(a, "mStartedActivity"))) {
				ReflectionHelpers.setField(a, "mStartedActivity", false);
				shadowOf(a).receiveResult(request, r.getResultCode(), r.getResultData());
				return;
			}
		}
		unhandled.add(request);
	}
}
