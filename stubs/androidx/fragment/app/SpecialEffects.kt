// Stand-in for the fragment library's FragmentManager tag, Fragment, and the special-effects operation,
// animation effect and end callback the dispatcher starts; small working replacements.
package androidx.fragment.app

import android.view.ViewGroup

open class Fragment

class FragmentManager {
    companion object {
        const val TAG = "FragmentManager"
    }
}

/** An operation on fragment [q], animated by effect [f]. */
class o_2(val f: AnimationEffect, val q: Fragment?)

/** Called back when the animation of [operation] inside [container] ends. */
class m_2(val operation: o_2, val container: ViewGroup)

/** Animates a fragment; keeps the fragment being animated and the callback to run at the end. */
class AnimationEffect {
    var fragment: Fragment? = null
    var callback: m_2? = null

    fun d(fragment: Fragment, callback: m_2) {
        this.fragment = fragment
        this.callback = callback
    }
}
