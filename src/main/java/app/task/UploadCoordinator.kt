/*
 * Runs the periodic upload cycle on a background HandlerThread of its own. start() launches the
 * thread and posts a kind 0 TaskRunnable, which posts itself again through handler while isRunning
 * holds. stop() ends that loop and can succeed only once. The flags are atomic so that reads on
 * the handler thread see changes made from other threads.
 */
package app.task

import core.StateException

import storage.CacheManager

import app.state.ConnectivityHolder

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Process

import java.util.concurrent.atomic.AtomicBoolean

import upload.DataStoreUploader
import upload.DataUploaderService

class UploadCoordinator(context: Context) {
    var minUploadIntervalMs: Long = 15000
    /**
     * Computed once at construction as 15000 * 4 = 60000 ms. It does not follow later changes to
     * minUploadIntervalMs.
     */
    var maxUploadIntervalMs = minUploadIntervalMs * 4
    lateinit var handler: Handler
    lateinit var dataUploaderService: DataUploaderService
    lateinit var dataStoreUploaderOperations: DataStoreUploader
    lateinit var stateManager: CacheManager

    // Whether the uploader is running and whether it has been stopped for good.
    val isRunning = AtomicBoolean(false)
    val isStopped = AtomicBoolean(false)

    val connectivityManagerSource = ConnectivityHolder(context, 1)

    val handlerThread = HandlerThread("heap-net-handler", Process.THREAD_PRIORITY_BACKGROUND)

    val uploadRunnable = TaskRunnable(this, 0)

    /**
     * The caller sets dataUploaderService, dataStoreUploaderOperations and stateManager first; the
     * first cycle is posted at once on the handler thread.
     */
    fun start() {
        handlerThread.start()
        handler = Handler(handlerThread.looper)
        isRunning.set(true)
        handler.post(uploadRunnable)
    }

    fun stop() {
        // isStopped is set before the running check. A second call therefore throws, and so does a
        // call made before start(), which also leaves the coordinator marked as stopped.
        if (isStopped.getAndSet(true)) {
            throw StateException("Upload coordinator cannot be used after being stopped.")
        }
        if (!isRunning.getAndSet(false)) {
            throw StateException("Uploader cannot be stopped if it's not running.")
        }

        handler.removeCallbacks(uploadRunnable)

        // quitSafely lets messages that are already due run before the looper exits. The pending
        // upload post was removed just above.
        handler.looper.quitSafely()
    }
}
