// Stand-in for Google Play services' Google sign-in API (Auth.GoogleSignInApi) and for the Google
// sign-in screen its intent opens.
//
// The screen: nothing runs it on its own here. The host (the example or a test) plays the user:
// it takes the intent the app started for a result (request 9002 for sign-in, 9001 for the
// resolution of a failed Games connection) and asks answerSignInScreen(context, intent) for the
// answer, then hands that back to the activity (under Robolectric:
// shadowOf(activity).receiveResult(intent, answer.getResultCode(), answer.getResultData())).
// The screen signs in only an account the host has put on the device: the first account of type
// "com.google" in android.accounts.AccountManager (Robolectric:
// shadowOf(AccountManager.get(ctx)).addAccount(new Account("someone@gmail.com", "com.google"))).
// With none, the answer is RESULT_CANCELED with status 12501 (sign-in cancelled), which
// getSignInResultFromIntent turns into a failed result.
//
// What the signed-in account carries, all derived from the account name (the e-mail):
// - id: "1" followed by 20 digits: SHA-256 of the lower-cased e-mail as a positive number,
//   modulo 10^20, zero-padded (21 digits like a Google user id, the same for the same e-mail);
// - display name: the part of the e-mail before '@';
// - id token (only when the options asked for one with requestIdToken): an unsigned JWT
//   "header.payload." (base64url) with iss, aud = the server client id, sub = the id, name, iat,
//   and email when requestEmail was asked. No Google key signs it.
//
// revokeAccess answers success (the stand-in keeps no grant to take back).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    private static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    private static final String EXTRA_STATUS = "status";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_DISPLAY_NAME = "displayName";
    private static final String EXTRA_ID_TOKEN = "idToken";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options != null) {
            intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.mServerClientId);
            intent.putExtra(EXTRA_REQUEST_EMAIL, options.mRequestEmail);
        }
        return intent;
    }

    /** Null when the screen gave no data back. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        Status status = new Status(data.getIntExtra(EXTRA_STATUS, SIGN_IN_CANCELLED));
        GoogleSignInAccount account = null;
        if (status.isSuccess()) {
            account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                    data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_ID_TOKEN));
        }
        return new GoogleSignInResult(status, account);
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(Status.SUCCESS));
    }

    /** The Google sign-in screen's answer to signInIntent (see the top of this file). */
    public static Instrumentation.ActivityResult answerSignInScreen(Context context, Intent signInIntent) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        Intent data = new Intent();
        if (accounts.length == 0) {
            data.putExtra(EXTRA_STATUS, SIGN_IN_CANCELLED);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        String email = accounts[0].name;
        String id = idOf(email);
        int at = email.indexOf('@');
        String displayName = at > 0 ? email.substring(0, at) : email;
        data.putExtra(EXTRA_STATUS, Status.SUCCESS);
        data.putExtra(EXTRA_ID, id);
        data.putExtra(EXTRA_DISPLAY_NAME, displayName);
        String serverClientId = signInIntent.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        if (serverClientId != null) {
            boolean withEmail = signInIntent.getBooleanExtra(EXTRA_REQUEST_EMAIL, false);
            data.putExtra(EXTRA_ID_TOKEN, idToken(serverClientId, id, withEmail ? email : null, displayName));
        }
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    private static String idOf(String email) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(email.toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8));
            String digits = new BigInteger(1, hash).mod(BigInteger.TEN.pow(20)).toString();
            StringBuilder id = new StringBuilder("1");
            for (int i = digits.length(); i < 20; i++) {
                id.append('0');
            }
            return id.append(digits).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String idToken(String audience, String id, String email, String name) {
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject payload = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", audience)
                    .put("sub", id)
                    .put("name", name)
                    .put("iat", System.currentTimeMillis() / 1000);
            if (email != null) {
                payload.put("email", email);
            }
            return base64Url(header.toString()) + "." + base64Url(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
