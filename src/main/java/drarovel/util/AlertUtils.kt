/*
 * Stateless helpers for an alerts app, all reached through the companion object and working on
 * what callers pass in plus the Android context. They fall into groups: Play Services checks, unit
 * and date conversion, choosing and fading alert marker images, mapping names or navigation ids to
 * alert filters, typed SharedPreferences access, building and launching share, map and Street View
 * intents, describing objects by reflection, loading ads, and a slide animation. Some helpers
 * build on others: describeObject labels fields with humanizeName, and shareAlert formats the
 * publish date with formatDate. getPreference and putPreference are meant as a pair, so a value
 * read back must use the same default type it was stored with.
 */
package drarovel.util

import kotlin.text.Regex
import kotlin.text.RegexOption
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.mivalix.drarovel.R
import com.mivalix.drarovel.model.webdata.GDACSAlert
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min
import org.json.JSONObject
import drarovel.filter.AllAlertsFilter
import drarovel.filter.AlertFilter
import drarovel.filter.CyclonesFilter
import drarovel.filter.DroughtFilter
import drarovel.filter.EarthquakesFilter
import drarovel.filter.FloodsFilter
import drarovel.filter.TsunamiFilter
import drarovel.filter.VolcanoFilter
import drarovel.filter.WildfireFilter

/**
 * Holds no instance state; every helper lives in the companion object, so callers use
 * AlertUtils.name without creating an instance.
 */
class AlertUtils {

