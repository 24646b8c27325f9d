/*
 * Checks that TaskRunnable(target, kind).run() performs a different action for each integer kind,
 * depending on the target it wraps. Each test builds a target with recording stubs, runs one or
 * more kinds, and asserts on the target's state or the values it reported. Targets that reschedule
 * themselves do so on the main-looper Handler, so those tests inspect and clear `main` between
 * runs. Tests that rely on progress across runs reuse one TaskRunnable instead of the `run`
 * helper.
 */
package app.task

import actionbar.PanelPresenter
import android.graphics.drawable.StateListDrawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.customview.widget.ViewDragHelper
import androidx.lifecycle.LiveData
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import autoscroll.ScrollAnimator
import callback.CallbackRunner
import channel.NotImplementedHandler
import com.bytedance.sdk.openadsdk.core.pv.rh.txu
import com.facebook.ads.MediaView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import concurrent.QueuedTask
import concurrent.TaskQueue
import controls.Player
import controls.TimerTask
import drag.BottomSheetController
import extractor.StreamExtractor
import java.lang.reflect.Proxy
import kotlin.concurrent.thread
import media.EventDispatcher
import media.ExtractorHolder
import media.SampleSlot
import media.StreamHolder
import media.StreamSession
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPopupMenu
import pager.RecyclerScroller
import polling.Poller
import report.ReportSender
import sheet.BottomSheetTask
import sqliteframework.SqliteOpenHelper
import widget.AppCompatView

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Handler on Robolectric's main looper; the tests use hasCallbacks on it to tell whether a
     * task re-posted itself, and removeCallbacks so the next check starts clean.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * Builds a fresh TaskRunnable on every call, so nothing carries over between calls; tests that
     * need repeated runs of one task construct it directly.
     */
    private fun run(target: Any, kind: Int) = TaskRunnable(target, kind).run()

    /**
     * Kind 1 releases a thread blocked in ReportSender.join, which returns null. Kind 3 calls the
     * callback with null, giving "cb null". Kind 5 passes the poller's supplied 7 to its consumer.
     * Kind 13 reports the method name in a not-implemented message.
     */
    @Test fun simpleTargets() {
        val got = mutableListOf<Any?>()
        val report = ReportSender()
        // The waiter blocks until kind 1 runs; joining it before the next run keeps its null first
        // in `got`.
        val waiter = thread { got += report.join() }
        run(report, 1)
        waiter.join(5000)
        run(CallbackRunner { got += "cb $it" }, 3)
        run(Poller({ 7 }) { got += it }, 5)
        run(NotImplementedHandler("foo") { got += it }, 13)
        assertEquals(listOf(null, "cb null", 7, "Method foo is not implemented"), got)
    }

    /**
     * Kind 4 keeps re-posting itself while playing. Progress is recorded only when the position
     * changes, which is why four runs at 100 leave a single (100, 1000) entry. Buffering start
     * (701) is reported once, and buffering end (702) is reported when the position moves; the
     * total comes to 600 ms.
     */
    @Test fun playerStallNotifiesBufferingStartThenEnd() {
        val view = txu(main, Any()).apply { position = 100; playing = true; duration = 1000 }
        val task = TaskRunnable(view, 4)
        repeat(4) { task.run() } // the position stands still: stall 0, 200, 400 -> 701 once
        view.position = 300
        task.run()
        assertEquals(listOf(701, 702), view.infos)
        assertEquals(600L, view.totalBufferingTime)
        assertEquals(listOf(100L to 1000L, 300L to 1000L), view.progress)
        assertTrue(main.hasCallbacks(task))
        main.removeCallbacks(task)
        // Once completed, the run reports the duration as the position and stops re-posting.
        view.completed = true
        task.run()
        assertEquals(1000L to 1000L, view.progress.last())
        assertFalse(main.hasCallbacks(task))
    }

    /**
     * Kind 6 scrolls by elapsed time × ramp factor × speed, so 250 ms at speed 10 and factor 0.75
     * gives 1875 px. The first scroll also sends one ACTION_CANCEL to the list. After stop(), a
     * run more than 500 ms later ends the animation. A list that can't scroll ends it on the first
     * run.
     */
    @Test fun autoScrollRampsAndEnds() {
        var scrolled = 0
        var cancels = 0
        var canScroll = true
        val list = object : ListView(ctx) {
            override fun scrollListBy(y: Int) { scrolled += y }
            override fun canScrollList(direction: Int) = canScroll
            override fun onTouchEvent(e: MotionEvent) = true.also { if (e.action == MotionEvent.ACTION_CANCEL) cancels++ }
        }
        val animator = ScrollAnimator(list, list)
        val task = TaskRunnable(animator, 6)
        animator.start(10f)
        // The first run only sets the start time; the sleep then advances the clock that the
        // second run measures against.
        task.run()
        SystemClock.sleep(250) // value 0.25 -> factor 0.75 -> 250 * 0.75 * 10
        task.run()
        assertEquals(1875, scrolled)
        assertEquals(1, cancels)
        animator.stop()
        SystemClock.sleep(501)
        task.run()
        assertFalse(animator.animating)
        animator.start(10f)
        canScroll = false
        task.run()
        assertFalse(animator.animating)
    }

    /**
     * Window.Callback stub: onCreatePanelMenu adds item "A" and answers true, and every other call
     * answers `prepares`, which is what onPreparePanel returns.
     */
    private fun callback(prepares: Boolean) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Window.Callback::class.java)) { _, m, a ->
        if (m.name == "onCreatePanelMenu") true.also { (a[1] as Menu).add("A") } else prepares
    } as Window.Callback

    /**
     * Kind 14 rebuilds the panel menu through the window callback; when prepare answers false, the
     * menu is left empty.
     */
    @Test fun panelMenuRebuiltThroughCallback() {
        var changes = 0
        val ok = PanelPresenter(ctx, callback(true)) { changes++ }
        run(ok, 14)
        assertEquals("A", ok.getMenu().getItem(0).title)
        assertEquals(1, changes) // clear and add while paused: one dispatch on resume
        val rejected = PanelPresenter(ctx, callback(false)) {}
        run(rejected, 14)
        assertEquals(0, rejected.getMenu().size())
    }

    /**
     * Kind 15 reports scroll state 0 after the earlier 1 and populates the container around
     * current item 2 of three; the assertions expect two child views.
     */
    @Test fun pagerScrollStateResetAndPopulated() {
        val states = mutableListOf<Int>()
        val container = FrameLayout(ctx)
        val pager = RecyclerScroller(container, ArrayAdapter(ctx, android.R.layout.simple_list_item_1, listOf("a", "b", "c")), states::add)
        pager.setScrollState(1)
        pager.currentItem = 2
        run(pager, 15)
        assertEquals(listOf(1, 0), states)
        assertEquals(2, container.childCount)
    }

    /**
     * Kind 99 re-posts itself with a delay chosen by player state: state 3 playing gives 500 ms,
     * state 3 paused gives 1000 ms, and state 2 gives 200 ms. Across these three runs the current
     * item reaches the consumer only once. State 4 stops the re-posting.
     */
    @Test fun timerPollsPlayerByState() {
        var state = 3
        var ready = true
        val player = object : Player {
            override fun getCurrentItem() = 5
            override fun getPlaybackState() = state
            override fun getPlayWhenReady() = ready
        }
        val items = mutableListOf<Int>()
        val task = TaskRunnable(TimerTask(main, player, items::add), 99)
        for ((s, r, delay) in listOf(Triple(3, true, 500L), Triple(3, false, 1000L), Triple(2, true, 200L))) {
            state = s
            ready = r
            task.run()
            // Delay is the next scheduled time on the main looper minus now; the callback is
            // removed afterwards so each iteration reads only its own post.
            assertEquals(delay, shadowOf(main.looper).nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis())
            main.removeCallbacks(task)
        }
        assertEquals(listOf(5), items)
        state = 4
        task.run()
        assertFalse(main.hasCallbacks(task))
    }

    /**
     * Kind 2 releases every slot and the extractor. The slot with a session hands it to its
     * dispatcher and drops its samples, session and format. The slot with no session releases
     * nothing and keeps its format. The extractor is closed, and both it and the input are cleared
     * from the holder.
     */
    @Test fun streamHolderReleased() {
        val released = mutableListOf<StreamSession>()
        val session = StreamSession(1)
        val held = SampleSlot(EventDispatcher { released += it }, session, "video/avc").apply { samples += ByteArray(1) }
        val bare = SampleSlot(EventDispatcher { released += it }, null, "audio/mp4a")
        var closed = false
        val holder = StreamHolder(listOf(held, bare), ExtractorHolder(StreamExtractor { closed = true }, "x".byteInputStream()))
        run(holder, 2)
        assertEquals(listOf(session), released)
        assertTrue(held.samples.isEmpty() && held.session == null && held.format == null)
        assertEquals("audio/mp4a", bare.format)
        assertTrue(closed && holder.extractorHolder.extractor == null && holder.extractorHolder.input == null)
    }

    /**
     * Kind 7 moves the pending value into the LiveData and resets the pending slot to NOT_SET.
     */
    @Test fun liveDataTakesPendingValue() {
        val live = LiveData<Any?>().apply { mPendingData = "v" }
        run(live, 7)
        assertEquals("v", live.getValue())
        assertSame(LiveData.NOT_SET, live.mPendingData)
    }

    /**
     * Kind 8 refreshes the tracker: only the observer's table "items" changed, so it sees exactly
     * {"items"} once. After the database closes, a run logs one ROOM error and notifies no one.
     */
    @Test fun roomInvalidationTellsObservers() {
        val helper = SqliteOpenHelper(ctx, null, listOf("CREATE TABLE items (id)", "CREATE TABLE other (id)"))
        val db = RoomDatabase(helper)
        val tracker = InvalidationTracker(db, "other", "items")
        val seen = mutableListOf<Set<String>>()
        tracker.addObserver(object : InvalidationTracker.Observer("items") {
            override fun onInvalidated(tables: Set<String>) { seen += tables }
        })
        helper.writableDatabase.execSQL("INSERT INTO items VALUES (?)", arrayOf(1))
        repeat(2) { tracker.pendingRefresh.set(true); run(tracker, 8) } // the 2nd finds the flags cleared
        assertEquals(listOf(setOf("items")), seen)
        db.close()
        tracker.pendingRefresh.set(true)
        run(tracker, 8)
        assertEquals(1, seen.size)
        assertTrue(ShadowLog.getLogsForTag("ROOM").single().msg.startsWith("Cannot run invalidation tracker"))
    }

    /**
     * Kind 9 on a settling sheet posts itself to continue. After a second, the next run finds the
     * drag helper finished, leaving L at target 3 and the view at top 300. Kind 11 changes L from
     * dragging to the controller's 4.
     */
    @Test fun bottomSheetSettlesAndDragEnds() {
        val view = View(ctx)
        val behavior = BottomSheetBehavior<View>(BottomSheetBehavior.STATE_SETTLING).apply { M = ViewDragHelper(view, 300) }
        val task = BottomSheetTask(behavior, view, 3)
        run(task, 9)
        assertTrue(task.settlingPosted)
        SystemClock.sleep(1000)
        run(task, 9)
        assertEquals(3, behavior.L)
        assertEquals(300, view.top)
        behavior.L = BottomSheetBehavior.STATE_DRAGGING
        run(BottomSheetController(behavior, 4), 11)
        assertEquals(4, behavior.L)
    }

    /**
     * Kind 10 removes the MediaView's children, creates a new mMediaViewApi, uses it as
     * mAdComponentViewApi too, and initializes it with the view.
     */
    @Test fun mediaViewReinitialised() {
        val view = MediaView(ctx).apply { addView(View(ctx)) }
        val old = view.mMediaViewApi
        run(view, 10)
        assertEquals(0, view.childCount)
        assertTrue(old !== view.mMediaViewApi)
        assertSame(view.mMediaViewApi, view.mAdComponentViewApi)
        assertSame(view, view.mMediaViewApi.initializedView)
    }

    /**
     * Kind 12 runs ready tasks on the calling thread, renaming the thread to the task's name and
     * restoring it afterwards. A task returning 0 runs again at once and one returning -1 is
     * dropped, so "t1" runs twice within one execute call and the queue ends empty.
     */
    @Test fun queueRunsReadyTasksUnderTheirNames() {
        val queue = TaskQueue("q")
        val names = mutableListOf<String>()
        queue.schedule(QueuedTask("t1") { names += Thread.currentThread().name; if (names.size < 2) 0L else -1L }, 0)
        val thread = Thread.currentThread().name
        run(queue, 12)
        assertEquals(listOf("t1", "t1"), names)
        assertEquals(thread, Thread.currentThread().name)
        assertEquals(1, queue.executeCallCount)
        assertNull(queue.awaitTaskToRun())
    }

    /**
     * A task's exception escapes kind 12 with the thread name restored. An InterruptedException is
     * swallowed and turned into the interrupt flag, which Thread.interrupted() both checks and
     * clears.
     */
    @Test fun queueFailures() {
        val queue = TaskQueue("q")
        queue.schedule(QueuedTask("boom") { throw IllegalStateException("boom") }, 0)
        val thread = Thread.currentThread().name
        assertEquals("boom", runCatching { run(queue, 12) }.exceptionOrNull()?.message)
        assertEquals(thread, Thread.currentThread().name)
        queue.schedule(QueuedTask("stop") { throw InterruptedException() }, 0)
        run(queue, 12)
        assertTrue(Thread.interrupted())
    }

    @Test fun viewTargets() {
        val drawable = StateListDrawable()
        val view = AppCompatView(ctx).apply { setImageDrawable(drawable) }
        drawable.state = intArrayOf(42)
        // Posts a pending runnable; running it clears the field and copies the view's drawable
        // state onto the drawable.
        view.requestDrawableStateRefresh()
        view.pendingRunnable!!.run()
        assertNull(view.pendingRunnable)
        assertArrayEquals(view.drawableState, drawable.state)

        val toolbar = Toolbar(ctx)
        // Kind 17 opens the toolbar's overflow menu as a popup.
        run(toolbar, 17)
        assertSame(toolbar.overflowMenu, ShadowPopupMenu.getLatestPopupMenu())

        var clicks = 0
        // Kind 18 triggers exactly one click on the listener set on c.g.
        run(TextInputLayout(ctx).apply { c.g.setOnClickListener { clicks++ } }, 18)
        assertEquals(1, clicks)
    }
}
