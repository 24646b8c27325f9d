package tasks

import java.util.concurrent.Executors

/** Runs blocks one after another on one background thread. */
object Scope {
    private val executor = Executors.newSingleThreadExecutor()

    fun execute(block: () -> Unit) = executor.execute(block)
}
