/*
 * Reads the screen width from the context's display metrics.
 */
package com.privalio.qingteng.common

import android.content.Context

object SystemUtils {

    /**
     * Screen width in pixels.
     */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }
}
