// Stand-in for Google Play services Maps' GoogleMap, which needs Google's servers: keeps the camera, the
// markers and the map type, and has its MapView redraw them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView mView;
    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    private LatLng mCameraTarget;
    private float mZoom;
    private int mMapType = MAP_TYPE_NORMAL;

    GoogleMap(MapView view) {
        mView = view;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.mTarget;
        mZoom = update.mZoom;
        mView.invalidate();
    }

    /**
     * Returns nothing, unlike the Maps API, whose addMarker returns the created Marker so it can
     * be moved or removed later.
     */
    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
        mView.invalidate();
    }

    public void clear() {
        mMarkers.clear();
        mView.invalidate();
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
        mView.invalidate();
    }

    LatLng getCameraTarget() {
        return mCameraTarget;
    }

    float getZoom() {
        return mZoom;
    }

    List<MarkerOptions> getMarkers() {
        return mMarkers;
    }
}
