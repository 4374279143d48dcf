// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (Unity's Android player).
// Only UnitySendMessage is called by the tree. Instead of handing the message to a running
// Unity scene it records it in UnityPlayer.messages (each entry {object, method, message})
// and logs one line "UnitySendMessage object.method(message)" to android.util.Log and System.out.
// The host (example or test) reads UnityPlayer.messages; it may clear() the list itself.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

	/** Every message sent to Unity, in order: {object, method, message}. */
	public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

	public static void UnitySendMessage(String object, String method, String message) {
		messages.add(new String[] { object, method, message });
		String line = "UnitySendMessage " + object + "." + method + "(" + message + ")";
		Log.i("Unity", line);
		System.out.println(line);
	}
}
