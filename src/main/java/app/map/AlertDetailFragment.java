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
import app.util.f_2;

import java.lang.reflect.Field;

/**
 * Renders one alert as a read-only preference screen. The alert is loaded by the id stored under
 * ARG_KEY in the arguments.
 */
public final class AlertDetailFragment extends androidx.preference.d_2 {

    private static final String ARG_KEY = "id";

    public static final AlertDetailFragment.Companion Companion = new AlertDetailFragment.Companion(null);

    /**
     * Builds a preference screen for a detailed alert view.
     * @param alert Alert to display.
     */
    private PreferenceScreen buildAlertScreen(GDACSAlert alert) {
        PreferenceScreen root = this.Y1().a(this.t());

        // getDeclaredFields returns fields in no particular order, so the order of the rows
        // between coordinates and time span is not fixed.
        Field[] fields = GDACSAlert.class.getDeclaredFields();

        x.a_2.d(this.x1(), R.drawable.no_enclosure_image);
        // The placeholder is decoded first and kept unless the alert carries a non-empty enclosure
        // stream.
        Bitmap decodedByte = BitmapFactory.decodeResource(this.Q(), R.drawable.no_enclosure_image);
        AlertUtils.Companion alertUtils = AlertUtils.companion;
        if (alert.getEnclosureStream().length() > 0) {
            decodedByte = drarovel.util.BitmapUtils.companion.decodeBitmap(alert.getEnclosureStream());
            // Scaled to 200×100 dp regardless of the source aspect ratio.
            int decodedByteWidth = drarovel.util.BitmapUtils.companion.dpToPx(this.x1(), 200);
            int decodedByteHeight = drarovel.util.BitmapUtils.companion.dpToPx(this.x1(), 100);
            decodedByte = Bitmap.createScaledBitmap(decodedByte, decodedByteWidth, decodedByteHeight, false);
        }

        Preference enclosurePreference = new AlertDetailFragment.EnclosurePreference(this.x1(), decodedByte);
        enclosurePreference.B0("prefsKeyImageView");
        enclosurePreference.G0(false);
        enclosurePreference.C0(R.layout.preference_enclosure);
        root.T0(enclosurePreference);

        Context context = this.t();
        Preference coordPreference = new Preference(context);
        coordPreference.z0(false);
        coordPreference.M0("Coordinates (lat, lng)");
        coordPreference.H0(alert.getLat() + ", " + alert.getLng());
        coordPreference.G0(false);
        root.T0(coordPreference);

        for (Field field: fields){
            field.setAccessible(true);
            // Fields that are not String, Double or Integer, and fields that cannot be read, show
            // an empty summary.
            String value = "";
            try {
                Object obj = field.get(alert);
                if (obj instanceof String) {
                    value = (String) obj;
                }
                else if (obj instanceof Double || obj instanceof Integer)
                {
                    value = obj.toString();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            String fieldName = field.getName();
            f_2.d(fieldName, "fieldName");
            // Skips fields that have their own rows (lat, lng, fromDate, toDate) or hold image
            // data (enclosure, enclosureStream), plus CREATOR, serialVersionUID and $change.
            boolean fIsFiltered = new a3.c_2("^CREATOR$|^serialVersionUID$|^\\$change$|^enclosure$|^enclosureStream$|^lat$|^lng$|^fromDate$|^toDate$").a(fieldName);
            if (fIsFiltered) continue;

            Context contextTmp = this.t();
            Preference customPref = new Preference(contextTmp);
            customPref.z0(false);
            customPref.M0(alertUtils.humanizeName(fieldName));
            customPref.H0(value);
            customPref.G0(false);

            // Matches any name starting with "link". Several such fields would share the key
            // "prefsKeyLink".
            if (new a3.c_2("^link").a(fieldName)) {
                customPref.B0("prefsKeyLink");
                customPref.G0(true);
                customPref.A0(alertUtils.createViewUrlIntent(value));
            }

            root.T0(customPref);
        }

        Context context2 = this.t();
        Preference timeSpanPreference = new Preference(context2);
        timeSpanPreference.z0(false);
        timeSpanPreference.M0("Time Span (Start - End)");
        timeSpanPreference.H0(alert.getFromDate() + "\n"+ alert.getToDate());
        timeSpanPreference.G0(false);
        root.T0(timeSpanPreference);

        f_2.d(root, "root");
        return root;
    }

    /**
     * Load an alert from the alert repository
     * @param alertID ID of the alert to retrieve
     */
    private GDACSAlert loadAlert(String alertID) {
        AlertRepository o = AlertRepository.factory.getInstance(this.x1());

        f_2.c(alertID);
        return o.getAlert(this.x1(), alertID);
    }

    @Override
    public void d2(Bundle savedInstanceState, String rootKey) {
        // With no arguments hasKey is null, and unboxing it in the if below throws
        // NullPointerException.
        Boolean hasKey = (this.A() == null) ? null : this.A().containsKey(ARG_KEY);
        f_2.c(hasKey);

        if (hasKey) {
            Bundle args = this.A();
            GDACSAlert alert = loadAlert(args != null ? args.getString(ARG_KEY) : null);

            // If no alert is found, no screen is set.
            if (alert != null) {
                PreferenceScreen myScreen = buildAlertScreen(alert);
                k2(myScreen);
            }
        }
        F1(true);
    }

    /**
     * Replace the enclosure preview on the preference hierarchy
     * @param bitmap Bitmap to replace the placeholder preview with.
     */
    public final void setEnclosureBitmap(Bitmap bitmap) {
        f_2.e(bitmap, "bitmap");
        // Relies on "prefsKeyImageView" being used only by the EnclosurePreference added in
        // buildAlertScreen; any other type under that key fails the cast.
        AlertDetailFragment.EnclosurePreference enclosurePreference = (AlertDetailFragment.EnclosurePreference)this.g("prefsKeyImageView");
        if (enclosurePreference != null) {
            enclosurePreference.setBitmap(bitmap);
        }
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

        public Companion(v2.d_2 constructorMarker) {
            this();
        }
    }

    /**
     * Shows the enclosure image. bitmap starts as the placeholder and is replaced through
     * setBitmap, which also requests a redraw.
     */
    private static final class EnclosurePreference extends Preference {
        private final Bitmap placeholderBitmap;
        private Bitmap bitmap;

        /**
         * Set a new bitmap and invalidate the image view
         * @param bitmap Bitmap to replace the preview with
         */
        public final void setBitmap(Bitmap bitmap) {
            f_2.e(bitmap, "bitmap");
            this.bitmap = bitmap;
            this.T();
        }

        @Override
        public void a0(androidx.preference.h_2 holder) {
            super.a0(holder);
            View _holder = (holder == null) ? null : holder.a;
            // The layout must contain imageTitle and image_view, because neither lookup is
            // null-checked.
            f_2.c(_holder);
            TextView mTitle = _holder.findViewById(R.id.imageTitle);

            ImageView imageView = _holder.findViewById(R.id.image_view);
            mTitle.setText("Enclosure");
            imageView.setImageBitmap(this.bitmap);
            imageView.invalidate();

        }

        public EnclosurePreference(Context context,
                                   Bitmap bitmap) {
            super(context);
            f_2.e(context, "context");
            f_2.e(bitmap, "bitmap");

            this.placeholderBitmap = bitmap;
            this.bitmap = this.placeholderBitmap;
            this.C0(R.layout.preference_enclosure);
        }
    }


}
