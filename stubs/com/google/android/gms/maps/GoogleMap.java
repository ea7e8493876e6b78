// Stand-in for Google Play services (maps): play-services-maps only works with the Play services
// app, which is absent here, so this plain Java version is used instead.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map behind a SupportMapFragment. It draws nothing: it keeps the camera, the settings and
 * the markers, polylines and polygons, and turns taps on the fragment's view into marker and map
 * clicks. Camera updates take effect at once.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;
    /** A tap this close to a marker's position, in pixels, is a click on the marker. */
    private static final double MARKER_TOUCH_RADIUS = 24.0;

    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {

        /** Returns true when the click is handled, false to let the map show the info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {

        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {

        void onCameraIdle();
    }

    public interface OnMyLocationButtonClickListener {

        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationClickListener {

        void onMyLocationClick(Location location);
    }

    public interface OnMapLoadedCallback {

        void onMapLoaded();
    }

    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<Polygon> mPolygons = new ArrayList<>();
    private final int[] mPadding = new int[4];
    private View mSurface;
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mTrafficEnabled;
    private boolean mMyLocationEnabled;

    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnCameraIdleListener mOnCameraIdleListener;
    private OnMyLocationButtonClickListener mOnMyLocationButtonClickListener;
    private OnMyLocationClickListener mOnMyLocationClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    private float mDownX;
    private float mDownY;

    private final Marker.Host mMarkerHost = new Marker.Host() {
        @Override
        public void removeMarker(Marker marker) {
            mMarkers.remove(marker);
        }

        @Override
        public void showInfoWindow(Marker marker) {
            for (Marker other : mMarkers) {
                if (other != marker) {
                    other.hideInfoWindow();
                }
            }
            if (mInfoWindowAdapter != null && mInfoWindowAdapter.getInfoWindow(marker) == null) {
                mInfoWindowAdapter.getInfoContents(marker);
            }
        }
    };

    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    boolean still = Math.abs(event.getX() - mDownX) <= slop
                            && Math.abs(event.getY() - mDownY) <= slop;
                    boolean quick = event.getEventTime() - event.getDownTime()
                            < ViewConfiguration.getLongPressTimeout();
                    if (still && quick) {
                        onTap(event.getX(), event.getY());
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    GoogleMap(View surface) {
        setSurface(surface);
    }

    /** Attaches the map to the view that SupportMapFragment made for it. */
    void setSurface(View surface) {
        mSurface = surface;
        surface.setOnTouchListener(mTouchListener);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /**
     * Applies the update at once, then calls the camera change and idle listeners. The zoom is
     * kept between 2 and 21.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.change.apply(mCamera, mSurface.getWidth(),
                mSurface.getHeight());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        mCamera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCamera);
        }
        if (mOnCameraIdleListener != null) {
            mOnCameraIdleListener.onCameraIdle();
        }
    }

    /** There is no animation here: this is the same as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(mCamera, mSurface.getWidth(), mSurface.getHeight());
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkerHost, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(mPolylines, options);
        mPolylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(mPolygons, options);
        mPolygons.add(polygon);
        return polygon;
    }

    /** Removes every marker, polyline and polygon. */
    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
        mPolygons.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /** Kept only: the stand-in draws no info windows, so nothing clicks them. */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    /** Kept only: the stand-in draws no my-location button, so nothing clicks it. */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mOnMyLocationButtonClickListener = listener;
    }

    /** Kept only: the stand-in draws no my-location dot, so nothing clicks it. */
    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        mOnMyLocationClickListener = listener;
    }

    /** The stand-in has nothing to load, so the callback is posted to the main thread at once. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /** Stand-in inspection for tests: a copy of the markers now on the map. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** Stand-in inspection for tests: a copy of the polylines now on the map. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    /** Stand-in inspection for tests: a copy of the polygons now on the map. */
    public List<Polygon> getPolygons() {
        return new ArrayList<>(mPolygons);
    }

    /** Stand-in inspection for tests: the padding as {left, top, right, bottom}. */
    public int[] getPadding() {
        return mPadding.clone();
    }

    /**
     * A tap near a marker clicks the nearest such marker; when no listener handles the click, its
     * info window is shown. A tap anywhere else is a map click at the LatLng under it.
     */
    private void onTap(float x, float y) {
        Projection projection = getProjection();
        Marker touched = null;
        double nearest = MARKER_TOUCH_RADIUS;
        for (Marker marker : mMarkers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(point.x - x, point.y - y);
            // On a tie the marker added later, which is drawn on top, wins.
            if (distance <= nearest) {
                nearest = distance;
                touched = marker;
            }
        }
        if (touched != null) {
            if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(touched)) {
                touched.showInfoWindow();
            }
        } else if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(projection.fromScreenLocation(
                    new Point(Math.round(x), Math.round(y))));
        }
    }
}
