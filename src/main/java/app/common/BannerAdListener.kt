/*
 * Switches the banner view between visible and gone according to the result of its ad load. Gone
 * takes no layout space, so a failed load leaves no empty banner area.
 */
package app.common

import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView

/**
 * Shows the banner once an ad has loaded and hides it when none could be loaded.
 */
class BannerAdListener(context: Context, private val adView: AdView) : AdListener() {
    override fun onAdLoaded() {
        adView.visibility = View.VISIBLE
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        adView.visibility = View.GONE
    }
}
