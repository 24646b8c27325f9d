package builders

/** Collects distinct ints in insertion order; once built (ListUtils.build) it takes no more. */
class IntList : AbstractMutableSet<Int>() {
    val backing = LinkedHashSet<Int>()
    var built = false

    override val size get() = backing.size

    override fun iterator() = backing.iterator()

    override fun add(element: Int): Boolean {
        check(!built) { "IntList is already built" }
        return backing.add(element)
    }
}
