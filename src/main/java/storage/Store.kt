package storage

import functions.ThunkSupplier

/** Runs the tasks given to it one at a time, so a store's tasks never interleave. */
class Store {
    fun execute(task: ThunkSupplier): Any? = synchronized(this) { task() }
}
