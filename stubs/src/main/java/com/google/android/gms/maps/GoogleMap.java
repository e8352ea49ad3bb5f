// Stand-in for the Google Maps SDK class of this name (no Play services renderer on this host): keeps the camera,
// the map type, the listeners and the shapes it was given (drawing none). Camera updates fire move-started, move
// and idle on the main looper; touches on the map's view do what a real map does: a drag pans the camera
// (REASON_GESTURE), a tap on a marker's icon is a marker click (the default handling centres the marker,
// REASON_API_ANIMATION), any other tap is a map click. The map is loaded once its view exists.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private View view;
    private boolean loaded;
    private boolean dragging;
    private float downX, downY, lastX, lastY;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMapLoadedCallback mapLoadedCallback;

    GoogleMap(View view) {
        attach(view);
        handler.post(() -> {
            loaded = true;
            setOnMapLoadedCallback(mapLoadedCallback);
        });
    }

    void attach(View view) {
        this.view = view;
        view.setOnTouchListener((v, event) -> onTouch(event));
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        move(update.position, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once with the same start, move and idle calls as moveCamera, unlike the SDK,
        // which animates the camera over time and fires onCameraMove repeatedly.
        move(update.position, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    // Zoom is kept within 2..21, the normal map's range.
    private void move(CameraPosition position, int reason) {
        // Tilt and bearing are reset to 0 here; the SDK keeps those of the update.
        camera = new CameraPosition(position.target, Math.max(2f, Math.min(21f, position.zoom)), 0f, 0f);
        handler.post(() -> {
            moveStarted(reason);
            moved();
            idle();
        });
    }

    private void moveStarted(int reason) {
        if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(reason);
    }

    private void moved() {
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
    }

    private void idle() {
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    // The view's size, or the screen's while the view is not laid out.
    public Projection getProjection() {
        int w = view.getWidth(), h = view.getHeight();
        if (w == 0 || h == 0) {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            w = metrics.widthPixels;
            h = metrics.heightPixels;
        }
        return new Projection(camera, w, h);
    }

    private boolean onTouch(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // Only one-finger drags and taps are handled; the SDK's pinch and double-tap zoom do
        // nothing here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    moveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                }
                if (dragging) {
                    Projection p = getProjection();
                    LatLng target = p.fromScreenLocation(new Point(Math.round(p.width / 2f + lastX - x), Math.round(p.height / 2f + lastY - y)));
                    camera = new CameraPosition(target, camera.zoom, 0f, 0f);
                    lastX = x;
                    lastY = y;
                    moved();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    idle();
                } else {
                    tap(x, y);
                }
                break;
        }
        return true;
    }

    private void tap(float x, float y) {
        Projection p = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.hitBy(p, x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    // The default only centres the marker; the SDK also opens its info window.
                    move(new CameraPosition(marker.getPosition(), camera.zoom, 0f, 0f), OnCameraMoveStartedListener.REASON_API_ANIMATION);
                }
                return;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(p.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public Polygon addPolygon(PolygonOptions options) {
        return new Polygon(options, polygons);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, circles);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        // The options and their tile provider are ignored here; the SDK fetches and draws tiles
        // from the provider.
        return new TileOverlay(tileOverlays);
    }

    // Not in the SDK (a real map shows them on screen): what the map holds, for a test to look at.
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
    public List<Polygon> getPolygons() { return new ArrayList<>(polygons); }
    public List<Circle> getCircles() { return new ArrayList<>(circles); }
    public List<TileOverlay> getTileOverlays() { return new ArrayList<>(tileOverlays); }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        // Kept but never called here, as no info window opens; the SDK calls it when one is
        // tapped.
        infoWindowClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    // Called once the map has loaded; at once if it already has.
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = loaded ? null : callback;
        if (loaded && callback != null) callback.onMapLoaded();
    }
}
