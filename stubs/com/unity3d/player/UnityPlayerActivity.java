// Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity: the activity a Unity
// game runs in. Here it is a plain Activity (no player view); the app's MainActivity extends it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
