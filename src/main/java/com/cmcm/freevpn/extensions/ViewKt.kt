/*
 * View helpers: show and hide set visibility, and the white link coloring is delegated to
 * ViewUtils.
 */
package com.cmcm.freevpn.extensions

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.cmcm.freevpn.util.ViewUtils

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.hide() {
    // GONE also frees the view's layout space, unlike INVISIBLE.
    this.visibility = View.GONE
}

fun TextView.makeTextWhite() {
    this.also { ViewUtils.recolorLinks(it, Color.WHITE) }
}