    companion object {

        /**
         * Get Play Services status dialog to handle Error resolution
         */
        fun getPlayServicesErrorDialog(activity: Activity): Dialog? {
            // Returns null when Play Services reports SUCCESS; otherwise asks the library for its
            // resolution dialog, which can itself be null for statuses that cannot be resolved.
            // The request code 1 is what the activity receives in onActivityResult when the
            // dialog's flow returns.
            val gaa = GoogleApiAvailability.getInstance()
            val status = gaa.isGooglePlayServicesAvailable(activity)
            var errorDialog: Dialog? = null
            if (status != ConnectionResult.SUCCESS)
                errorDialog = gaa.getErrorDialog(activity, status, 1)

            return errorDialog
        }

        fun dpToPx(context: Context, dp: Int): Int {
            val r = context.resources
            // applyDimension scales by the display density and toInt truncates, so 10 dp at
            // density 2.625 gives 26.25 and returns 26.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), r.displayMetrics).toInt()
        }

        fun findFragmentByTag(activity: FragmentActivity, tag: String): Fragment? {
            // Looks only in the support fragment manager and returns null when no fragment carries
            // the tag.
            return activity.supportFragmentManager.findFragmentByTag(tag)
        }

        /**
         * Parses dateVal with the pattern in the US locale and returns the parsed Date's
         * toString(), not a string in origFormat. A null dateVal or a ParseException yields an
         * empty string, and the exception is only printed.
         */
        fun formatDate(dateVal: String?, origFormat: String): String {
            val formatter = SimpleDateFormat(origFormat, Locale.US)
            var newDateStr = ""
            if (dateVal != null) {
                try {
                    val date = formatter.parse(dateVal)
                    newDateStr = date.toString()
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

            }

            return newDateStr
        }

        /**
         * Picks a drawable from the event type and alert level, both compared case-insensitively,
         * then fades it by the age of pubDate.
         */
        fun getAlertMarkerBitmap(context: Context, eventType: String, alertLevel: String, pubDate: Date): Bitmap {
            val res = context.resources

            val date_now = Date()

            // marker fades with age in days, down to its lowest opacity after two days
            val timeDiff = min((date_now.time - pubDate.time) / 86400000, 2L)
            // Worked values: 0 days gives alpha 255, 1 day gives 155, and 2 or more days give 55.
            val alpha = (255 - 200 * (timeDiff.toDouble() / 2)).toInt()

            // Fallback image: an event type or alert level that matches none of the branches below
            // keeps this one.
            var img_drawable_id = R.drawable.drarovel_eq_green

            if (eventType.compareTo("eq", true) == 0) {
                if (alertLevel.compareTo("green", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_eq_green
                } else if (alertLevel.compareTo("orange", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_eq_orange
                } else if (alertLevel.compareTo("red", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_eq_red
                } else if (alertLevel.compareTo("white", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_eq_white
                }
            } else if (eventType.compareTo("fl", true) == 0) {
                if (alertLevel.compareTo("green", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_fl_green
                } else if (alertLevel.compareTo("orange", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_fl_orange
                } else if (alertLevel.compareTo("red", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_fl_red
                } else if (alertLevel.compareTo("white", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_fl_white
                }
            } else if (eventType.compareTo("tc", true) == 0) {
                if (alertLevel.compareTo("green", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_tc_green
                } else if (alertLevel.compareTo("orange", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_tc_orange
                } else if (alertLevel.compareTo("red", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_tc_red
                } else if (alertLevel.compareTo("white", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_tc_white
                }
            } else if (eventType.compareTo("ts", true) == 0) {
                if (alertLevel.compareTo("green", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_ts_green
                } else if (alertLevel.compareTo("orange", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_ts_orange
                } else if (alertLevel.compareTo("red", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_ts_red
                } else if (alertLevel.compareTo("white", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_ts_white
                }
            } else if (eventType.compareTo("vo", true) == 0) {
                if (alertLevel.compareTo("green", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_vo_green
                } else if (alertLevel.compareTo("orange", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_vo_orange
                } else if (alertLevel.compareTo("red", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_vo_red
                } else if (alertLevel.compareTo("white", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_vo_white
                }
            } else if (eventType.compareTo("dr", true) == 0) {
                if (alertLevel.compareTo("green", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_dr_green
                } else if (alertLevel.compareTo("orange", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_dr_orange
                } else if (alertLevel.compareTo("red", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_dr_red
                } else if (alertLevel.compareTo("white", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_dr_white
                }
            } else if (eventType.compareTo("wf", true) == 0) {
                if (alertLevel.compareTo("green", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_wf_green
                } else if (alertLevel.compareTo("orange", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_wf_orange
                } else if (alertLevel.compareTo("red", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_wf_red
                } else if (alertLevel.compareTo("white", true) == 0) {
                    img_drawable_id = R.drawable.drarovel_wf_white
                }
            }

            val img_id = img_drawable_id
            // The decoded bitmap is passed to BitmapUtils.adjustOpacity with the alpha computed
            // above; the result is wrapped in a BitmapDrawable only to return its bitmap.
            val img = BitmapFactory.decodeResource(context.resources, img_id)

            val fadedImg = BitmapUtils.adjustOpacity(img, alpha)

            return BitmapDrawable(res, fadedImg).bitmap
        }

        /**
         * Builds a throwaway instance of each filter to read its name and returns a fresh instance
         * of the first whose name equals filterName exactly. The match is case-sensitive, the
         * order of checks decides which filter wins if two share a name, and null means no match.
         */
        fun getFilterByName(filterName: String):  AlertFilter? {
            if (filterName == AllAlertsFilter().name)
                return AllAlertsFilter()

            if (filterName == CyclonesFilter().name)
                return CyclonesFilter()

            if (filterName == DroughtFilter().name)
                return DroughtFilter()

            if (filterName == EarthquakesFilter().name)
                return EarthquakesFilter()

            if (filterName == FloodsFilter().name)
                return FloodsFilter()

            if (filterName == TsunamiFilter().name)
                return TsunamiFilter()

            if (filterName == VolcanoFilter().name)
                return VolcanoFilter()

            if (filterName == WildfireFilter().name)
                return WildfireFilter()

            return null
        }

        fun getFilterForNavId(id: Int) : AlertFilter {
            // AllAlertsFilter is the default, so an id missing from the when below still yields a
            // usable filter.
            var filter : AlertFilter = AllAlertsFilter()
            when (id) {
                R.id.nav_all_alerts -> filter = AllAlertsFilter()
                R.id.nav_cyclones -> filter = CyclonesFilter()
                R.id.nav_drought -> filter = DroughtFilter()
                R.id.nav_earthquakes -> filter = EarthquakesFilter()
                R.id.nav_floods -> filter = FloodsFilter()
                R.id.nav_tsunami -> filter = TsunamiFilter()
                R.id.nav_volcano -> filter = VolcanoFilter()
                R.id.nav_wildfire -> filter = WildfireFilter()
            }

            return filter
        }

        /**
         * The runtime type of defValue chooses which getter runs, so it must match how
         * putPreference stored the key. A Double is read back as a Float and widened, so precision
         * lost when storing stays lost. Any other type, such as Boolean, returns defValue without
         * reading the file.
         */
        fun getPreference(context: Context, preferenceFile: String, key: String, defValue: Any): Any {
            val sharedPref = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE)
            return when (defValue) {
                is String -> sharedPref.getString(key, defValue.toString()) ?: defValue.toString()
                is Double -> sharedPref.getFloat(key, defValue.toFloat()).toDouble()
                is Float -> sharedPref.getFloat(key, defValue)
                is Int -> sharedPref.getInt(key, defValue)
                is Long -> sharedPref.getLong(key, defValue)
                else -> return defValue
            }
        }

        /**
         * Create a general intent to share alert details
         */
        fun createShareIntent(content: String, subject: String = "Subject"): Intent {
            // Builds a plain-text ACTION_SEND intent; the caller decides how to start it, and the
            // subject falls back to "Subject" when none is given.
            return Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, content)
        }

        /**
         *  Create intent to view a url
         */
        fun createViewUrlIntent(urlString: String): Intent {
            // Uri.parse does not validate the string; a malformed URL only fails when an activity
            // tries to handle the intent.
            return Intent(
                Intent.ACTION_VIEW,
                Uri.parse(urlString)
            )
        }

        /**
         * Create intent to open location pin in Maps
         */
        fun createMapPinIntent(label: String, latString: String, lngString: String): Intent {
            // The q parameter places a labelled pin; Uri.encode escapes the comma and spaces but
            // leaves the parentheses, so label "Big Quake" at 10.5, 20.25 gives
            // geo:10.5,20.25?q=10.5%2C20.25(Big%20Quake).
            var url = "geo:$latString,$lngString"
            url += "?q=" + Uri.encode("$latString,$lngString($label)")
            // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
            // Activity.
            return Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        /**
         * Create intent to open Street View at location
         */
        fun createStreetViewIntent(latString: String, lngString: String): Intent {
            // Kotlin templates render the float literals as 0.0 and 1.0, so the string becomes
            // cbll=lat,lng&cbp=0,0.0,0,1.0,0.0&mz=16.
            val url = "google.streetview:cbll=$latString,$lngString&cbp=0,${0f},0,${1f}," +
                    "${0f}&mz=16"
            return Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        /**
         * General method to retrieve fields and values, skipping ignored field names.
         */
        fun describeObject(obj: Any): String {
            // Lists an object's fields, one "Label: value" line each, with the labels made by
            // humanizeName.
            val description = StringBuilder()

            // declaredFields covers only the runtime class, not its superclasses, and the JVM does
            // not promise their order, so the line order of the result is not fixed.
            val fields = obj.javaClass.declaredFields

            // Each alternative is anchored at both ends, so only exact names, compared
            // case-insensitively, are skipped; a field such as titleText is still listed. The
            // escaped dollar matches the literal field name $change.
            val ignoredNames = "^serialVersionUID$|^id$|^lat$|^lng$|^textId$|^title$|^category$|" +
                    "^address$|^description$|^published$|^\\\$change$"
            val pat = Regex(ignoredNames, RegexOption.IGNORE_CASE)

            for (field in fields) {
                // Needed so private fields can be read through reflection.
                field.isAccessible = true
                val name = field.name
                val value = field.get(obj)

                var valString = ""

                // A null field value is shown as an empty string after the label.
                if (value != null) {
                    valString = value.toString()
                }

                if (!pat.containsMatchIn(name)) {
                    // A field named Data1, in any case, is treated as JSON with parallel
                    // fieldNames and fieldValues arrays, and each pair becomes its own line. A
                    // null Data1 becomes an empty string here, which JSONObject rejects with a
                    // JSONException that this method does not catch.
                    if (name.equals("Data1", true)) {
                        val valJsonObject = JSONObject(valString)

                        val placeFields = valJsonObject.getJSONArray("fieldNames")

                        val placeValues = valJsonObject.getJSONArray("fieldValues")

                        // The loop is bounded by fieldNames, so fieldValues needs at least as many
                        // entries or get(i) throws.
                        for (i in 0 until placeFields.length()) {
                            description.append(
                                "${AlertUtils.humanizeName(placeFields.get(i).toString())}: " +
                                        placeValues.get(i).toString()
                            )
                            description.append('\n')
                        }

                    } else {
                        description.append(
                            "${AlertUtils.humanizeName(name)}: ${valString}"
                        )
                        description.append('\n')
                    }
                }
            }

            return description.toString()
        }

        /**
         * Same parsing as formatDate, but returns the Date itself, or null when dateVal is null or
         * cannot be parsed. SimpleDateFormat parses from the start of the text and can accept
         * input with trailing characters.
         */
        fun parseDate(dateVal: String?, origFormat: String): Date? {
            val formatter = SimpleDateFormat(origFormat, Locale.US)
            var date: Date? = null
            if (dateVal != null) {
                try {
                    date = formatter.parse(dateVal)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

            }

            return date
        }

        fun loadBannerAd(context: Context, adView: AdView, isPersonalized: Boolean) {
            // Every id in the test_devices string array is registered as a test device before the
            // request is built.
            val adRequest = AdRequest.Builder()
            val testDeviceIds = context.resources.getStringArray(R.array.test_devices)

            for (id in testDeviceIds) {
                adRequest.addTestDevice(id)
            }

            adRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")

            // When personalization is off, the AdMob adapter gets an extras bundle with npa set to
            // "1", which asks for non-personalized ads.
            if (!isPersonalized) {
                val extras = Bundle()
                extras.putString("npa", "1")
                adRequest.addNetworkExtrasBundle(
                    AdMobAdapter::class.java, extras)
            }

            adView.loadAd(adRequest.build())
        }

        fun loadInterstitialAd(context: Context, ad: InterstitialAd, isPersonalized: Boolean) {
            // Same request building as loadBannerAd, sent to an interstitial ad instead of a
            // banner view.
            val adRequest = AdRequest.Builder()
            val testDeviceIds = context.resources.getStringArray(R.array.test_devices)

            for (id in testDeviceIds) {
                adRequest.addTestDevice(id)
            }

            adRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")

            if (!isPersonalized) {
                val extras = Bundle()
                extras.putString("npa", "1")
                adRequest.addNetworkExtrasBundle(
                    AdMobAdapter::class.java, extras)
            }

            ad.loadAd(adRequest.build())
        }

        /**
         * Writes the value with the setter chosen by its runtime type; a Double is stored as a
         * Float, which matches how getPreference reads it back.
         */
        fun putPreference(context: Context, preferenceFile: String, key: String, value: Any) {
            val sharedPref =
                    context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE)
            with(sharedPref.edit()) {
                when (value) {
                    is String -> putString(key, value)
                    is Double -> putFloat(key, value.toFloat())
                    is Float -> putFloat(key, value)
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                }
                // apply() commits asynchronously; a value of an unsupported type, such as Boolean,
                // adds nothing, so the commit changes nothing.
                apply()
            }
        }

        /**
         * Sets the view to GONE once a slide-out finishes, so it stops taking layout space; until
         * then it stays visible while it moves.
         */
        private class SlideOutListener (val view: View) : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                view.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {
                // no implementation
            }

            override fun onAnimationRepeat(animation: Animation?) {
                // no implementation
            }
        }

        /**
         * Builds a multi-line plain-text summary of the alert and opens a share chooser, or shows
         * a toast when no app can take the intent. String.format writes null properties as the
         * text "null".
         */
        fun shareAlert (context: Context, alert: GDACSAlert) {
            val content = StringBuilder()
            content.append(String.format("Title: %s\n",alert.title))
            content.append(String.format("Alert level: %s\n",alert.alertLevel))
            content.append(String.format("Name: %s\n",alert.eventName))
            content.append(String.format("Type: %s\n",alert.eventType))
            content.append(String.format("Description: %s\n",
                alert.description))
            // The published date goes through formatDate with the feed_date_format resource, so it
            // is empty when the date is missing or does not parse.
            content.append(String.format("Published: %s\n",
                formatDate(
                    alert.pubDate,
                    context.getString(R.string.feed_date_format)
                )
            ))
            content.append(String.format("Region: %s\n",alert.country))
            // The US locale keeps the decimal point a dot, and %.4f rounds, so 12.345678 prints as
            // 12.3457; it requires lat and lng to be floating-point values.
            content.append(String.format(Locale.US, "Lat,lng: %.4f,%.4f\n",
                alert.lat, alert.lng))
            content.append(String.format("Url: %s\n",alert.link))
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra(Intent.EXTRA_SUBJECT, alert.title)
            intent.putExtra(Intent.EXTRA_TEXT, content.toString())

            // Checking resolveActivity first avoids ActivityNotFoundException when no app handles
            // text/plain sends.
            if (intent.resolveActivity(context.packageManager) != null)
                context.startActivity(
                    Intent.createChooser(
                        intent,
                        "Share to"
                    ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            else
                Toast.makeText(
                    context,
                    "Unable to share details",
                    Toast.LENGTH_SHORT
                ).show()
        }

        /**
         * Builds the same kind of labelled geo URI as createMapPinIntent from the alert's
         * coordinates and title, then launches it only if some app can resolve it.
         */
        fun openInMaps (context: Context, alert: GDACSAlert) {
            val title = String.format("%s",alert.title)
            var uri = String.format("geo:%s,%s", alert.lat, alert.lng)
            uri += "?q=${Uri.encode(String.format("%s,%s(%s)",
                alert.lat,alert.lng,title))}"
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(uri)
            ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            if (intent.resolveActivity(context.packageManager) != null)
                context.startActivity(intent)
            else
                Toast.makeText(
                    context,
                    "Unable to launch Maps", Toast.LENGTH_SHORT
                ).show()
        }

        fun openStreetView(context: Context, alert: GDACSAlert) {
            // %f writes each float with six decimals in the default locale, so in a US locale the
            // string ends cbp=1,0.000000,,0.000000,1.000000&mz=16.
            val uri = String.format("google.streetview:cbll=%s,%s&cbp=1,%f,,%f,%f&mz=%d",
                alert.lat, alert.lng, 0f, 0f, 1f, 16)
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(uri)
            ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // Falls back to a toast when no installed app handles the streetview URI.
            if (intent.resolveActivity(context.packageManager) != null)
                context.startActivity(intent)
            else
                Toast.makeText(
                    context,
                    "Unable to launch StreetView", Toast.LENGTH_SHORT
                ).show()
        }

        fun humanizeName(s: String) : String {
            // The three zero-width patterns mark split points: inside a capital run before a
            // capital that starts a word (XMLFile gives XML File), before a capital that follows a
            // non-capital (eventType gives event Type), and between a letter and a non-letter
            // (Data1 gives Data 1).
            val p = Regex(String.format("%s|%s|%s",
                "(?<=[A-Z])(?=[A-Z][a-z])",
                "(?<=[^A-Z])(?=[A-Z])",
                "(?<=[A-Za-z])(?=[^A-Za-z])"))

            // Each match inserts a space without removing characters, so a name that already holds
            // a space can gain extra ones: "a B" becomes "a   B".
            val humFieldName = p.replace(s, " ")

            // An empty string throws StringIndexOutOfBoundsException here, since there is no first
            // character to take.
            val capFirstChar = humFieldName.substring(0, 1)
                .toUpperCase(Locale.US)

            val singleSpaces = Regex(" +")
            // The remainder's runs of spaces collapse to one, so "a   B" ends as "A B"; spaces
            // right after the first character are collapsed the same way.
            return capFirstChar + singleSpaces.replace(humFieldName.substring(1), " ")
        }

        //use for sliding layout toggling
        fun slideToggle(v: View, visible: Boolean) {
            // Slides the view vertically by its own height: showing moves it from one height above
            // into place, and hiding moves it up by that height. A view not yet laid out has
            // height 0, so it shows or hides with no visible movement.
            val anim : TranslateAnimation
            if (visible) {
                anim = TranslateAnimation(
                    0.0f,
                    0.0f,
                    (-v.height).toFloat(),
                    0f)
                // The view becomes visible before the animation starts so the slide-in can be
                // seen; hiding waits for SlideOutListener to set GONE at the end.
                v.visibility = View.VISIBLE
            } else {
                anim = TranslateAnimation(
                    0.0f,
                    0.0f,
                    0f,
                    (-v.height).toFloat())
                anim.setAnimationListener(SlideOutListener(v))
            }

            anim.duration = 300
            anim.interpolator = AccelerateInterpolator(0.5f)
            // The animation runs 300 ms with a mild acceleration; a TranslateAnimation moves only
            // the drawing, not the view's layout position.
            v.startAnimation(anim)
        }

    }

}
