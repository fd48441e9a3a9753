package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

// Stand-in for the AMap 2D map SDK (not available to this build), written from this app's calls only.
// A placeholder map: a plain fill with the markers (red) and the own location (blue) as dots. Pixels map
// linearly to degrees around the camera target by zoom; a tap becomes OnMapClickListener.onMapClick.
public class MapView extends View {

    private final AMap mMap = new AMap(this);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownX;
    private float mDownY;

    private final Runnable mLoaded = new Runnable() {
        @Override
        public void run() {
            mMap.loaded();
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        mHandler.post(mLoaded);
    }

    public void onResume() {
        mMap.resume();
    }

    /**
     * Does nothing here, while AMap's MapView.onPause pauses the map's drawing.
     */
    public void onPause() {
    }

    /**
     * The map state is not written to outState here, unlike AMap's MapView, which saves the map's
     * current state.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        mHandler.removeCallbacks(mLoaded);
        mMap.setMyLocationEnabled(false);
    }

    /** 每像素的经度数; 纬度再乘以 cos(纬度) */
    private double degreesPerPixel() {
        return 360 / (256 * Math.pow(2, mMap.mCamera.zoom));
    }

    private double latScale() {
        return Math.cos(Math.toRadians(mMap.mCamera.target.latitude));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEAE6DC);
        for (MarkerOptions marker : mMap.mMarkers) {
            drawDot(canvas, marker.getPosition(), 0xFFE53935);
        }
        drawDot(canvas, mMap.mMyLocation, 0xFF1E88E5);
    }

    private void drawDot(Canvas canvas, LatLng p, int color) {
        if (p == null) {
            return;
        }
        CameraPosition camera = mMap.mCamera;
        double d = degreesPerPixel();
        float x = (float) (getWidth() / 2f + (p.longitude - camera.target.longitude) / d);
        float y = (float) (getHeight() / 2f - (p.latitude - camera.target.latitude) / (d * latScale()));
        mPaint.setColor(color);
        canvas.drawCircle(x, y, 6 * getResources().getDisplayMetrics().density, mPaint);
    }

    /**
     * Only a short tap is handled, so a drag or pinch neither pans nor zooms this map, unlike
     * AMap's MapView, which moves the camera on such gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            CameraPosition camera = mMap.mCamera;
            double d = degreesPerPixel();
            mMap.click(new LatLng(camera.target.latitude - (event.getY() - getHeight() / 2f) * d * latScale(),
                    camera.target.longitude + (event.getX() - getWidth() / 2f) * d));
        }
        return true;
    }
}
