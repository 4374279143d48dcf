// Stand-in for Google Play services' com.google.android.gms.games.Player (a Play Games player).
// Only named as a field type in this tree.
package com.google.android.gms.games;

public interface Player {
}
