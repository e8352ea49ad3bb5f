/*
 * One call per download reply, carrying the request code that started it, its result code and its
 * data bundle.
 */
package app.common

import android.os.Bundle

/**
 * Receives DownloadService replies: resultCode is Activity.RESULT_OK on success.
 */
interface DownloadResultListener {
    fun onDownloadResult(requestCode: Int, resultCode: Int, data: Bundle)
}
