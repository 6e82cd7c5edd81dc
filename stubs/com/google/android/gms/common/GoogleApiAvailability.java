// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability, which no registry serves here: Play services are taken as present, since the stand-ins of the Firebase clients that need them run on this machine.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(final Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Without the Play Store nothing can install or update the services, so no error is resolvable.
     */
    public boolean isUserResolvableError(final int errorCode) {
        return false;
    }

    public Dialog getErrorDialog(final Activity activity, final int errorCode, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Les services Google Play ne sont pas disponibles (code " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
