/*
 * Holds routing tests for `pay` and the static helpers the other pay tests import. `loginGuest`
 * starts a server with one product, sets the Google key and thirdpay config, launches the main
 * activity and waits for login. It stores that activity in `main`, which `view`, `str` and the
 * other tests then use. Screens are found through `shown`, the fragment in the top dialog's login
 * frame. The routing test switches thirdpay locally with `saveCfg` between purchases.
 */
package com.rensara.sdk.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alvavel.apo.Host;
import com.alvavel.apo.UnityCall;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.fragment.PayBandingEGAccountFragment;
import com.rensara.sdk.fragment.PayChoosePaymentFragment;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;
import com.rensara.utils.EGPreference;
import com.rensara.utils.RUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Job 15: pay info checks and the routing by the server's thirdpay setting; helpers for the other pay tests. */
@RunWith(RobolectricTestRunner.class)
public class PayRoutingTest {
	/**
	 * Set by `loginGuest`. `view` and `str` resolve resource ids through it, so they need a login
	 * first.
	 */
	static Activity main;

	static void loginGuest(String thirdpay) {
		loginGuest(thirdpay, "k");
	}

	static void loginGuest(String thirdpay, String googleKey) {
		try {
			// The checked exception from `startServer` is wrapped so that tests can call this
			// helper without a throws clause.
			Host.startServer().addGoods("gems_100", "0.99", "100 Gems");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The key and thirdpay are set before the app launches and logs in.
		Host.server.googleKey = googleKey;
		Host.server.config.put("thirdpay", thirdpay);
		main = Host.launchMain();
		UnityCall.login();
		assertNotNull(Host.awaitUnity("OnLoginCallback", 10000));
	}

	/**
	 * Returns the pay callback code as a string, or null if none arrives within 10 seconds.
	 */
	static String pay() {
		UnityCall.Pay(1, "gems_100", "100 Gems", "A pack of gems", 1, 99);
		return Host.awaitUnity("OnPayCallback", 10000);
	}

	static Fragment shown() {
		NewMainDialogActivity d = Host.top(NewMainDialogActivity.class);
		// Returns null when no dialog is on top. `awaitScreen` relies on this while it polls.
		return d == null ? null : d.getSupportFragmentManager().findFragmentById(RUtils.getViewId(d, "eg_new_account_login_frame"));
	}

	/** waits until the dialog shows a fragment of cls */
	static void awaitScreen(final Class<? extends Fragment> cls) {
		// The failure message lists the current fragment, the activities and the last toast, to
		// show where the flow stopped.
		assertTrue("no " + cls.getSimpleName() + ": " + shown() + " " + Host.activities + " " + ShadowToast.getTextOfLatestToast(), Host.until(() -> cls.isInstance(shown()), 10000));
	}

	static View view(String name) {
		// Throws a NullPointerException rather than failing the assertion when no fragment is
		// shown.
		View v = shown().getView().findViewById(RUtils.getViewId(main, name));
		assertNotNull(name, v);
		return v;
	}

	static String str(String name) {
		return RUtils.getString(main, name);
	}

	@Test
	public void missingPayInfoAnswers2BeforeAnyRequest() {
		loginGuest("no");
		// Each pass drops one required key and keeps `goods_id`. The code starts at -1 so that a
		// missing callback also fails; the callback must arrive before `pay` returns.
		for (String key : new String[] {"goods_name", "pay_description", "role_id", "server_id"}) {
			Map<String, String> info = new HashMap<String, String>();
			for (String k : new String[] {"goods_id", "goods_name", "pay_description", "role_id", "server_id"}) info.put(k, "1");
			info.remove(key);
			final int[] code = {-1};
			EGSDK.getInstance().pay(info, c -> code[0] = c);
			assertEquals(key, 2, code[0]);
		}
		// An empty goods name passed through Unity also answers "2", creates no order and opens no
		// activity.
		UnityCall.Pay(1, "gems_100", "", "A pack of gems", 1, 99);
		assertEquals("2", Host.awaitUnity("OnPayCallback", 2000));
		assertTrue(Host.server.orders.isEmpty());
		assertEquals(1, Host.activities.size());
	}

	@Test
	public void thirdpayYesChoosesOnlyGoesToEGPointElseGooglePlay() {
		// With thirdpay "yes", closing the choose screen answers "1". Picking Google Play without
		// paying answers "2".
		loginGuest("yes");
		UnityCall.Pay(1, "gems_100", "100 Gems", "A pack of gems", 1, 99);
		awaitScreen(PayChoosePaymentFragment.class);
		view("eg_new_pay_choose_egpoint_btn");
		view("eg_new_pay_choose_close_btn").performClick();
		assertEquals("1", Host.awaitUnity("OnPayCallback", 5000));
		UnityCall.Pay(1, "gems_100", "100 Gems", "A pack of gems", 1, 99);
		awaitScreen(PayChoosePaymentFragment.class);
		view("eg_new_pay_choose_gp_btn").performClick();
		assertEquals("2", Host.awaitUnity("OnPayCallback", 10000)); // Google Play, unpaid

		// `saveCfg` changes thirdpay on the device only, so the server config set at login is not
		// involved.
		EGPreference.saveCfg(main, "thirdpay", "only");
		UnityCall.Pay(1, "gems_100", "100 Gems", "A pack of gems", 1, 99);
		awaitScreen(PayBandingEGAccountFragment.class); // a guest is not bound to an EG account
		view("eg_new_pay_banding_back_btn").performClick();
		assertTrue(Host.until(() -> Host.top(NewMainDialogActivity.class) == null, 5000));

		// Any other value, such as "maybe", goes straight to Google Play.
		EGPreference.saveCfg(main, "thirdpay", "maybe");
		assertEquals("2", pay());
		assertTrue(Host.activities.get(Host.activities.size() - 1) instanceof PayGooglePayActivity);

		// With the Play Store package removed, a purchase only shows the install tip and starts no
		// activity.
		shadowOf(main.getPackageManager()).deletePackage("com.android.vending");
		int before = Host.activities.size();
		UnityCall.Pay(1, "gems_100", "100 Gems", "A pack of gems", 1, 99);
		Host.pump(300);
		assertEquals(str("eg_string_install_gg_tip"), ShadowToast.getTextOfLatestToast());
		assertEquals(before, Host.activities.size());
	}
}
