package ads

import android.os.Handler
import com.bytedance.sdk.openadsdk.core.pv.rh.txu

/**
 * Reads and writes a Pangle player view's position, stall and buffering state for its progress
 * check (TaskRunnable kind 4), and passes the check's reports on to the view.
 */
object VisibilityTracker {
    fun getPlayer(view: txu): Any? = view.player

    fun getHandler(view: txu): Handler? = view.handler

    fun getCheckInterval(view: txu) = view.checkInterval

    fun getLastPosition(view: txu) = view.lastPosition

    fun setLastPosition(view: txu, position: Long) {
        view.lastPosition = position
    }

    fun isBuffering(view: txu) = view.buffering

    fun setBuffering(view: txu, buffering: Boolean) {
        view.buffering = buffering
    }

    fun getStallDuration(view: txu) = view.stallDuration

    fun setStallDuration(view: txu, ms: Long) {
        view.stallDuration = ms
    }

    fun getTotalBufferingTime(view: txu) = view.totalBufferingTime

    fun setTotalBufferingTime(view: txu, ms: Long) {
        view.totalBufferingTime = ms
    }

    fun notifyInfo(view: txu, what: Int, extra: Int) = view.onInfo(what, extra)

    fun notifyProgress(view: txu, position: Long, duration: Long) = view.onProgress(position, duration)

    fun onBufferingEnd(view: txu) = view.onBufferingEnd()
}
