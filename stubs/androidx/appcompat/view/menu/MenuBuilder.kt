// Stand-in for AppCompat's MenuBuilder: an options menu over a framework menu that tells its
// listener when items change. Dispatch can be paused while the menu is rebuilt; resuming sends one
// change if any happened meanwhile.
package androidx.appcompat.view.menu

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu

class MenuBuilder private constructor(private val menu: Menu, private val onItemsChanged: (Menu) -> Unit) :
    Menu by menu {
    constructor(context: Context, onItemsChanged: (Menu) -> Unit) :
        this(PopupMenu(context, View(context)).menu, onItemsChanged)

    private var paused = false
    private var changedWhilePaused = false

    fun stopDispatchingItemsChanged() {
        if (!paused) {
            paused = true
            changedWhilePaused = false
        }
    }

    fun startDispatchingItemsChanged() {
        paused = false
        if (changedWhilePaused) {
            changedWhilePaused = false
            onItemsChanged(this)
        }
    }

    override fun add(title: CharSequence?): MenuItem = menu.add(title).also { itemsChanged() }

    override fun clear() {
        menu.clear()
        itemsChanged()
    }

    private fun itemsChanged() {
        if (paused) changedWhilePaused = true else onItemsChanged(this)
    }
}
