// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, which no registry serves here: the result codes the app compares against.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
