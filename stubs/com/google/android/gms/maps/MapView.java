// Stand-in for Google Play services Maps' MapView, which needs Google's servers: a plain view that hands out
// its GoogleMap and draws a flat background with the markers around the camera target (no tiles).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapView extends FrameLayout {

    private final GoogleMap mMap = new GoogleMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMap.getMapType() == GoogleMap.MAP_TYPE_NONE) {
            return;
        }
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xD8));
        LatLng target = mMap.getCameraTarget();
        if (target == null) {
            return;
        }
        // Pixels per degree double with each zoom level, as on a web map (256 px tiles).
        double pxPerDegree = 256.0 * Math.pow(2, mMap.getZoom()) / 360.0;
        float radius = 8 * getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        for (MarkerOptions marker : mMap.getMarkers()) {
            LatLng p = marker.getPosition();
            if (p == null) {
                continue;
            }
            float x = (float) (getWidth() / 2.0 + (p.longitude - target.longitude) * pxPerDegree);
            float y = (float) (getHeight() / 2.0 - (p.latitude - target.latitude) * pxPerDegree);
            canvas.drawCircle(x, y, radius, mPaint);
        }
    }
}
