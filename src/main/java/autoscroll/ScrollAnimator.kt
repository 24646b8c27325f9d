package autoscroll

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ListView
import app.task.TaskRunnable

/**
 * Scrolls a list while it is asked to, one step per animation frame (TaskRunnable kind 6): the
 * speed ramps up after start() and down after stop().
 */
class ScrollAnimator(val target: View, val listView: ListView) {
    val scroller = RampScroller(500, 500)
    var animating = false
    var needsReset = false
    var needsCancel = false

    /** velocity: pixels per millisecond at full speed; a negative one scrolls up. */
    fun start(velocity: Float) {
        scroller.targetVelocity = velocity
        needsReset = true
        needsCancel = true
        if (!animating) {
            animating = true
            target.postOnAnimation(TaskRunnable(this, 6))
        }
    }

    fun stop() = scroller.requestStop(AnimationUtils.currentAnimationTimeMillis())

    fun shouldAnimate() =
        scroller.targetVelocity != 0f && listView.canScrollList(if (scroller.targetVelocity > 0) 1 else -1)
}

/**
 * The ramp value over time: from 0 to 0.5 (full speed) within rampUpDuration after startTime, and
 * from 1 - stopValue to 1 (standstill) within rampDownDuration after stopTime (-1: none asked).
 */
class RampScroller(private val rampUpDuration: Int, val rampDownDuration: Int) {
    var startTime = 0L
    var stopTime = -1L
    var deltaTime = 0L
    var stopValue = 0f
    var targetVelocity = 0f

    fun requestStop(time: Long) {
        stopValue = valueAt(time)
        stopTime = time
    }

    fun valueAt(time: Long): Float =
        if (stopTime < 0 || time < stopTime) {
            0.5f * ramp(time - startTime, rampUpDuration)
        } else {
            1 - stopValue + stopValue * ramp(time - stopTime, rampDownDuration)
        }

    private fun ramp(elapsed: Long, duration: Int) = (elapsed.toFloat() / duration).coerceIn(0f, 1f)
}
