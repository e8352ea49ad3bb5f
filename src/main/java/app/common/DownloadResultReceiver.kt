/*
 * Turns each Message sent to this handler into one listener call on the main looper. The request
 * code is read by DownloadService, the result code comes from arg1, and the data comes from the
 * message's bundle.
 */
package app.common

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.mivalix.drarovel.common.DownloadService

/**
 * Hands each DownloadService reply to the listener on the main thread.
 */
class DownloadResultReceiver(private val listener: DownloadResultListener) :
    Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        listener.onDownloadResult(DownloadService.getRequestCode(msg), msg.arg1, msg.data)
    }
}
