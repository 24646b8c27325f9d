// Stand-in for Material's BottomSheetBehavior: keeps the sheet's state (L) and its drag helper (M);
// C is its obfuscated setStateInternal.
package com.google.android.material.bottomsheet

import android.view.View
import androidx.customview.widget.ViewDragHelper

class BottomSheetBehavior<V : View>(@JvmField var L: Int) {
    @JvmField var M: ViewDragHelper? = null

    fun C(state: Int) {
        L = state
    }

    companion object {
        const val STATE_DRAGGING = 1
        const val STATE_SETTLING = 2
    }
}
