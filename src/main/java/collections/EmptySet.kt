package collections

/** The shared empty set, handed back when nothing could be read. */
class EmptySet private constructor() : Set<Nothing> by emptySet() {
    companion object {
        @JvmField
        val INSTANCE = EmptySet()
    }
}
