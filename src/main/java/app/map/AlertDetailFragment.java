/*
 * Shows one alert as a read-only preference list built in code. onCreatePreferences reads the
 * event ID stored under the "id" argument key, loads the alert from AlertRepository and, when one
 * is found, replaces the screen with buildAlertScreen's result. That screen puts an enclosure
 * image row first, then coordinates, then one row per remaining declared field of GDACSAlert read
 * by reflection, then the time span. setEnclosureBitmap later swaps the image by finding the
 * enclosure row under its key and letting it rebind.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.alerts.AlertRepository;
import com.mivalix.drarovel.R;
import com.mivalix.drarovel.model.webdata.GDACSAlert;
import drarovel.util.AlertUtils;
import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Field;

public final class AlertDetailFragment extends androidx.preference.PreferenceFragmentCompat {

    /**
     * Argument key for the event ID, also exposed through getArgKey().
     */
    private static final String ARG_KEY = "id";

    public static final AlertDetailFragment.Companion Companion = new AlertDetailFragment.Companion(null);

    /**
     * Builds a preference screen for a detailed alert view.
     * @param alert Alert to display.
     */
    private PreferenceScreen buildAlertScreen(GDACSAlert alert) {
        PreferenceScreen root = this.getPreferenceManager().createPreferenceScreen(this.getActivity());

        Field[] fields = GDACSAlert.class.getDeclaredFields();

        // Starts as the bundled placeholder image and is replaced only when the alert carries a
        // non-empty enclosure stream.
        Bitmap decodedByte = BitmapFactory.decodeResource(this.getResources(), R.drawable.no_enclosure_image);
        AlertUtils.Companion alertUtils = AlertUtils.Companion;
        if (alert.getEnclosureStream().length() > 0) {
            decodedByte = drarovel.util.BitmapUtils.companion.decodeBitmap(alert.getEnclosureStream());
            // Width and height come from dpToPx with 200 and 100; createScaledBitmap then
            // stretches the image to that size without keeping its aspect ratio.
            int decodedByteWidth = drarovel.util.BitmapUtils.companion.dpToPx(this.requireContext(), 200);
            int decodedByteHeight = drarovel.util.BitmapUtils.companion.dpToPx(this.requireContext(), 100);
            decodedByte = Bitmap.createScaledBitmap(decodedByte, decodedByteWidth, decodedByteHeight, false);
        }

        Preference enclosurePreference = new AlertDetailFragment.EnclosurePreference(this.requireContext(), decodedByte);
        // setEnclosureBitmap finds this row again through this key.
        enclosurePreference.setKey("prefsKeyImageView");
        enclosurePreference.setSelectable(false);
        enclosurePreference.setLayoutResource(R.layout.preference_enclosure);
        root.addPreference(enclosurePreference);

        Context context = this.getActivity();
        Preference coordPreference = new Preference(context);
        coordPreference.setIconSpaceReserved(false);
        coordPreference.setTitle("Coordinates (lat, lng)");
        coordPreference.setSummary(alert.getLat() + ", " + alert.getLng());
        coordPreference.setSelectable(false);
        root.addPreference(coordPreference);

        // getDeclaredFields returns fields in no guaranteed order, so the order of these rows is
        // not fixed; setAccessible lets private fields be read.
        for (Field field: fields){
            field.setAccessible(true);
            String value = "";
            try {
                Object obj = field.get(alert);
                // Only String, Double and Integer values are shown; null or any other type leaves
                // the summary empty.
                if (obj instanceof String) {
                    value = (String) obj;
                }
                else if (obj instanceof Double || obj instanceof Integer)
                {
                    value = obj.toString();
                }
            } catch (IllegalAccessException e) {
                // A read failure is only logged, and unless the name is filtered below the row is
                // still added with an empty summary.
                e.printStackTrace();
            }
            String fieldName = field.getName();
            Intrinsics.checkNotNullExpressionValue(fieldName, "fieldName");
            // Each alternative is anchored, so only these exact names are skipped: CREATOR,
            // serialVersionUID and $change, the enclosure fields shown as the image, and lat, lng,
            // fromDate and toDate, which have their own rows.
            boolean fIsFiltered = new kotlin.text.Regex("^CREATOR$|^serialVersionUID$|^\\$change$|^enclosure$|^enclosureStream$|^lat$|^lng$|^fromDate$|^toDate$").containsMatchIn(fieldName);
            if (fIsFiltered) continue;

            Context contextTmp = this.getActivity();
            Preference customPref = new Preference(contextTmp);
            customPref.setIconSpaceReserved(false);
            customPref.setTitle(alertUtils.humanizeName(fieldName));
            customPref.setSummary(value);
            customPref.setSelectable(false);

            // Any field whose name starts with "link" becomes a tappable row that opens its value
            // through the intent from createViewUrlIntent; every such row shares the key
            // "prefsKeyLink".
            if (new kotlin.text.Regex("^link").containsMatchIn(fieldName)) {
                customPref.setKey("prefsKeyLink");
                customPref.setSelectable(true);
                customPref.setIntent(alertUtils.createViewUrlIntent(value));
            }

            root.addPreference(customPref);
        }

        Context context2 = this.getActivity();
        Preference timeSpanPreference = new Preference(context2);
        timeSpanPreference.setIconSpaceReserved(false);
        timeSpanPreference.setTitle("Time Span (Start - End)");
        timeSpanPreference.setSummary(alert.getFromDate() + "\n"+ alert.getToDate());
        timeSpanPreference.setSelectable(false);
        root.addPreference(timeSpanPreference);

        Intrinsics.checkNotNullExpressionValue(root, "root");
        return root;
    }

    /**
     * Load an alert from the alert repository
     * @param alertID ID of the alert to retrieve
     */
    private GDACSAlert loadAlert(String alertID) {
        AlertRepository repository = AlertRepository.factory.getInstance(this.requireContext());

        // A null ID throws here, before the repository is queried.
        Intrinsics.checkNotNull(alertID);
        return repository.getAlert(this.requireContext(), alertID);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Null arguments make hasKey null, so the next check throws; callers must always pass an
        // arguments bundle.
        Boolean hasKey = (this.getArguments() == null) ? null : this.getArguments().containsKey(ARG_KEY);
        Intrinsics.checkNotNull(hasKey);

        if (hasKey) {
            Bundle args = this.getArguments();
            GDACSAlert alert = loadAlert(args != null ? args.getString(ARG_KEY) : null);

            if (alert != null) {
                PreferenceScreen myScreen = buildAlertScreen(alert);
                setPreferenceScreen(myScreen);
            }
        }
        setHasOptionsMenu(true);
    }

    /**
     * Replace the enclosure preview on the preference hierarchy
     * @param bitmap Bitmap to replace the placeholder preview with.
     */
    public final void setEnclosureBitmap(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        AlertDetailFragment.EnclosurePreference enclosurePreference = this.findPreference("prefsKeyImageView");
        // Does nothing when the screen was never built, for example when no alert was loaded.
        if (enclosurePreference != null) {
            enclosurePreference.setBitmap(bitmap);
        }
    }

    public static final String getArgKey() {
        return Companion.getArgKey();
    }

    /**
     * Companion object
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Return the key that can be used to store the event ID into a bundle
         *
         * @return The key to store the event ID with
         */
        public final String getArgKey() {
            return AlertDetailFragment.ARG_KEY;
        }

        /**
         * Public constructor that ignores its marker argument and delegates to the private one;
         * the static Companion field is created through it.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    private static final class EnclosurePreference extends Preference {
        private final Bitmap placeholderBitmap;
        private Bitmap bitmap;

        /**
         * Set a new bitmap and invalidate the image view
         * @param bitmap Bitmap to replace the preview with
         */
        public final void setBitmap(Bitmap bitmap) {
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");
            this.bitmap = bitmap;
            // notifyChanged makes the list rebind this row, which runs onBindViewHolder with the
            // new bitmap.
            this.notifyChanged();
        }

        @Override
        public void onBindViewHolder(androidx.preference.PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);
            View itemView = (holder == null) ? null : holder.itemView;
            Intrinsics.checkNotNull(itemView);
            // The layout must contain R.id.imageTitle and R.id.image_view, or these lookups return
            // null and the calls below throw.
            TextView mTitle = itemView.findViewById(R.id.imageTitle);

            ImageView imageView = itemView.findViewById(R.id.image_view);
            mTitle.setText("Enclosure");
            imageView.setImageBitmap(this.bitmap);
            imageView.invalidate();

        }

        public EnclosurePreference(Context context,
                                   Bitmap bitmap) {
            super(context);
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");

            this.placeholderBitmap = bitmap;
            this.bitmap = this.placeholderBitmap;
            this.setLayoutResource(R.layout.preference_enclosure);
        }
    }


}
