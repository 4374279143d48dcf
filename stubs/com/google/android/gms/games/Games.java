// Stand-in for Google Play services' com.google.android.gms.games.Games: the Play Games service key
// (connects only while a Google account is on the device, see GoogleApiClient), its scope, the
// achievements entry point (see Achievements) and sign-out, which ends the client's Games
// connection.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Api<Void> API = new Api<Void>("Games.API", true);
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Achievements Achievements = new Achievements();

    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }
}
