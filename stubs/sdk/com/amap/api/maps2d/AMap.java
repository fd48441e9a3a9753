package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the AMap 2D map SDK (not available to this build), written from this app's calls only.
// Holds the camera, the markers and the listeners of a MapView; the first own-location fix centres the camera.
public class AMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    final List<MarkerOptions> mMarkers = new ArrayList<>();
    LatLng mMyLocation;
    private OnMapClickListener mOnMapClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMapLoadedListener mOnMapLoadedListener;
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;

    private final LocationSource.OnLocationChangedListener mMyLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    boolean first = mMyLocation == null;
                    mMyLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    if (first) {
                        setCamera(new CameraPosition(mMyLocation, mCamera.zoom));
                    } else {
                        mMapView.invalidate();
                    }
                }
            };

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    /**
     * Only the update's zoom is applied and the target kept, unlike the SDK, where an update such
     * as a new LatLng also moves the centre.
     */
    public void moveCamera(CameraUpdate update) {
        setCamera(new CameraPosition(mCamera.target, update.zoom));
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mOnMapLoadedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        mLocationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled || mLocationSource == null) {
            return;
        }
        mMyLocationEnabled = enabled;
        if (enabled) {
            mLocationSource.activate(mMyLocationListener);
        } else {
            mLocationSource.deactivate();
        }
    }

    public void clear() {
        mMarkers.clear();
        mMapView.invalidate();
    }

    /**
     * Returns a new Marker not tied to the stored options, so changing or removing it does not
     * touch the drawn markers, unlike the SDK.
     */
    public Marker addMarker(MarkerOptions options) {
        mMarkers.add(options);
        mMapView.invalidate();
        return new Marker();
    }

    void loaded() {
        if (mOnMapLoadedListener != null) {
            mOnMapLoadedListener.onMapLoaded();
        }
        setCamera(mCamera);
    }

    /** MapView.onResume: 重新激活定位源 */
    void resume() {
        if (mMyLocationEnabled) {
            mLocationSource.activate(mMyLocationListener);
        }
    }

    void click(LatLng latLng) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(latLng);
        }
    }

    private void setCamera(CameraPosition position) {
        mCamera = position;
        mMapView.invalidate();
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(position);
            mOnCameraChangeListener.onCameraChangeFinish(position);
        }
    }
}
