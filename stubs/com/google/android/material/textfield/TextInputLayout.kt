// Stand-in for Material's TextInputLayout: c is its end layout, whose g is the end icon button.
package com.google.android.material.textfield

import android.content.Context
import android.widget.ImageButton
import android.widget.LinearLayout

class TextInputLayout(context: Context) : LinearLayout(context) {
    @JvmField val c = EndCompoundLayout(context).also { addView(it) }
}

class EndCompoundLayout(context: Context) : LinearLayout(context) {
    @JvmField val g = ImageButton(context).also { addView(it) }
}
