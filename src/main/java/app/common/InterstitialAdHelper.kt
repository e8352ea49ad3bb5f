/*
 * Only logs failed interstitial loads, under the tag "InterstitialAdHelper" with the unit ID and
 * the error code. Every other ad event keeps AdListener's default handling.
 */
package app.common

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdListener

/**
 * Listens to the interstitial ad of the given unit.
 */
class InterstitialAdHelper(context: Context, private val adUnitId: String) : AdListener() {
    override fun onAdFailedToLoad(errorCode: Int) {
        Log.w("InterstitialAdHelper", "$adUnitId failed to load: $errorCode")
    }
}
