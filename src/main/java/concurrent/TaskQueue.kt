package concurrent

import java.util.logging.Logger

/**
 * A named unit of work. runOnce returns the delay in nanoseconds before it runs again, or -1 when
 * it is done. definition is the name of the queue it was scheduled on.
 */
class QueuedTask(val name: String, private val block: () -> Long) {
    var definition: String? = null
    var nextRunNanos = 0L

    fun runOnce(): Long = block()
}

/** Tasks waiting for their time; TaskRunnable kind 12 runs the ready ones on its thread. */
class TaskQueue(val name: String) {
    val logger: Logger = Logger.getLogger(TaskQueue::class.java.name)
    var executeCallCount = 0
    private val scheduled = ArrayList<QueuedTask>()

    @Synchronized
    fun schedule(task: QueuedTask, delayNanos: Long) {
        task.definition = name
        task.nextRunNanos = System.nanoTime() + delayNanos
        scheduled.add(task)
        scheduled.sortBy { it.nextRunNanos }
    }

    /** Takes the earliest task whose time has come, or null when none is ready yet. */
    fun awaitTaskToRun(): QueuedTask? {
        val task = scheduled.firstOrNull()?.takeIf { it.nextRunNanos <= System.nanoTime() } ?: return null
        scheduled.removeAt(0)
        return task
    }

    companion object {
        /** A task that completed normally and asked for another run (delay not -1) is scheduled again. */
        fun afterRun(queue: TaskQueue, task: QueuedTask, delayNanos: Long, completedNormally: Boolean) {
            if (completedNormally && delayNanos != -1L) queue.schedule(task, delayNanos)
        }
    }
}
