/*
 * Tests Google Play purchases through PayGooglePayActivity with the thirdpay setting "no". The
 * static `BillingService.paid` flag and `owned` map decide what billing reports. The tests compare
 * the Unity pay callback code and the server's orders. Because those fields are static, `unpaid`
 * resets them after every test.
 */
package com.rensara.sdk.pay;

import static com.rensara.sdk.pay.PayRoutingTest.*;
import static org.junit.Assert.*;

import com.alvavel.apo.Host;
import com.alvavel.apo.UnityCall;
import com.android.vending.billing.BillingService;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;
import com.rensara.utils.StateCodeUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.SdkServer;

/** Job 16: Google Play purchase through PayGooglePayActivity, the billing stand-in and the server check. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
	/**
	 * Without this reset, a paid flag or an owned item would carry over into the next test in the
	 * same JVM.
	 */
	@After
	public void unpaid() {
		BillingService.paid = false;
		BillingService.owned.clear();
	}

	@Test
	public void unpaidAnswers2PaidIsCheckedConsumedAndAnswers0() {
		loginGuest("no");
		// An unpaid purchase answers "2" and leaves one order of type "1" on the server, still
		// unpaid.
		assertEquals("2", pay());
		SdkServer.Order o = Host.server.orders.values().iterator().next();
		assertEquals("1", o.type);
		assertFalse(o.paid);

		BillingService.paid = true;
		assertEquals("0", pay());
		// The second purchase creates a new order, so there are two in total and only the second
		// is paid.
		assertEquals(2, Host.server.orders.size());
		int paid = 0;
		for (SdkServer.Order x : Host.server.orders.values()) if (x.paid) paid++;
		assertEquals(1, paid);
		// Consumption happens after the callback, so the test waits for `owned` to empty.
		assertTrue(Host.until(BillingService.owned::isEmpty, 5000)); // consumed
	}

	@Test
	public void alreadyOwnedAnswers1() {
		loginGuest("no");
		BillingService.paid = true;
		// With the item already owned before the purchase, the answer is "1".
		BillingService.owned.put("gems_100", "{\"productId\":\"gems_100\",\"purchaseToken\":\"t1\",\"developerPayload\":\"x\"}");
		assertEquals("1", pay());
	}

	@Test
	public void paidButServerUnreachableAtTheCheckAnswers2() {
		loginGuest("no");
		BillingService.paid = true;
		UnityCall.Pay(1, "gems_100", "100 Gems", "A pack of gems", 1, 99);
		// Waiting for `order_id` means the order was already created on the server. Stopping the
		// server then only affects the later purchase check.
		assertTrue(Host.until(() -> EGPayMgr.getInstance().mPayInfo.get("order_id") != null, 5000));
		Host.server.stop();
		assertEquals("2", Host.awaitUnity("OnPayCallback", 10000));
		assertTrue(BillingService.owned.containsKey("gems_100")); // left for a later check
	}

	@Test
	public void noGoogleKeyShows4018() {
		// A null Google key means no callback arrives within the 10 seconds, the toast for code
		// 4018 is shown, and no purchase activity opens.
		loginGuest("no", null);
		assertNull(pay());
		assertEquals(StateCodeUtil.getStringByCode(main, 4018), ShadowToast.getTextOfLatestToast());
		assertNull(Host.top(PayGooglePayActivity.class));
	}
}
