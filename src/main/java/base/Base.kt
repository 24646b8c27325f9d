package base

/** A cached value with one extra datum: the time it was stored, or the key it was stored under. */
class CacheEntry(val value: Any?, val extra: Any?)

/** The value a task answers when it has nothing to answer. */
class UnitResult private constructor() {
    companion object {
        val INSTANCE = UnitResult()
    }
}
