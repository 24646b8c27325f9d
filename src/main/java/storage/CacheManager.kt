package storage

import state.EnvironmentStateSnapshot
import java.util.concurrent.atomic.AtomicReference

/** Holds the latest recorded state for readers on other threads; null until recording starts. */
class CacheManager {
    val stateStore = AtomicReference<EnvironmentStateSnapshot?>(null)
}
