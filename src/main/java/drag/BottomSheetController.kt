package drag

import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Follows the sheet's drag helper: when dragging goes idle (0) the sheet takes restingState. */
class BottomSheetController(private val behavior: BottomSheetBehavior<*>, private val restingState: Int) {
    fun setDragState(state: Int) {
        if (state == 0 && behavior.L == BottomSheetBehavior.STATE_DRAGGING) behavior.C(restingState)
    }
}
