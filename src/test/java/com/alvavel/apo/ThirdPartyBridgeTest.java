/*
 * Robolectric tests of the Google Play Games and Facebook bridges. Device accounts are added
 * through AccountManager, and the SdkServer supplies the linked game accounts. Results are read
 * from static recorders in the Facebook and Games classes, from Host.unhandled and from the
 * messages sent to Unity.
 */
package com.alvavel.apo;

import static org.junit.Assert.*;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.google.android.gms.games.Achievements;
import com.google.android.gms.games.Games;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.third.google.basegameutils.GgAchievements;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBridgeTest {
	private SdkServer s;
	private AccountManager am;

	@Before
	public void start() throws Exception {
		// The current access token and invitableFriends are static, so both are reset before each
		// test.
		AccessToken.setCurrentAccessToken(null);
		GraphRequest.invitableFriends.clear();
		am = AccountManager.get(RuntimeEnvironment.getApplication());
		s = Host.startServer();
	}

	@Test
	public void playGamesConnectUnlockAndShow() {
		// connectGoogle is expected to sign in with this Google-type device account within 5000
		// ms.
		am.addAccountExplicitly(new Account("jane@gmail.com", "com.google"), null, null);
		Host.launchMain();
		EGSDK.getInstance().connectGoogle();
		assertTrue(Host.until(() -> GgAchievements.getInstance().isSignedIn(), 5000));
		EGSDK.getInstance().achievementUnlock("first_win");
		assertTrue(Games.Achievements.unlocked.contains("first_win"));
		EGSDK.getInstance().doShowAchievements();
		Host.pump(50);
		// The achievements screen is an intent no activity handles, so it is read as the last
		// entry of Host.unhandled.
		Intent shown = Host.unhandled.get(Host.unhandled.size() - 1);
		assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, shown.getAction());
		assertTrue(shown.getStringArrayListExtra("unlocked").contains("first_win"));
	}

	@Test
	public void facebookFriendsWithGameUidsThenFeedAndInvite() throws Exception {
		// For Facebook-type accounts the password holds the Facebook id, and the server links id
		// 100002 to a game account.
		am.addAccountExplicitly(new Account("Alice", "com.facebook.auth.login"), "100001", null);
		am.addAccountExplicitly(new Account("Bob", "com.facebook.auth.login"), "100002", null);
		s.addAccount("bob", "x").facebookId = "100002";
		GraphRequest.invitableFriends.add(new String[] { "200001", "Carol" });
		Host.launchMain();

		UnityCall.FacebookFriendGet();
		JSONObject got = new JSONObject(Host.awaitUnity("OnFacebookGetCallback", 5000));
		assertEquals("0", got.getString("Code"));
		JSONArray list = got.getJSONArray("List");
		// The list has the linked friend, installed and carrying that account's game UId, and the
		// invitable friend, not installed and with an empty UId.
		assertEquals(2, list.length());
		JSONObject bob = list.getJSONObject(0), carol = list.getJSONObject(1);
		assertEquals("Bob", bob.getString("Name"));
		assertTrue(bob.getBoolean("IsInstalled"));
		assertEquals(s.account("bob").cpUid, bob.getString("UId"));
		assertEquals("200001", carol.getString("FbId"));
		assertFalse(carol.getBoolean("IsInstalled"));
		assertEquals("", carol.getString("UId"));

		UnityCall.FacebookFeed("https://game.example/share");
		assertEquals("0", Host.awaitUnity("OnFacebookFeedCallback", 5000));
		UnityCall.FacebookFriendInvite("Play with me", "Invite");
		assertEquals("0", Host.awaitUnity("OnFacebookInviteCallback", 5000));
	}

	@Test
	public void facebookWithoutAccountIsCancelled() {
		// With no Facebook account on the device, every call answers code 1 and the friend list
		// comes back empty.
		Host.launchMain();
		UnityCall.FacebookFeed("https://game.example/share");
		assertEquals("1", Host.awaitUnity("OnFacebookFeedCallback", 5000));
		UnityCall.FacebookFriendGet();
		assertEquals("{\"Code\":\"1\",\"List\":[]}", Host.awaitUnity("OnFacebookGetCallback", 5000));
		UnityCall.FacebookFriendInvite("Play with me", "Invite");
		assertEquals("1", Host.awaitUnity("OnFacebookInviteCallback", 5000));
	}
}
