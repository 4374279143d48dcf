// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesNotAvailableException
// (Google Play services missing on the device). Only caught in this tree; the stand-ins never throw it.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
