/*
 * Tests paying with EG points, using the shared helpers and `main` from PayRoutingTest. The tests
 * drive the pay dialog by typing into fields and clicking buttons found by resource name. Between
 * steps they set the account's `egPoint` directly in the server map to steer the balance checks.
 * Paying needs a bound EG account, so each flow passes through `bind` first.
 */
package com.rensara.sdk.pay;

import static com.rensara.sdk.pay.PayRoutingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavel.apo.Host;
import com.alvavel.apo.UnityCall;
import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.fragment.PayBandingEGAccountFragment;
import com.rensara.sdk.fragment.PayBandingSucceseFragment;
import com.rensara.sdk.fragment.PayChoosePaymentFragment;
import com.rensara.sdk.fragment.PayEGPointInputPwdFragment;
import com.rensara.sdk.fragment.PayRechargeEGPointNewFragment;
import com.rensara.utils.StateCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.SdkServer;

/** Job 18: EG point payment: bind, recharge or pay with the password; back buttons. */
@RunWith(RobolectricTestRunner.class)
public class EGPointPayTest {

	/**
	 * The named view must be an EditText. `view` already fails the test if it is missing from the
	 * shown fragment.
	 */
	static void type(String name, String text) {
		((EditText) view(name)).setText(text);
	}

	/** a guest binds an EG account on the pay bind screen and gets the given balance */
	static SdkServer.Account bind(int egPoint) {
		// The guest is assumed to be the first account in the server's map. Its balance is set
		// before binding so it is already in place when the SDK reads it afterwards.
		awaitScreen(PayBandingEGAccountFragment.class);
		SdkServer.Account a = Host.server.accounts.values().iterator().next(); // the guest
		a.egPoint = egPoint;
		type("eg_new_pay_reg_banding_account_et", "jane2024");
		type("eg_new_pay_reg_banding_input_pwd_et", "secret1");
		view("eg_new_pay_reg_or_banding_btn").performClick();
		// Binding signs in again, so a second login callback must arrive within 10 seconds.
		assertNotNull(Host.awaitUnity("OnLoginCallback", 10000));
		return a;
	}

	static void awaitToast(final String text) {
		// The expected text doubles as the failure message. The test then shows which toast never
		// appeared.
		assertTrue(text, Host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void chooseBindThenPayWithPassword() {
		loginGuest("yes");
		UnityCall.Pay(1, "gems_100", "100 Gems", "A pack of gems", 1, 99);
		awaitScreen(PayChoosePaymentFragment.class);
		view("eg_new_pay_choose_egpoint_btn").performClick();
		// A price of 0.99 becomes 99 points, so a balance of 99 exactly covers it.
		SdkServer.Account a = bind(99); // the price is 0.99 -> 99 points: just enough
		awaitScreen(PayBandingSucceseFragment.class);
		// Looking the view up without clicking only asserts that the back button exists.
		view("eg_new_pay_banding_success_back_btn");
		view("eg_new_pay_banding_success_pay_btn").performClick();
		awaitScreen(PayEGPointInputPwdFragment.class);
		assertTrue(((TextView) view("eg_new_pay_egpoint_balance_tv")).getText().toString().contains("99"));
		assertTrue(((TextView) view("eg_new_pay_egpoint_price_tv")).getText().toString().contains("99"));

		// First a wrong password, expected to give the message for code 1002. Then the right
		// password with the balance one point short (98 against 99), expected to give code 2010.
		type("eg_new_pay_egpoint_pwd_et", "wrong1");
		view("eg_new_pay_egpoint_pay_btn").performClick();
		awaitToast(StateCodeUtil.getStringByCode(main, 1002));
		a.egPoint = 98;
		type("eg_new_pay_egpoint_pwd_et", "secret1");
		view("eg_new_pay_egpoint_pay_btn").performClick();
		awaitToast(StateCodeUtil.getStringByCode(main, 2010));

		view("eg_new_pay_egpoint_back_btn").performClick();
		awaitScreen(PayChoosePaymentFragment.class);
		// The balance is restored to 99 before re-entering from the choose screen, so this attempt
		// succeeds. Afterwards 99 minus 99 leaves 0.
		a.egPoint = 99;
		view("eg_new_pay_choose_egpoint_btn").performClick();
		awaitScreen(PayEGPointInputPwdFragment.class);
		type("eg_new_pay_egpoint_pwd_et", "secret1");
		view("eg_new_pay_egpoint_pay_btn").performClick();
		assertEquals("0", Host.awaitUnity("OnPayCallback", 10000));
		assertEquals(0, a.egPoint);
		int paid = 0;
		// Exactly one paid order of type "110" proves the two failed attempts did not mark any
		// order paid.
		for (SdkServer.Order o : Host.server.orders.values()) if (o.paid && "110".equals(o.type)) paid++;
		assertEquals(1, paid);
	}

	@Test
	public void onlyEGPointBindThenShortBalanceOpensRecharge() {
		// With thirdpay "only", the guest goes straight to the bind screen, with no choose screen
		// in between.
		loginGuest("only");
		Host.server.goods.get("gems_100").price = "0.29"; // 29 points, though 0.29 * 100 is 28.99... as a double
		UnityCall.Pay(1, "gems_100", "100 Gems", "A pack of gems", 1, 99);
		// A balance of 28 against 29 points sends the flow to the recharge screen instead of the
		// password screen.
		bind(28); // one point short
		awaitScreen(PayRechargeEGPointNewFragment.class);
		view("eg_new_pay_recharge_back_btn");
		assertTrue(((TextView) view("eg_new_pay_recharge_balance_tv")).getText().toString().contains("28"));
		assertTrue(((TextView) view("eg_new_pay_recharge_price_tv")).getText().toString().contains("29"));
		view("eg_new_pay_recharge_btn").performClick();
		assertTrue(Host.until(() -> Host.top(H5PayActivity.class) != null, 5000));
		H5PayActivity h5 = Host.top(H5PayActivity.class);
		// The private `mWebView` field is read by reflection, and its last loaded URL is taken
		// from the shadow.
		String url = shadowOf((WebView) ReflectionHelpers.getField(h5, "mWebView")).getLastLoadedUrl();
		assertTrue(url, url.contains("/recharge/index"));
	}
}
