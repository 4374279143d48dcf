/*
 * Robolectric tests of the reflection helpers in this package. One test checks that
 * ActivityThreadHelper resolves the running ActivityThread and the fields and inner classes it
 * reads from it. The other checks that ProviderClientCompat.call forwards method, argument and
 * extras to a ContentProvider and returns its Bundle.
 */
package com.galtenor.lbsdk.reflect;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.galtenor.lbsdk.reflect.mirror.content.ProviderClientCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReflectTest {

	@Test
	public void activityThreadHelperBindsTheRunningActivityThread() throws Exception {
		// Under Robolectric the helper finds a real ActivityThread whose process name is the
		// application's package name.
		Object thread = ActivityThreadHelper.getActivityThread();
		assertSame(Class.forName("android.app.ActivityThread"), thread.getClass());
		assertEquals("android.app.ActivityThread$ApplicationThread", ActivityThreadHelper.getApplicationThread().getClass().getName());
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), ActivityThreadHelper.getProcessName());
		// boundApplication is read reflectively from the thread, and its value must be of the
		// bind-data class the helper resolved.
		Object bound = ActivityThreadHelper.boundApplication.get(thread);
		assertSame(ActivityThreadHelper.AppBindDataHelper.appBindDataClass, bound.getClass());
		assertNotNull(ActivityThreadHelper.AppBindDataHelper.providers);
		assertTrue(ActivityThreadHelper.handler.get(thread) instanceof Handler);
		assertNotNull(ActivityThreadHelper.CreateServiceDataHelper.token);
		assertNotNull(ActivityThreadHelper.CreateServiceDataHelper.info);
	}

	@Test
	public void providerClientCompatCallReachesTheProvider() throws Exception {
		// Registering the provider under this authority lets the resolver hand out a client for
		// it.
		Robolectric.buildContentProvider(EchoProvider.class).create("eg.test.echo");
		ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("eg.test.echo");
		Bundle in = new Bundle();
		in.putString("x", "1");
		// The reply joins method, argument and extra x with spaces, giving ping arg 1.
		Bundle out = ProviderClientCompat.call(client, "ping", "arg", in);
		assertEquals("ping arg 1", out.getString("echo"));
	}

	/**
	 * Echoes the call back; extras must not be null, since x is read from them. The other
	 * overrides do nothing, and onCreate returns true so the provider counts as started.
	 */
	public static class EchoProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putString("echo", method + " " + arg + " " + extras.getString("x"));
			return b;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
