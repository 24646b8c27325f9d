package checks

object Preconditions {
    /** Throws IllegalStateException when [expression] is false. */
    fun checkState(expression: Boolean) = check(expression)
}
