/*
 * Bundles many unrelated small jobs into one Runnable. The constructor takes an untyped target and
 * an integer kind, and run() casts the target to the type that kind expects before doing that
 * kind's job, so a kind paired with the wrong target type fails with a ClassCastException. Several
 * kinds post this same instance again after running: the scroll animation through postOnAnimation,
 * and playback polling and the upload cycle through a Handler. One object therefore drives a
 * repeating loop until a condition stops the reposting. The longer branches live in the helper
 * methods, which also cast target themselves.
 */
package app.task

import actionbar.PanelPresenter

import ads.VisibilityTracker

import autoscroll.ScrollAnimator

import builders.IntList

import callback.CallbackRunner

import channel.NotImplementedHandler

import collections.EmptyParams

import android.database.sqlite.SQLiteException
import android.media.MediaPlayer
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.util.Log
import android.view.Menu
import android.view.MotionEvent
import android.view.Window
import android.view.animation.AnimationUtils

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.room.InvalidationTracker
import androidx.sqlite.db.SimpleSQLiteQuery

import com.bytedance.sdk.openadsdk.core.pv.rh.txu
import com.facebook.ads.MediaView
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout

import concurrent.QueuedTask
import concurrent.TaskQueue

import controls.TimerTask

import drag.BottomSheetController

import foreground.AppForeground

import io.heap.core.common.proto.EnvironmentStateProtos.EnvironmentState

import java.util.concurrent.locks.Lock
import java.util.logging.Level

import listutil.ListUtils

import logging.UploadLog

import media.StreamHolder

import model.UploadUser

import pager.RecyclerScroller

import polling.Poller

import report.ReportSender

import safety.FailureGuard

import sheet.BottomSheetTask

import sqliteframework.SqliteOpenHelper

import state.EnvironmentStateSnapshot

import store.QueryMapper
import store.StoreUploaderOperations

import uploader.DataUploader

import util.FileUtils

import widget.AppCompatView

/**
 * Kinds 0 through 18 each have their own branch. Any other value, negative or 19 and up, falls to
 * the else branch, which expects a TimerTask target.
 */
