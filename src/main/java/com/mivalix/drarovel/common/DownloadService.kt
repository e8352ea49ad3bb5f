/*
 * Runs downloads requested by intents on the service's worker thread and answers each one with a
 * single Message sent to the caller's Handler through a Messenger. createIntent and
 * createEventIntent pack a request code and the messenger. onHandleIntent reads them back, fetches
 * alerts for code 1 or an image for code 2 from AlertRepository, and replies. The caller recovers
 * the code with getRequestCode and the outcome from arg1.
 */
package com.mivalix.drarovel.common

import android.app.Activity
import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import app.alerts.AlertRepository
import com.mivalix.drarovel.model.webdata.GDACSAlert

class DownloadService : IntentService("DownloadService") {
    /**
     * The same keys name the intent extras and the reply bundle entries, so getRequestCode reads
     * what the builders wrote.
     */
    companion object {
        private val messengerKey = "MESSENGER"
        private val requestCodeKey = "REQUEST_CODE"
        private val maxRecordsKey = "MAX_RECORDS"

        /**
         * Bundle.getInt gives 0 for a missing key, so a message without a code reads as 0, which
         * matches neither request.
         */
        fun getRequestCode(message: Message): Int {
            return message.run {
                data.getInt(requestCodeKey)
            }
        }

        fun createIntent(context: Context, requestCode: Int, downloadHandler: Handler, maxRecords: Int): Intent {
            return Intent(context, DownloadService::class.java).apply {
                putExtra(requestCodeKey, requestCode)
                putExtra(messengerKey, Messenger(downloadHandler))
                putExtra(maxRecordsKey, maxRecords)
            }
        }

        /**
         * The image URI travels as the intent's data, not as an extra, and onHandleIntent reads it
         * back from intent.data.
         */
        fun createEventIntent(context: Context, requestCode: Int, downloadHandler: Handler, uri: Uri, eventId: String): Intent {
            return Intent(context, DownloadService::class.java).apply {
                setData(uri)
                putExtra(requestCodeKey, requestCode)
                putExtra(messengerKey, Messenger(downloadHandler))
                putExtra("EVENT_ID", eventId)
            }
        }
    }

    private fun buildBitmapMessage(requestCode: Int, bitmap: Bitmap?): Message {
        val message = Message.obtain()
        val bundle = Bundle().apply {
            putInt(requestCodeKey, requestCode)
            putParcelable("KEY_PAYLOAD", bitmap)
        }
        message.data = bundle
        // -1 when a bitmap is attached, 0 otherwise
        message.arg1 = if (bitmap == null) 0 else Activity.RESULT_OK
        return message
    }

    /**
     * The bundle holds the request code, channel description and update time, while arg1 reports
     * the outcome: three alerts give -1, none give 0.
     */
    private fun buildAlertMessage(requestCode: Int, list: List<GDACSAlert>, description: String?, updated: String): Message {
        val message = Message.obtain()
        val bundle = Bundle()

        bundle.run {
            putInt(requestCodeKey, requestCode)
            putString("KEY_DESCRIPTION", description)
            putString("KEY_UPDATED", updated)
        }

        // 0 when no alerts were fetched, -1 otherwise
        message.arg1 = if(list.isEmpty()) 0 else Activity.RESULT_OK
        message.data = bundle
        return message
    }

    private fun sendAlerts(messenger: Messenger, requestCode: Int, list: List<GDACSAlert>, description: String?, updated: String) {
        val messageToSend = buildAlertMessage(requestCode, list, description, updated)
        // A RemoteException is dropped, so a reply whose receiver has gone is lost without notice.
        try {
            messenger.send(messageToSend)
        } catch (_: RemoteException) {
        }
    }

    private fun sendBitmap(messenger: Messenger, requestCode: Int, bitmap: Bitmap?) {
        val messageToSend = buildBitmapMessage(requestCode, bitmap)
        try {
            messenger.send(messageToSend)
        } catch (_: RemoteException) {
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        // A null intent leaves the code null and a missing extra gives 0; neither matches a
        // branch, so no reply is sent.
        val currentRequestCode = intent?.run {
            getIntExtra(requestCodeKey, 0)
        }

        // A download that throws is answered like a failed one. Without a messenger no reply can
        // be sent.
        try {
            val alertRepository = AlertRepository.factory.getInstance(applicationContext)
            // A missing or non-Messenger extra throws here, which moves control to the catch
            // block.
            val responseMessenger = intent?.extras?.get(messengerKey) as Messenger
            with(responseMessenger) {
                when (currentRequestCode) {
                    1 -> {
                        sendAlerts(this, currentRequestCode!!, alertRepository.fetchAlerts(applicationContext),
                                alertRepository.channelDescription ?: "", alertRepository.lastPubDate ?: "")
                    }
                    2 -> {
                        // A missing URI or event id becomes an empty string rather than null.
                        val data = intent!!.data?.toString() ?: ""
                        val eventId = intent.extras!!.getString("EVENT_ID") ?: ""
                        val bitmap = alertRepository.downloadImage(data, eventId)
                        // A null bitmap is sent too, as arg1 0.
                        sendBitmap(this, currentRequestCode!!, bitmap
                        )
                    }
                }
            }
        } catch (_: Exception) {
            val messenger = intent?.extras?.get(messengerKey) as? Messenger ?: return
            // Fallback replies reuse the normal builders. Code 1 gets an empty list and blank
            // strings, and code 2 gets a null bitmap, so both carry arg1 0.
            when (currentRequestCode) {
                1 -> sendAlerts(messenger, 1, emptyList(), "", "")
                2 -> sendBitmap(messenger, 2, null)
            }
        }
    }
}
