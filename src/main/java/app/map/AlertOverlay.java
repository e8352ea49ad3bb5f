/*
 * Draws one map marker per alert and keeps the markers in the list inherited from BaseMapOverlay.
 * updateVisibility sets the shared visible flag and then either rebuilds all markers or removes
 * them. refreshMarkers always clears before adding, so repeated calls do not stack duplicate
 * markers. computeBounds gives a box around every alert position, or null when there are no
 * alerts.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.mivalix.drarovel.R;
import com.mivalix.drarovel.model.webdata.GDACSAlert;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import drarovel.util.AlertUtils;
import kotlin.jvm.internal.Intrinsics;

public final class AlertOverlay extends BaseMapOverlay {

    /**
     * Alert list given at construction; the overlay reads it on every refresh and never changes
     * it.
     */
    private final List<GDACSAlert> alerts;

    static {
        new Companion(null);
    }

    public LatLngBounds computeBounds() {
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        Intrinsics.checkNotNullExpressionValue(bounds, "builder()");

        // n is the last index; with an empty list it is -1 and the loop is skipped.
        int n = this.alerts.size() - 1;
        if (0 <= n) {
            int i = 0;

            do {
                int j = i++;
                GDACSAlert alert = this.alerts.get(j);
                bounds.include(new LatLng(alert.getLat(), alert.getLng()));
            } while(i <= n);
        }

        // LatLngBounds.Builder.build() throws IllegalStateException when no point was included, so
        // an empty list returns null instead.
        return !this.alerts.isEmpty() ? bounds.build() : null;
    }

    /**
     * Add all alert markers to the map to be visualized
     */
    private final void addAlertMarkers() {
        if (this.alerts.isEmpty()) {
            return;
        } else {
            int n = this.alerts.size() - 1;
            if (0 <= n) {
                int i = 0;
                do {
                    int j = i++;
                    GDACSAlert alert = this.alerts.get(j);
                    String pubDate = alert.getPubDate();
                    String level = alert.getAlertLevel();
                    String type = alert.getEventType();
                    String snippet = alert.getCountry();
                    LatLng location = new LatLng(alert.getLat(), alert.getLng());
                    AlertUtils.Companion alertUtils = AlertUtils.Companion;
                    String format = this.getContext().getString(R.string.feed_date_format);
                    Intrinsics.checkNotNullExpressionValue(format, "mContext.getString(R.string.feed_date_format)");
                    // pubDate is parsed with R.string.feed_date_format; when parsing gives null
                    // the current time is used, so getAlertMarkerBitmap always receives a date.
                    Date parsedAlertDate = alertUtils.parseDate(pubDate, format);
                    if (parsedAlertDate == null) {
                        parsedAlertDate = new Date();
                    }
                    Bitmap bitmap = alertUtils.getAlertMarkerBitmap(this.getContext(), type, level, parsedAlertDate);
                    MarkerOptions alertMarker = new MarkerOptions();
                    alertMarker.position(location);
                    // An anchor of 0.5, 0.5 centres the icon on the alert position instead of the
                    // default bottom-centre point.
                    alertMarker.anchor(0.5F, 0.5F);
                    Locale locale = Locale.US;
                    String layerFormat = "[%d]%s";
                    Object[] formatArgs = new Object[]{j, this.getLayerName()};
                    String.format(locale, layerFormat, Arrays.copyOf(formatArgs, formatArgs.length));
                    String activeCheckboxValue = "%s";
                    formatArgs = new Object[]{snippet};
                    // The snippet is the alert's country text, passed through "%s" in Locale.US.
                    String mr = String.format(locale, activeCheckboxValue, Arrays.copyOf(formatArgs, formatArgs.length));
                    Intrinsics.checkNotNullExpressionValue(mr, "java.lang.String.format(locale, format, *args)");
                    alertMarker.snippet(mr);
                    mr = this.getContext().getString(R.string.feed_date_format);
                    Intrinsics.checkNotNullExpressionValue(mr, "mContext.getString(R.string.feed_date_format)");
                    alertUtils.formatDate(pubDate, mr);
                    // Scale the icon to a normal size
                    alertMarker.icon(
                            BitmapDescriptorFactory.fromBitmap(
                                    Bitmap.createScaledBitmap(bitmap, 48, 48, false)));
                    // Add the marker to the map
                    Marker marker = this.getMap().addMarker(alertMarker);
                    // The tag carries the event ID, so a marker can be mapped back to its alert
                    // through getTag().
                    if (marker != null) {
                        marker.setTag(alert.getEventID());
                    }

                    if (marker != null) {
                        // Only markers actually added are tracked, so clearMarkers removes exactly
                        // these.
                        this.getMarkers().add(marker);
                    }
                } while(i <= n);
            }
        }

    }

    /**
     * Remove all alert markers from the current map view
     */
    protected void clearMarkers() {
        int n = this.getMarkers().size() - 1;
        if (0 <= n) {
            int i = 0;
            do {
                int j = i++;
                // Each marker is removed from the map first; clearing the list afterwards also
                // makes containsMarker false for them.
                this.getMarkers().get(j).remove();
            } while(i <= n);
        }
        this.getMarkers().clear();
    }

    /**
     * Update the visibility of alert markers
     *
     * @param visible Whether alert markers should be visible
     */
    public void updateVisibility(boolean visible) {
        this.setVisible(visible);
        if (this.isVisible()) {
            // Showing rebuilds from the current alert list rather than reusing earlier markers.
            this.refreshMarkers();
        } else {
            this.clearMarkers();
        }

    }

    protected void refreshMarkers() {
        this.clearMarkers();
        this.addAlertMarkers();
    }

    /**
     * Default constructor
     *
     * @param context The current context
     * @param map Google maps instance
     * @param alerts Alert data
     */
    public AlertOverlay(Context context, GoogleMap map,
                        List<GDACSAlert> alerts) {
        // The layer name passed up is "AlertOverlay"; visibility starts false, so no marker exists
        // until updateVisibility(true) or refreshMarkers runs.
        super(context, map, "AlertOverlay");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(map, "map");
        Intrinsics.checkNotNullParameter(alerts, "alerts");
        this.alerts = alerts;
    }

    /**
     * Companion object
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Public constructor that ignores its argument and delegates to the private one.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
