// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesRepairableException
// (Google Play services present but needing an update). Only caught in this tree; the stand-ins
// never throw it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