class TaskRunnable(
    val target: Any,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            1 -> {
                (target as ReportSender).complete(null)
            }

            // Tears down a StreamHolder: first every slot, then the shared extractor holder.
            2 -> {
                val streamHolder = target as StreamHolder

                // Reset every slot and release the session it still holds.
                for (slot in streamHolder.slots) {
                    // Each slot is reset with true before its session is checked. A slot without a
                    // session keeps its format, because format is cleared only together with the
                    // session.
                    slot.reset(true)
                    val session = slot.session
                    if (session != null) {
                        session.release(slot.eventDispatcher)
                        // Nulling the session after release means a second run of this kind skips
                        // the release, because of the null check above.
                        slot.session = null
                        slot.format = null
                    }
                }

                // Release the extractor and drop its input.
                val extractorHolder = streamHolder.extractorHolder
                val extractor = extractorHolder.extractor
                if (extractor != null) {
                    extractor.release()
                    extractorHolder.extractor = null
                }
                // input is cleared even when no extractor was present.
                extractorHolder.input = null
            }

            3 -> {
                (target as CallbackRunner).complete(null)
            }

            5 -> {
                (target as Poller).poll()
            }

            6 -> {
                val scrollAnimator = target as ScrollAnimator
                // When animating is false, nothing is done and nothing is posted again, which ends
                // the frame loop.
                if (scrollAnimator.animating) {
                    val scroller = scrollAnimator.scroller
                    // needsReset marks the first frame after a start. startTime and deltaTime both
                    // get the current animation time, stopTime -1 means no stop time has been set
                    // yet, and stopValue is stored as 0.5f.
                    if (scrollAnimator.needsReset) {
                        scrollAnimator.needsReset = false
                        val startTime = AnimationUtils.currentAnimationTimeMillis()
                        scroller.startTime = startTime
                        scroller.stopTime = -1L
                        scroller.deltaTime = startTime
                        scroller.stopValue = 0.5f
                    }
                    // Because && binds tighter than ||, the animation stops in two cases: a stop
                    // time is set and its ramp-down has fully passed, or shouldAnimate() refuses
                    // on its own. For example, stopTime 1000 with rampDownDuration 500 ends the
                    // animation on the first frame after time 1500.
                    if (scroller.stopTime > 0L &&
                        AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration ||
                        !scrollAnimator.shouldAnimate()
                    ) {
                        // Clearing animating without posting again is how the loop ends.
                        scrollAnimator.animating = false
                    } else {
                        val view = scrollAnimator.target
                        if (scrollAnimator.needsCancel) {
                            // The flag is cleared before the cancel is sent, so each request
                            // produces one cancel event.
                            scrollAnimator.needsCancel = false

                            // Cancel the touch the target view is currently handling
                            val now = SystemClock.uptimeMillis()
                            val motionEvent: MotionEvent =
                                MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                            view.onTouchEvent(motionEvent)
                            // The event comes from the MotionEvent pool and must be recycled once
                            // the view has handled it.
                            motionEvent.recycle()
                        }
                        // A deltaTime of 0 means no start time was ever recorded. The reset step
                        // above would have set it to the current time.
                        if (scroller.deltaTime == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val time = AnimationUtils.currentAnimationTimeMillis()
                        val value = scroller.valueAt(time)
                        val elapsed = time - scroller.deltaTime
                        // Advancing deltaTime to now makes the next frame measure only its own
                        // elapsed time.
                        scroller.deltaTime = time
                        // The factor 4v - 4v² is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5.
                        // The scroll is elapsed ms times that factor times targetVelocity,
                        // truncated toward zero. For example, 16 ms, v = 0.5 and targetVelocity 2
                        // give 16 * 1 * 2 = 32.
                        val unclampedDt: Int =
                            (elapsed * (value * 4.0f + -4.0f * value * value) * scroller.targetVelocity).toInt()
                        scrollAnimator.listView.scrollListBy(unclampedDt)
                        // Posting this same runnable for the view's next animation frame keeps the
                        // loop going until the stop check above ends it.
                        view.postOnAnimation(this)
                    }
                }
            }

            7 -> {
                @Suppress("UNCHECKED_CAST")
                val liveData = target as LiveData<Any?>
                val newValue: Any?
                synchronized(liveData.mDataLock) {
                    newValue = liveData.mPendingData
                    liveData.mPendingData = LiveData.NOT_SET
                }
                // setValue is called after the lock is released, so observers never run while
                // mDataLock is held.
                liveData.setValue(newValue)
            }

            8 -> {
                val tracker = target as InvalidationTracker
                // The close lock is taken before the try, and the finally below always releases
                // it, including on the early return.
                val closeLock: Lock = tracker.database.`getCloseLock$room_runtime_release`()
                // Hold the close lock so the database cannot be closed while the
                // invalidations are read.
                closeLock.lock()
                val pendingTables: Set<Int> = try {
                    // All three conditions must hold: initialization succeeds, pendingRefresh is
                    // atomically switched from true to false, and the database is not in a
                    // transaction. Short-circuiting means a failed initialization leaves
                    // pendingRefresh untouched. If any check fails, the method returns without
                    // notifying anyone.
                    if (tracker.ensureInitialization() && tracker.pendingRefresh.compareAndSet(true, false) &&
                        !tracker.database.inTransaction()
                    ) {
                        val db = (tracker.database.openHelper as SqliteOpenHelper).getWritableDatabase()

                        // The read and the cleanup update inside readInvalidatedTableIds run in
                        // one transaction, so they commit together.
                        db.beginTransactionNonExclusive()
                        val invalidated: Set<Int>
                        try {
                            invalidated = readInvalidatedTableIds()
                            db.setTransactionSuccessful()
                        } finally {
                            // If readInvalidatedTableIds throws, setTransactionSuccessful is
                            // skipped, and endTransaction in the finally rolls back the cleanup.
                            db.endTransaction()
                        }
                        invalidated
                    } else {
                        return
                    }
                } catch (ex: IllegalStateException) {
                    // may happen if db is closed
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex)
                    // A closed database yields an empty set, so the notification step below is
                    // skipped.
                    emptySet()
                } catch (ex: SQLiteException) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex)
                    emptySet()
                } finally {
                    closeLock.unlock()
                }
                if (pendingTables.isNotEmpty()) {
                    // Observers are walked while holding observerMap's lock, and each one receives
                    // the full set of invalidated ids.
                    synchronized(tracker.observerMap) {
                        for ((_, value) in tracker.observerMap) {
                            value.notifyByTableInvalidStatus(pendingTables)
                        }
                    }
                }
            }

            10 -> {
                val mediaView = target as MediaView
                // Rebuilds the view's API from scratch. Existing children and the component API
                // are dropped, and a fresh API is created through a loader for the stored context.
                // That API is attached first and only then initialized with the stored constructor
                // params and the view itself.
                mediaView.removeAllViews()
                mediaView.mAdComponentViewApi = null
                mediaView.mMediaViewApi =
                    DynamicLoaderFactory.makeLoader(mediaView.mConstructorParams.context).createMediaViewApi()
                mediaView.attachAdComponentViewApi(mediaView.mMediaViewApi)
                mediaView.mMediaViewApi.initialize(mediaView.mConstructorParams, mediaView)
            }

            12 -> {
                runQueue()
            }

            13 -> {
                val handler = target as NotImplementedHandler
                handler.notImplemented()
            }

            4 -> {
                val playerView = target as txu
                updatePlaybackProgress(playerView)
            }

            9 -> {
                val task = target as BottomSheetTask

                // settlingPosted is cleared before the settling check, so it is already false
                // while continueSettlingToState runs.
                task.settlingPosted = false

                val sheet = task.behavior
                val dragHelper = sheet.M
                if (dragHelper != null && dragHelper.continueSettling()) {
                    // While settling continues, the task keeps aiming at the same targetState.
                    task.continueSettlingToState(task.targetState)
                } else if (sheet.L == BottomSheetBehavior.STATE_SETTLING) {
                    sheet.C(task.targetState)
                }
            }

            11 -> {
                (target as BottomSheetController).setDragState(0)
            }

            0 -> try {
                runUploadCycle()
            } catch (death: ThreadDeath) {
                throw death
            } catch (t: Throwable) {
                FailureGuard.handleFatal(t)
            }

            14 -> {
                val presenter = target as PanelPresenter
                val wrappedCallback = presenter.windowCallback
                val menu: Menu = presenter.getMenu()
                val menuBuilder = menu as? MenuBuilder
                // For a MenuBuilder, item-change notifications are held back while the menu is
                // rebuilt. The finally resumes them even if a window callback throws.
                menuBuilder?.stopDispatchingItemsChanged()
                try {
                    menu.clear()
                    // onPreparePanel runs only if onCreatePanelMenu returned true, and it gets
                    // null as its view. If either call returns false, the menu is cleared again so
                    // no half-built menu remains.
                    if (!wrappedCallback.onCreatePanelMenu(
                            Window.FEATURE_OPTIONS_PANEL,
                            menu,
                        ) || !wrappedCallback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)
                    ) {
                        menu.clear()
                    }
                } finally {
                    menuBuilder?.startDispatchingItemsChanged()
                }
            }

            15 -> {
                val scroller = target as RecyclerScroller
                scroller.setScrollState(0)
                scroller.populate()
            }

            16 -> {
                val view = target as AppCompatView
                // pendingRunnable is nulled before the drawable state is refreshed, marking this
                // posted run as consumed.
                view.pendingRunnable = null
                view.drawableStateChanged()
            }

            17 -> {
                (target as Toolbar).w()
            }

            18 -> {
                (target as TextInputLayout).c.g.let {
                    it.performClick()
                    it.jumpDrawablesToCurrentState()
                }
            }

            else -> {
                val task = target as TimerTask
                val player = task.player
                if (player != null) {
                    // Progress is refreshed only when the player's current item differs from
                    // task.currentItem.
                    if (player.getCurrentItem() != task.currentItem) {
                        task.updateProgress()
                    }
                    val state = player.getPlaybackState() // returns a player state
                    val handler = task.handler
                    // The polling rate follows the state value. State 3 posts again after 500 ms
                    // when playWhenReady is set and after 1000 ms otherwise. State 2 posts again
                    // after 200 ms. Any other state, or a null player, posts nothing, which stops
                    // the polling.
                    when (state) {
                        3 -> {
                            if (player.getPlayWhenReady()) {
                                handler.postDelayed(this, 500)
                            } else {
                                handler.postDelayed(this, 1000)
                            }
                        }

                        2 -> {
                            handler.postDelayed(this, 200)
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    private fun runQueue() {
        val queue = target as TaskQueue
        // Under the queue's lock, executeCallCount is incremented and the first task is fetched. A
        // null task returns before the thread name is touched.
        var task: QueuedTask = synchronized(queue) {
            queue.executeCallCount++
            queue.awaitTaskToRun()
        } ?: return

        val currentThread = Thread.currentThread()
        // The thread's own name is saved so it can be restored on every exit. While a task runs,
        // the thread carries that task's name.
        val oldThreadName = currentThread.name
        var failure: Throwable
        while (true) {
            val nextTask: QueuedTask? = try {
                currentThread.name = task.name
                val logger = queue.logger
                // A null definition throws here and is handled like a task failure by the outer
                // catch.
                val definition = task.definition!!
                // Loggability is checked once per task, so that task's start, finish and failure
                // logs agree. startNanos stays -1 only when logging is off, and it is never read
                // then.
                val loggingEnabled: Boolean = logger.isLoggable(Level.FINE)
                val startNanos: Long
                if (loggingEnabled) {
                    startNanos = System.nanoTime()
                    FileUtils.logTask(logger, task, definition, "starting")
                } else {
                    startNanos = -1L
                }

                // Run the task.
                val delayNanos: Long
                try {
                    // The value returned by runOnce is handed to afterRun after a successful run.
                    delayNanos = task.runOnce()
                } catch (e: Throwable) {
                    if (loggingEnabled) {
                        FileUtils.logTask(
                            logger,
                            task,
                            definition,
                            "failed a run in " + FileUtils.formatDuration(System.nanoTime() - startNanos),
                        )
                    }
                    // Rethrowing lets the outer catch record the failure and leave the loop with
                    // the failed task still in task.
                    throw e
                }

                if (loggingEnabled) {
                    FileUtils.logTask(
                        logger,
                        task,
                        definition,
                        "finished run in " + FileUtils.formatDuration(System.nanoTime() - startNanos),
                    )
                }

                // Finishing the run and fetching the next task happen in one synchronized block,
                // so no other thread sees the queue between the two. The loop runs tasks back to
                // back on this thread until awaitTaskToRun returns null.
                synchronized(queue) {
                    TaskQueue.afterRun(queue, task, delayNanos, true)
                    queue.awaitTaskToRun()
                }
            } catch (e: Throwable) {
                failure = e
                break
            }
            if (nextTask == null) {
                currentThread.name = oldThreadName
                return
            }
            task = nextTask
        }
        try {
            synchronized(queue) {
                // The failed task is reported to afterRun with -1 and false, under the same lock
                // as successful runs.
                TaskQueue.afterRun(queue, task, -1L, false)
            }
            // An InterruptedException is not rethrown. Instead, the thread's interrupt flag is set
            // again so code further up can still see the interruption. The finally restores the
            // thread name in every case.
            if (failure !is InterruptedException) {
                throw failure
            }
            Thread.currentThread().interrupt()
        } finally {
            currentThread.name = oldThreadName
        }
    }

    /**
     * Collects the first column of every row in room_table_modification_log whose invalidated flag
     * is 1. The cursor is closed on success and on failure. The tracker's cleanupStatement runs
     * only when at least one id was found, and checkNotNull throws if it was never prepared. In
     * kind 8 this all runs inside one transaction.
     */
    fun readInvalidatedTableIds(): IntList {
        val tracker = target as InvalidationTracker
        val invalidTableIds = IntList()
        val cursor = tracker.database.query(
            SimpleSQLiteQuery("SELECT * FROM " + "room_table_modification_log" + " WHERE " + "invalidated" + " = 1;"),
        )
        try {
            while (cursor.moveToNext()) {
                val tableId = cursor.getInt(0)
                invalidTableIds.add(tableId)
            }
        } catch (exception: Throwable) {
            // The cursor is closed along with the pending exception before that exception is
            // rethrown.
            FileUtils.closeFinally(cursor, exception)
            throw exception
        }
        FileUtils.closeFinally(cursor, null)
        val invalidatedTableIds = ListUtils.build(invalidTableIds)
        if (!invalidatedTableIds.backing.isEmpty()) {
            val statement = checkNotNull(tracker.cleanupStatement)
            statement.executeUpdateDelete()
        }
        return invalidatedTableIds
    }

    fun runUploadCycle() {
        val uploader = target as UploadCoordinator
        // A coordinator that is not running makes the cycle return without posting again.
        if (!uploader.isRunning.get()) return

        // If the failure guard has tripped, the coordinator is stopped before any upload work and
        // nothing is posted again.
        if (FailureGuard.tripped.get()) {
            uploader.stop()
            return
        }
        // The background option is read from a fresh state snapshot only when the app is not in
        // the foreground. In the foreground, the cycle always goes on to the network check.
        val disableUploadsInBackground: Boolean = if (!AppForeground.isInForeground()) {
            EnvironmentStateSnapshot.from(uploader.stateManager.stateStore).options.disableUploadsInBackground()
        } else {
            false
        }
        // Stays at the minimum unless an upload attempt below fails or the state is empty, which
        // switches it to the maximum.
        var interval: Long = uploader.minUploadIntervalMs
        if (!disableUploadsInBackground) {
            val connectivity = uploader.connectivityManagerSource
            val networkCapabilities = connectivity.connectivityManager.value
                .getNetworkCapabilities(connectivity.connectivityManager.value.activeNetwork)
            // Null capabilities, meaning no active network, count as no internet. The cycle then
            // logs a warning and keeps the minimum interval.
            if (networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false) {
                val mostRecentEnvironmentState = EnvironmentStateSnapshot.from(uploader.stateManager.stateStore)
                // An empty snapshot skips uploading and pushes the next run out to
                // maxUploadIntervalMs, which is 60000 ms with the default 15000 ms minimum.
                if (mostRecentEnvironmentState != EnvironmentStateSnapshot.EMPTY) {
                    val dataUploaderService = uploader.dataUploaderService
                    val operations = uploader.dataStoreUploaderOperations
                    val environmentState: EnvironmentState = mostRecentEnvironmentState.environmentState
                    val batchSize = mostRecentEnvironmentState.options.batchSize()
                    val maxBatchCount = mostRecentEnvironmentState.options.maxBatchCount()
                    val dataUploader = dataUploaderService as DataUploader
                    // The three uploader fields start fresh each cycle: sentData and
                    // reachedBatchLimit are false, and remainingBatches equals maxBatchCount. The
                    // checks after the upload loop read them.
                    dataUploader.sentData = false
                    dataUploader.remainingBatches = maxBatchCount
                    dataUploader.reachedBatchLimit = false
                    val storeOperations = operations as StoreUploaderOperations

                    @Suppress("UNCHECKED_CAST")
                    val users = storeOperations.database.query(
                        "getUsersToUpload",
                        EmptyParams.INSTANCE,
                        QueryMapper(1, 0),
                    ) as List<UploadUser>

                    // The user of the current environment state is uploaded before all others.
                    val currentUser = users.firstOrNull {
                        it.environmentId == environmentState.n() && it.userId == environmentState.userId
                    }
                    var uploaded = false
                    // If there is no current user, the cycle goes straight to the others.
                    // Otherwise the current user's data must upload first, and its pending
                    // messages are tried only after that succeeds. Both must succeed before any
                    // other user is attempted.
                    if (currentUser == null || dataUploader.uploadUserData(operations, currentUser) &&
                        dataUploader.uploadPendingMessages(operations, environmentState, currentUser, batchSize)
                    ) {
                        val otherUsers = users.filter {
                            !(it.userId == currentUser?.userId && it.environmentId == currentUser?.environmentId)
                        }
                        var serverIssue = false
                        // The first user that fails stops the loop. Users after it wait for a
                        // later cycle, and the whole cycle counts as failed.
                        for (user in otherUsers) {
                            if (dataUploader.uploadUserData(operations, user) &&
                                dataUploader.uploadPendingMessages(operations, environmentState, user, batchSize)
                            ) {
                                continue
                            }
                            UploadLog.warn(
                                6,
                                "A server issue was encountered while uploading. Heap will try again later.",
                                null,
                            )
                            serverIssue = true
                            break
                        }
                        if (!serverIssue) {
                            // Once the batch budget is spent, check whether any session still has data waiting.
                            if (dataUploader.remainingBatches <= 0) {
                                // any stops at the first session of any user that still has
                                // pending messages.
                                dataUploader.reachedBatchLimit = users.any { user ->
                                    user.sessionIds.any { sessionId ->
                                        storeOperations.getPendingMessages(
                                            1,
                                            user.environmentId,
                                            user.userId,
                                            sessionId,
                                        ).isNotEmpty()
                                    }
                                }
                            }
                            if (dataUploader.sentData) {
                                if (dataUploader.reachedBatchLimit) {
                                    UploadLog.info(
                                        6,
                                        "Upload cycle completed successfully and reached the batch limit. Any remaining data will be sent on the next upload cycle.",
                                        null,
                                    )
                                } else {
                                    UploadLog.info(6, "All pending data has been uploaded.", null)
                                }
                            } else {
                                UploadLog.debug(
                                    "Uploader completed operation with no data.",
                                    null,
                                    null,
                                    6,
                                )
                            }
                            // Only a cycle with no server issue counts as uploaded and keeps the
                            // minimum interval. With the defaults, that is 15000 ms after success
                            // and 60000 ms after a failed upload.
                            uploaded = true
                        }
                    } else {
                        UploadLog.warn(
                            6,
                            "A server issue was encountered while uploading. Heap will try again later.",
                            null,
                        )
                    }
                    interval = if (uploaded) {
                        uploader.minUploadIntervalMs
                    } else {
                        uploader.maxUploadIntervalMs
                    }
                } else {
                    interval = uploader.maxUploadIntervalMs
                    UploadLog.debug(
                        "Current environment state is empty. Uploader is pushing back to max upload interval.",
                        null,
                        null,
                        6,
                    )
                }
            } else {
                UploadLog.warn(
                    6,
                    "No active network connection found. Heap will try again later.",
                    null,
                )
            }
        } else {
            UploadLog.trace(
                "Application is currently in the background and disableUploadsInBackground is enabled.",
                null,
                null,
                6,
            )
        }

        // The guard is checked again after the work, so a guard tripped during it stops the
        // coordinator instead of letting the cycle post again.
        if (FailureGuard.tripped.get()) {
            uploader.stop()
            return
        }
        if (uploader.isRunning.get()) {
            // Posting this same runnable on the coordinator's handler forms the loop. stop()
            // clears isRunning and removes the pending post, so no further cycle is queued.
            uploader.handler.postDelayed(this, interval)
        }
    }

    private fun updatePlaybackProgress(playerView: txu) {
        // With no player registered for this view, nothing is done and nothing is posted again,
        // which ends the polling.
        if (VisibilityTracker.getPlayer(playerView) == null) return
        val position: Long = playerView.fie()
        // Stall tracking needs three things: a positive position, pf() returning true, and a
        // stored last position other than Long.MIN_VALUE.
        if (position > 0L && playerView.pf() &&
            VisibilityTracker.getLastPosition(playerView) != Long.MIN_VALUE
        ) {
            try {
                if (VisibilityTracker.getLastPosition(playerView) == position) {
                    // The position has not moved since the last check.
                    if (!VisibilityTracker.isBuffering(playerView) &&
                        VisibilityTracker.getStallDuration(playerView) >= 400L
                    ) {
                        VisibilityTracker.notifyInfo(playerView, MediaPlayer.MEDIA_INFO_BUFFERING_START, 800)
                        VisibilityTracker.setBuffering(playerView, true)
                    }
                    VisibilityTracker.setStallDuration(
                        playerView,
                        VisibilityTracker.getStallDuration(playerView) + VisibilityTracker.getCheckInterval(playerView),
                    )
                } else {
                    // When the position moves after a flagged stall, the stall time is added to
                    // the total buffering time and a buffering-end event is sent. Any movement
                    // resets the stall time and the buffering flag.
                    if (VisibilityTracker.isBuffering(playerView)) {
                        VisibilityTracker.setTotalBufferingTime(
                            playerView,
                            VisibilityTracker.getTotalBufferingTime(playerView) +
                                VisibilityTracker.getStallDuration(playerView),
                        )
                        VisibilityTracker.notifyInfo(playerView, MediaPlayer.MEDIA_INFO_BUFFERING_END, 800)
                        VisibilityTracker.onBufferingEnd(playerView)
                    }
                    VisibilityTracker.setStallDuration(playerView, 0L)
                    VisibilityTracker.setBuffering(playerView, false)
                }
            } catch (_: Throwable) {
            }
        }
        // Progress is reported only when rwa() is positive and the position differs from the
        // stored one. In that case the stored position is updated on every check.
        if (playerView.rwa() > 0L) {
            if (VisibilityTracker.getLastPosition(playerView) != position) {
                VisibilityTracker.notifyProgress(playerView, position, playerView.rwa())
            }
            VisibilityTracker.setLastPosition(playerView, position)
        }
        // While gfp() is false, the check posts itself again after the tracker's check interval,
        // provided a handler is registered. Once gfp() is true, a final progress report passes
        // rwa() as both values and nothing is posted again.
        if (!playerView.gfp()) {
            if (VisibilityTracker.getHandler(playerView) != null) {
                VisibilityTracker.getHandler(playerView)?.postDelayed(this, VisibilityTracker.getCheckInterval(playerView))
            }
        } else {
            VisibilityTracker.notifyProgress(playerView, playerView.rwa(), playerView.rwa())
        }
    }
}
