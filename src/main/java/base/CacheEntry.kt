package base

/** A cached value with one extra datum: the time it was stored, or the key it was stored under. */
class CacheEntry(val value: Any?, val extra: Any?)
