/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package com.privalio.qingteng.update.utils

import android.content.Context

object UtilsDevice {

    /**
     * Screen width in pixels.
     */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }
}
