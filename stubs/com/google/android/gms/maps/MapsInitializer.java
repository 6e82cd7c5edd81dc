// Stand-in for Google Play services Maps' MapsInitializer, which needs Google's servers: nothing to set up here.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return 0;
    }
}
