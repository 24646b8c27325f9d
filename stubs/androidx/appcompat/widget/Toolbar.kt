// Stand-in for AppCompat's Toolbar: w() is its obfuscated show-overflow-menu action, here showing
// the overflow menu as a PopupMenu anchored on the toolbar.
package androidx.appcompat.widget

import android.content.Context
import android.widget.FrameLayout
import android.widget.PopupMenu

class Toolbar(context: Context) : FrameLayout(context) {
    val overflowMenu = PopupMenu(context, this)

    fun w() = overflowMenu.show()
}
