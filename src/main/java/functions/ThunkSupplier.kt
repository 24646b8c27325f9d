package functions

/** A deferred piece of work that yields one value when invoked. */
fun interface ThunkSupplier {
    operator fun invoke(): Any?
}
