package widget

import android.content.Context
import android.widget.ImageView
import app.task.TaskRunnable

/** An ImageView whose drawable-state refresh is deferred to one posted run of TaskRunnable kind 16. */
class AppCompatView(context: Context) : ImageView(context) {
    var pendingRunnable: Runnable? = null

    fun requestDrawableStateRefresh() {
        if (pendingRunnable == null) pendingRunnable = TaskRunnable(this, 16).also { post(it) }
    }

    public override fun drawableStateChanged() = super.drawableStateChanged()
}
