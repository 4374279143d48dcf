// Stand-in for Google Play services' com.google.android.gms.common.api.Api: the key of a service
// (sign-in, Games) that a GoogleApiClient is built with. O is the options type the service takes.
// needsAccount marks a service that only connects while a Google account is on the device.
package com.google.android.gms.common.api;

public final class Api<O> {
    final String mName;
    final boolean mNeedsAccount;

    public Api(String name, boolean needsAccount) {
        mName = name;
        mNeedsAccount = needsAccount;
    }

    @Override
    public String toString() {
        return mName;
    }
}
