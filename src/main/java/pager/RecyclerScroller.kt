package pager

import android.view.ViewGroup
import android.widget.Adapter

/** Pages of an adapter in a container: the current page and its neighbours are kept as children. */
class RecyclerScroller(
    private val container: ViewGroup,
    private val adapter: Adapter,
    private val onScrollStateChanged: (Int) -> Unit,
) {
    var currentItem = 0
    private var state = 0

    fun setScrollState(newState: Int) {
        if (state == newState) return
        state = newState
        onScrollStateChanged(newState)
    }

    fun populate() {
        container.removeAllViews()
        for (position in maxOf(0, currentItem - 1)..minOf(adapter.count - 1, currentItem + 1)) {
            container.addView(adapter.getView(position, null, container))
        }
    }
}
