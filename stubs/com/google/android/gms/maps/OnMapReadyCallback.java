// Stand-in for Google Play services Maps' OnMapReadyCallback, which needs Google's servers.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
