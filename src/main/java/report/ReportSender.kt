package report

import android.util.Log

/** Reports under its tag that a piece of work completed, or failed with the given error. */
class ReportSender(private val tag: String) {
    fun complete(error: Throwable?) {
        if (error == null) Log.i(tag, "Report completed") else Log.e(tag, "Report failed", error)
    }
}
