package controls

import android.os.Handler

/** What the progress timer reads from a player. */
interface Player {
    fun getCurrentItem(): Int
    fun getPlaybackState(): Int
    fun getPlayWhenReady(): Boolean
}

/** Polls a player while it buffers or plays; when its current item changes the progress is refreshed. */
class TimerTask(val handler: Handler, val player: Player?, private val onProgress: (Int) -> Unit) {
    var currentItem = -1

    fun updateProgress() {
        currentItem = player?.getCurrentItem() ?: return
        onProgress(currentItem)
    }
}
