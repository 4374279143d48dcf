/*
 * Tests the announcement and the web link pages. The helpers serve the web tests: `open` waits for
 * an activity, reads its private `mWebView` by reflection and plays its page start and finish,
 * `url` returns the last loaded URL, and `anno` reads the announcement's "no more show" mark. The
 * announcement test toggles that mark and checks that a mark from today keeps the page closed
 * while yesterday's does not. The link test checks the URL and the codes reported to the callback.
 */
package com.rensara.sdk.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alvavel.apo.Host;
import com.alvavel.apo.UnityCall;
import com.rensara.sdk.activity.AnnounceActivity;
import com.rensara.sdk.activity.HrefWebActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.utils.DateTimeUtils;
import com.rensara.utils.EGPreference;
import com.zalnolix.ggplay.yqfsxmcbt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Jobs 20 and 21: announcement and web link. */
@RunWith(RobolectricTestRunner.class)
public class AnnounceAndLinkTest {

	static <T extends Activity> T open(Class<T> cls) {
		// The wait result is ignored; the assertNotNull that follows fails if no activity of `cls`
		// appeared within 3 seconds.
		Host.until(() -> Host.top(cls) != null, 3000);
		T a = Host.top(cls);
		assertNotNull(a);
		WebView w = ReflectionHelpers.getField(a, "mWebView");
		String url = shadowOf(w).getLastLoadedUrl();
		shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
		shadowOf(w).getWebViewClient().onPageFinished(w, url);
		return a;
	}

	static String url(Activity a) {
		return shadowOf((WebView) ReflectionHelpers.getField(a, "mWebView")).getLastLoadedUrl();
	}

	static String anno(Activity a) {
		// Null means no mark is set.
		return EGPreference.getAdvAllKey(a).get("anno");
	}

	@Test
	public void announcementAndItsNoMoreShowMark() throws Exception {
		Host.startServer();
		Activity main = Host.launchMain();
		UnityCall.OpenAnnounce(main);
		AnnounceActivity an = open(AnnounceActivity.class);
		// The notice URL is built from the channel id and app id resources.
		assertEquals("https://ad.portal.example/notice/android-" + main.getString(R.string.eg_channel_id) + "-"
				+ main.getString(R.string.eg_app_id) + ".html", url(an));
		android.view.View tick = ReflectionHelpers.getField(an, "isCheckBtn");
		// Each click toggles the mark: the first sets it to at least today, the second clears it,
		// and the third sets it again before closing.
		tick.performClick();
		assertTrue(Long.parseLong(anno(an)) >= DateTimeUtils.getCurrentYMDUnixTimestamp());
		tick.performClick();
		assertNull(anno(an));
		tick.performClick();
		an.onBackPressed();
		assertNotNull(Host.awaitUnity("OnAnnounceCancelled", 2000));

		UnityCall.OpenAnnounce(main); // marked today: stays closed
		assertNotNull(Host.awaitUnity("OnAnnounceCancelled", 2000));
		// No new activity opened: the last one is still the first announcement.
		assertSame(an, Host.activities.get(Host.activities.size() - 1));

		// A mark worth today-1 has expired, so the page opens again and the mark is cleared.
		EGPreference.setAdvId(main, "anno", String.valueOf(DateTimeUtils.getCurrentYMDUnixTimestamp() - 1));
		UnityCall.OpenAnnounce(main); // yesterday's mark has expired
		assertNotSame(an, open(AnnounceActivity.class));
		assertNull(anno(main));
	}

	@Test
	public void linkOpensItsUrlAndReportsCloseOnce() throws Exception {
		Host.startServer();
		Activity main = Host.launchMain();
		UnityCall.openWebView(main, "https://news.example/today?x=1");
		assertEquals("https://news.example/today?x=1", url(open(HrefWebActivity.class)));

		final List<Integer> codes = new ArrayList<Integer>();
		// An empty URL reports code 3 as soon as the page opens. Clicking close finishes the
		// activity and reports a second 3.
		EGSDK.getInstance().openHrefWeb(main, "", codes::add);
		HrefWebActivity empty = open(HrefWebActivity.class);
		assertEquals("[3]", codes.toString());
		((android.view.View) ReflectionHelpers.getField(empty, "closeBtn")).performClick();
		assertTrue(empty.isFinishing());
		assertEquals("[3, 3]", codes.toString());
	}
}
