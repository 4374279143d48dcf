// Stand-in for Google Play services' com.google.android.gms.games.GamesActivityResultCodes: result
// codes a Play Games screen may return besides RESULT_OK/RESULT_CANCELED.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    /** The screen found the Games connection no longer valid: the app should reconnect. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
