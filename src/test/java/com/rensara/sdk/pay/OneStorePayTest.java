/*
 * Tests purchases through OneStorePayActivity and IapPlugin on channel 136, plus the local list of
 * pending order ids kept in EGPreference. `loginOnChannel136` signs in a guest, installs the store
 * package on the shadow package manager and re-inits the SDK for channel 136. The tests then
 * compare the Unity callback, the server's orders and the pending list. `IapPlugin.paid` is static
 * and reset after each test.
 */
package com.rensara.sdk.pay;

import static com.rensara.sdk.pay.PayRoutingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.alvavel.apo.Host;
import com.alvavel.apo.UnityCall;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.pay.os.OneStorePayActivity;
import com.rensara.utils.EGPreference;
import com.skplanet.dodo.IapPlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.SdkServer;

/** Job 17: ONE store purchase (channel 136 with a ONE store app id) and the left-over order check at init. */
@RunWith(RobolectricTestRunner.class)
public class OneStorePayTest {
	@After
	public void unpaid() {
		// `paid` is static plugin state, so it must not leak into later tests.
		IapPlugin.paid = false;
	}

	/** a guest on a device with ONE store, the SDK started for channel 136 */
	static void loginOnChannel136() {
		loginGuest("no");
		PackageInfo store = new PackageInfo();
		store.packageName = "com.skt.skaf.A000Z00040";
		// The store's package is installed before init, so the SDK sees the store as present when
		// it starts for channel 136.
		shadowOf(main.getPackageManager()).installPackage(store);
		EGSDK.getInstance().init(main, "10001", "a3f9c2e4b7d1", "136", "OA00700001", null);
	}

	@Test
	public void unpaidAnswers2AndDropsTheOrderPaidIsConfirmedAndAnswers0() {
		loginOnChannel136();
		assertEquals("2", pay());
		SdkServer.Order o = Host.server.orders.values().iterator().next();
		// An unpaid attempt answers "2", leaves one unpaid order of type "4", and leaves no
		// pending id behind.
		assertEquals("4", o.type);
		assertFalse(o.paid);
		assertTrue(EGPreference.getOsOrderidAllKey(main).isEmpty());

		IapPlugin.paid = true;
		assertEquals("0", pay());
		int paid = 0;
		// One paid order with a receipt starting "TX" shows the plugin's receipt reached the
		// server. The pending list is empty again afterwards.
		for (SdkServer.Order x : Host.server.orders.values()) if (x.paid && x.receipt.startsWith("TX")) paid++;
		assertEquals(1, paid);
		assertTrue(EGPreference.getOsOrderidAllKey(main).isEmpty());
	}

	@Test
	public void leftOverOrdersAreCheckedAtTheNextInit() {
		loginOnChannel136();
		// A paid order "EG1" is placed straight on the server, and two pending ids are saved
		// locally. Only the id the server knows is removed at the next init; "EG-unknown" stays.
		SdkServer.Order o = new SdkServer.Order();
		o.id = "EG1";
		o.paid = true;
		Host.server.orders.put(o.id, o);
		EGPreference.SaveOsOderId(main, "EG1", "EG1");
		EGPreference.SaveOsOderId(main, "EG-unknown", "EG-unknown");
		EGSDK.getInstance().init(main, "10001", "a3f9c2e4b7d1", "136", "OA00700001", null);
		assertTrue(Host.until(() -> !EGPreference.getOsOrderidAllKey(main).containsKey("EG1"), 5000));
		assertTrue(EGPreference.getOsOrderidAllKey(main).containsKey("EG-unknown"));
	}

	@Test
	public void refusedRequestIsRetriedFourTimesThenDropped() {
		loginOnChannel136();
		UnityCall.Pay(1, "gems_100", "100 Gems", "A pack of gems", 1, 99);
		// the plugin refuses every request once exited
		assertTrue(Host.until(() -> Host.top(OneStorePayActivity.class) != null, 5000));
		OneStorePayActivity a = Host.top(OneStorePayActivity.class);
		((IapPlugin) ReflectionHelpers.getField(a, "mPlugin")).exit();
		// After `exit` the plugin refuses every request. The test waits for the activity to
		// finish, then pumps 200 ms so late callbacks run before it reads `retryCount` by
		// reflection.
		assertTrue(Host.until(a::isFinishing, 5000));
		Host.pump(200);
		assertEquals(4, (int) ReflectionHelpers.getField(a, "retryCount"));
		assertEquals(str("ggpay_buy_failed"), ShadowToast.getTextOfLatestToast());
		// After the failures the pending list is empty, so the refused order is not checked again
		// later.
		assertTrue(EGPreference.getOsOrderidAllKey(main).isEmpty());
	}
}
