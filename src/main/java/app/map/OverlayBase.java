/*
 * Holds the map, the context and the shared drawing state for map overlays. That state covers the
 * polylines, polygons and label markers a subclass has added, a stroke color and width, a visible
 * flag, and the camera bounds and zoom a subclass stores after each camera change. addPolyline and
 * addPolygon draw onto the map with the current color and width and record what they create.
 * createLabelOptions renders text into a centered marker icon; subclasses add those markers and
 * clear the lists themselves when they redraw.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import com.google.maps.android.ui.IconGenerator;

public abstract class OverlayBase {
    private LatLngBounds bounds;
    /**
     * Stroke color kept as a long. It is narrowed with (int) to its low 32 bits, which the map
     * reads as ARGB.
     */
    private long color;
    private final Context context;
    private final ArrayList<Marker> labels;
    private final ArrayList<Polyline> lines;
    private final GoogleMap map;
    private final ArrayList<Polygon> polygons;
    private boolean visible;
    private float width;
    private float zoom;

    public OverlayBase(Context context, GoogleMap googleMap) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(googleMap, "map");
        this.context = context;
        this.map = googleMap;
        // Zoom stays 16 until a subclass calls setZoom.
        this.zoom = 16.0f;
        this.lines = new ArrayList();
        this.polygons = new ArrayList();
        this.labels = new ArrayList();
        // 4278190080 is 0xFF000000, so the default stroke is opaque black.
        this.color = 4278190080L;
        this.width = 1.0f;
    }

    /**
     * A new IconGenerator is made for each label. Its background is cleared so only the text is
     * drawn, and the 0.5/0.5 anchor centers the text on lat/lng.
     */
    protected final MarkerOptions createLabelOptions(String label, double lat, double lng) {
        Intrinsics.checkNotNullParameter(label, "label");
        IconGenerator iconGenerator = new IconGenerator(this.context);
        iconGenerator.setBackground(null);
        LatLng position = new LatLng(lat, lng);
        Bitmap image = iconGenerator.makeIcon(label);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.draggable(false);
        markerOptions.snippet("");
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(image));
        markerOptions.position(position);
        markerOptions.anchor(0.5f, 0.5f);
        return markerOptions;
    }

    protected final void addPolygon(List<LatLng> vertices) {
        Intrinsics.checkNotNullParameter(vertices, "vertices");
        PolygonOptions options = new PolygonOptions();
        int i = 0;
        int size = vertices.size() - 1;
        if (size >= 0) {
            while (true) {
                options.add(vertices.get(i));
                if (i == size) {
                    break;
                }
                i++;
            }
        }
        // The fill is transparent, so polygons show only their outline. Color and width are read
        // when the shape is created, so a later setColor does not restyle shapes already on the
        // map.
        options.fillColor(0);
        options.strokeColor((int) this.color);
        options.strokeWidth(this.width);
        // The polygon is recorded in polygons so a subclass can remove it later.
        Polygon polygon = this.map.addPolygon(options);
        Intrinsics.checkNotNullExpressionValue(polygon, "mMap.addPolygon(polygonOptions)");
        this.polygons.add(polygon);
    }

    protected final void addPolyline(List<LatLng> vertices) {
        Intrinsics.checkNotNullParameter(vertices, "vertices");
        PolylineOptions options = new PolylineOptions();
        int i = 0;
        int size = vertices.size() - 1;
        if (size >= 0) {
            while (true) {
                options.add(vertices.get(i));
                if (i == size) {
                    break;
                }
                i++;
            }
        }
        // As in addPolygon, the style is fixed when the line is added, and the polyline is kept in
        // lines.
        options.width(this.width);
        options.color((int) this.color);
        Polyline polyline = this.map.addPolyline(options);
        Intrinsics.checkNotNullExpressionValue(polyline, "mMap.addPolyline(lineOptions)");
        this.lines.add(polyline);
    }

    protected final LatLngBounds getBounds() {
        return this.bounds;
    }

    protected final ArrayList<Marker> getLabels() {
        return this.labels;
    }

    protected final GoogleMap getMap() {
        return this.map;
    }

    protected final ArrayList<Polygon> getPolygons() {
        return this.polygons;
    }

    protected final ArrayList<Polyline> getLines() {
        return this.lines;
    }

    protected final float getZoom() {
        return this.zoom;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    protected final void setBounds(LatLngBounds latLngBounds) {
        this.bounds = latLngBounds;
    }

    public final void setColor(long color) {
        this.color = color;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    protected final void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
