// Stand-in for androidx.customview's ViewDragHelper, only its settling: slides the view's top to
// finalTop with an OverScroller, one step per continueSettling() call.
package androidx.customview.widget

import android.view.View
import android.widget.OverScroller

class ViewDragHelper(private val view: View, finalTop: Int) {
    private val scroller = OverScroller(view.context).apply { startScroll(0, view.top, 0, finalTop - view.top) }

    /** Moves the view to the scroller's current position; true until it has reached finalTop. */
    fun continueSettling(): Boolean {
        val moving = scroller.computeScrollOffset()
        view.offsetTopAndBottom(scroller.currY - view.top)
        return moving && scroller.currY != scroller.finalY
    }
}
