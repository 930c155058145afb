package com.privalio.qingteng.ext

import android.view.View

/**
 * Shows the view when visible is true; otherwise hides it, as GONE by default or INVISIBLE (still
 * taking its space) when gone is false.
 */
fun View.changeVisible(visible: Boolean, gone: Boolean = true) {
    visibility = when {
        visible -> View.VISIBLE
        gone -> View.GONE
        else -> View.INVISIBLE
    }
}
