// Stand-in for Google Play services base (not served by any registry): the result codes used here.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
