// Stand-in for Google Play services' Play Games achievements API (Games.Achievements).
// unlock records the achievement id in Games.Achievements.unlocked (in order, each id once), the
// list tests read. getAchievementsIntent gives the intent of the achievements screen (action
// ACTION_SHOW_ACHIEVEMENTS, extra "unlocked": the ids unlocked so far); nothing runs that screen
// here, the host sees the started intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Achievements {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public final List<String> unlocked = Collections.synchronizedList(new ArrayList<String>());

    Achievements() {
    }

    public void unlock(GoogleApiClient client, String id) {
        synchronized (unlocked) {
            if (!unlocked.contains(id)) {
                unlocked.add(id);
            }
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
        synchronized (unlocked) {
            intent.putStringArrayListExtra("unlocked", new ArrayList<String>(unlocked));
        }
        return intent;
    }
}
