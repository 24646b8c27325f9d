package collections

/** The bind arguments of a query that takes none. */
class EmptyParams private constructor() {
    val args = emptyArray<String>()

    companion object {
        val INSTANCE = EmptyParams()
    }
}
