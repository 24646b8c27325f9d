package collect

object Lists {
    /** The given values as a list, in order. */
    fun of(vararg values: Any?): List<Any?> = values.toList()
}
