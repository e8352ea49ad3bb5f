/*
 * Shows the positions of a list of GDACS alerts as a heatmap tile overlay on a GoogleMap.
 * setOverlayVisible stores visibility in the base class. When visible, refresh removes the current
 * tile overlay, and buildOverlay turns each alert's latitude and longitude into a point, builds a
 * HeatmapTileProvider from the points and adds a new tile overlay, keeping its handle in overlay.
 * When hidden, the overlay is removed.
 */
package app.map;

import android.content.Context;

import com.mivalix.drarovel.model.webdata.GDACSAlert;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.maps.android.heatmaps.HeatmapTileProvider;

public final class HeatmapOverlay extends BaseMapOverlay {
    /**
     * Held by reference as passed in, so changes to the list show up at the next refresh.
     */
    private final List<GDACSAlert> alerts;
    private TileOverlay overlay;

    public static final class Companion {

        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        new Companion(null);
    }

    public HeatmapOverlay(Context context, GoogleMap googleMap, List<GDACSAlert> list) {
        super(context, googleMap, "HeatmapOverlay");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(googleMap, "map");
        Intrinsics.checkNotNullParameter(list, "incidents");
        this.alerts = list;
    }

    private final void buildOverlay() {
        // With no alerts, no provider is built and no tile overlay is added.
        if (this.alerts.isEmpty()) {
            return;
        }
        ArrayList<LatLng> points = new ArrayList<>();
        int i = 0;
        int last = this.alerts.size() - 1;
        if (last >= 0) {
            while (true) {
                GDACSAlert alert = this.alerts.get(i);
                points.add(new LatLng(alert.getLat(), alert.getLng()));
                if (i == last) {
                    break;
                }
                ++i;
            }
        }

        HeatmapTileProvider provider = new HeatmapTileProvider.Builder().data(points).build();
        // Any earlier overlay is taken off before the new one is added, so the map carries one
        // heatmap layer from this object.
        TileOverlay tileOverlay = this.overlay;
        if (tileOverlay != null) {
            tileOverlay.remove();
        }

        this.overlay = this.getMap().addTileOverlay(new TileOverlayOptions().tileProvider(provider));
    }

    protected void removeOverlay() {
        TileOverlay tileOverlay = this.overlay;
        if (tileOverlay != null) {
            tileOverlay.remove();
        }
    }

    public void setOverlayVisible(boolean visible) {
        this.setVisible(visible);
        if (this.isVisible()) {
            this.refresh();
        }
        else {
            this.removeOverlay();
        }
    }

    protected void refresh() {
        this.removeOverlay();
        this.buildOverlay();
    }
}
