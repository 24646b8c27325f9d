package listutil

import builders.IntList

object ListUtils {
    /** Ends collection into the list and hands it back as the finished set. */
    fun build(list: IntList): IntList = list.apply { built = true }
}
