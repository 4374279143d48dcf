// Stand-in for Google Play services' com.google.android.gms.common.api.Scope: an OAuth scope a
// GoogleApiClient asks for (held only; the stand-in grants no tokens for it).
package com.google.android.gms.common.api;

public final class Scope {
    private final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }

    @Override
    public String toString() {
        return mUri;
    }
}
