package sheet

import android.view.View
import app.task.TaskRunnable
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Settles a sheet view towards targetState, one animation frame per run of TaskRunnable kind 9. */
class BottomSheetTask(val behavior: BottomSheetBehavior<*>, private val view: View, var targetState: Int) {
    var settlingPosted = false
    private val runnable = TaskRunnable(this, 9)

    fun continueSettlingToState(state: Int) {
        targetState = state
        if (!settlingPosted) {
            view.postOnAnimation(runnable)
            settlingPosted = true
        }
    }
}
