/*
 * Holds the state that map overlays share: the context, the map, a list of the markers the overlay
 * placed, its layer name and a visibility flag that starts false. Subclasses reach these through
 * protected getters and add or remove markers directly in the returned list.
 */
package app.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseMapOverlay {
    private final Context context;

    private final GoogleMap map;

    private final ArrayList<Marker> markers;

    private final String layerName;

    private boolean visible;

    /**
     * Default constructor
     *
     * @param context The current context
     * @param map Google maps instance
     * @param layerName  Name of the overlay
     */
    public BaseMapOverlay(Context context, GoogleMap map, String layerName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(map, "map");
        Intrinsics.checkNotNullParameter(layerName, "layerName");
        this.context = context;
        this.map = map;
        this.markers = new ArrayList<Marker>();
        this.layerName = layerName;
    }

    /**
     * Matches by Marker.equals against markers currently in this overlay's list, so it is false
     * for markers of other overlays or markers already cleared.
     */
    public final boolean containsMarker(Marker marker) {
        Intrinsics.checkNotNullParameter(marker, "marker");
        return this.markers.contains(marker);
    }

    protected final String getLayerName() {
        return this.layerName;
    }

    protected final Context getContext() {
        return this.context;
    }

    protected final GoogleMap getMap() {
        return this.map;
    }

    protected final ArrayList<Marker> getMarkers() {
        return this.markers;
    }

    public final boolean isVisible() { return this.visible; }

    public final void setVisible(boolean visible) { this.visible = visible; }
}
