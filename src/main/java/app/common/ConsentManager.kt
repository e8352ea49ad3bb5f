/*
 * Wraps the consent library's consent information for the one publisher ID below. It is shared as
 * one instance per application context. Status updates and closed consent forms both report
 * through the single listener set last, and a failed update reports nothing. getConsentForm builds
 * a form offering personalized and non-personalized ads that shows itself once loaded. Nothing
 * here starts the load, so the caller has to.
 */
package app.common

import android.content.Context
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import java.net.URL

/**
 * Asks the consent library for the ad consent status and tells the listener.
 */
class ConsentManager private constructor(private val context: Context) {
    private val info = ConsentInformation.getInstance(context)
    /**
     * Holds one listener, and setListener replaces it. Until a listener is set, any status that
     * arrives is dropped.
     */
    private var listener: ConsentListener? = null

    interface ConsentListener {
        fun onStatusChanged(status: ConsentStatus)
    }

    fun setListener(listener: ConsentListener) {
        this.listener = listener
    }

    fun requestConsentInfoUpdate() {
        info.requestConsentInfoUpdate(arrayOf(PUBLISHER_ID), object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                listener?.onStatusChanged(consentStatus)
            }

            // The reason is discarded and the listener is not told, so the caller gets no status
            // from a failed request.
            override fun onFailedToUpdateConsentInfo(reason: String) {
            }
        })
    }

    /**
     * Returns the status the library already holds, without making a new request.
     */
    fun getStatus(): ConsentStatus = info.consentStatus

    /**
     * The form shows itself once loaded, and the status chosen on it goes to the listener.
     */
    fun getConsentForm(): ConsentForm? {
        // form is declared before it is built so that onConsentFormLoaded can reach it. It stays
        // null only until build() returns.
        var form: ConsentForm? = null
        form = ConsentForm.Builder(context, URL(PRIVACY_URL))
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    form?.show()
                }

                // userPrefersAdFree is not passed on; the listener gets only the status.
                override fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean) {
                    listener?.onStatusChanged(consentStatus)
                }
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build()
        return form
    }

    companion object factory {
        private const val PUBLISHER_ID = "pub-3940256099942544"
        private const val PRIVACY_URL = "https://www.example.com/privacy"
        /**
         * getInstance keeps this instance while its context matches the caller's application
         * context, and otherwise replaces it.
         */
        private var instance: ConsentManager? = null

        /**
         * One instance per application.
         */
        @Synchronized
        fun getInstance(context: Context): ConsentManager =
            instance?.takeIf { it.context == context.applicationContext }
                ?: ConsentManager(context.applicationContext).also { instance = it }
    }
}
