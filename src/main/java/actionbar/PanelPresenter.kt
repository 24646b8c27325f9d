package actionbar

import android.content.Context
import android.view.Menu
import android.view.Window
import androidx.appcompat.view.menu.MenuBuilder

/** Holds a window's options menu, which TaskRunnable kind 14 rebuilds through windowCallback. */
class PanelPresenter(
    private val context: Context,
    val windowCallback: Window.Callback,
    private val onMenuChanged: (Menu) -> Unit,
) {
    private var menu: MenuBuilder? = null

    fun getMenu(): Menu = menu ?: MenuBuilder(context, onMenuChanged).also { menu = it }
}
