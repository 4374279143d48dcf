/*
 * Robolectric tests of SDK start-up and of the runtime-permission path. Each test starts the
 * SdkServer through Host and launches MainActivity, so the SDK is initialised against that server
 * before its effects are checked in shared preferences, in the server's maps and through
 * EGPreference. The permission tests count inits with EGPreference.getAdCount and collect callback
 * codes in a list, so a repeated init or a repeated callback would show as a higher count or a
 * second entry.
 */
package com.alvavel.apo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.rensara.event.SDKCount;
import com.rensara.sdk.api.EGSDK;
import com.rensara.utils.EGPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndPermissionTest {

	@Test
	public void startStoresGoogleKeyConfigAndGeneId() throws Exception {
		// The key and config are set on the server before MainActivity launches, so the start-up
		// request can already answer with them.
		SdkServer s = Host.startServer();
		s.googleKey = "gk-1";
		s.config.put("thirdpay", "yes");
		s.config.put("notice", "a b&c");
		final Activity a = Host.launchMain();
		final SharedPreferences cfg = a.getSharedPreferences("eg_ol_cfg", 0);
		// All three values are given 5000 ms together; the notice keeps its space and ampersand,
		// so it has to come through unchanged.
		assertTrue(Host.until(() -> "gk-1".equals(cfg.getString("googleKey", null))
				&& "a b&c".equals(cfg.getString("notice", null)) && SDKCount.getGeneId(a) != null, 5000));
		assertEquals("yes", EGPreference.getCfgThirdPay(a));
		// The gene id kept on the device equals the first one the server recorded in geneIds.
		assertEquals(s.geneIds.values().iterator().next(), SDKCount.getGeneId(a));
	}

	@Test
	public void channel136RemovesConfirmedOneStoreOrders() throws Exception {
		SdkServer s = Host.startServer();
		s.orders.put("paid", order("paid", true));
		s.orders.put("open", order("open", false));
		final SharedPreferences os = RuntimeEnvironment.getApplication().getSharedPreferences("eg_ones_oderid", 0);
		// commit writes synchronously, so both ids are stored before the SDK can read them.
		os.edit().putString("paid", "paid").putString("open", "open").commit();
		Activity a = Host.launchMain(); // channel "1": no check
		assertEquals(2, os.getAll().size());
		// Re-initialising with channel 136 runs the order check: the paid order's id is removed
		// and the unpaid one stays.
		EGSDK.getInstance().init(a, "10001", "key", "136", "os-app", null);
		assertTrue(Host.until(() -> !os.contains("paid"), 5000));
		// The extra 200 ms lets any later removal run before the open id is checked.
		Host.pump(200);
		assertTrue(os.contains("open"));
	}

	private static SdkServer.Order order(String id, boolean paid) {
		SdkServer.Order o = new SdkServer.Order();
		o.id = id;
		o.paid = paid;
		return o;
	}

	@Test
	public void permissionRefusedThenGrantedOnResumeInitsOnce() throws Exception {
		Host.startServer();
		Activity a = Host.launchMain();
		String[] perms = { Manifest.permission.READ_PHONE_STATE };
		// The ad count rises by one per init, so here it serves as the init counter.
		int inits = EGPreference.getAdCount(a);
		final List<Integer> codes = new ArrayList<Integer>();
		EGSDK.PermissionResultCallback cb = codes::add;

		EGSDK.getInstance().initWithRequestPermission(a, "10001", "key", "1", "", null, perms);
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the posted permission request, which is then seen with
		// request code 200.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200, shadowOf(a).getLastRequestedPermission().requestCode);
		assertEquals(inits, EGPreference.getAdCount(a));

		// A denial does not init; it replaces the first dialog with a new one that is showing.
		EGSDK.getInstance().onRequestPermissionsResult(a, 200, perms, new int[] { PackageManager.PERMISSION_DENIED }, cb);
		AlertDialog resume = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotSame(first, resume);
		assertTrue(resume.isShowing());
		EGSDK.getInstance().onPermissionResume(perms); // still refused: the resume dialog again
		assertTrue(codes.isEmpty());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
		// Two resumes after the grant still give one init and one callback with code 0.
		EGSDK.getInstance().onPermissionResume(perms);
		EGSDK.getInstance().onPermissionResume(perms);
		assertEquals(inits + 1, EGPreference.getAdCount(a));
		assertEquals("[0]", codes.toString());
		assertFalse(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
	}

	@Test
	public void permissionGrantedInitsAndCallsBack() throws Exception {
		Host.startServer();
		Activity a = Host.launchMain();
		String[] perms = { Manifest.permission.READ_PHONE_STATE };
		int inits = EGPreference.getAdCount(a);
		final List<Integer> codes = new ArrayList<Integer>();
		EGSDK.getInstance().initWithRequestPermission(a, "10001", "key", "1", "", null, perms);
		EGSDK.getInstance().onRequestPermissionsResult(a, 200, perms, new int[] { PackageManager.PERMISSION_GRANTED }, codes::add);
		assertEquals(inits + 1, EGPreference.getAdCount(a));
		assertEquals("[0]", codes.toString());
	}
}
