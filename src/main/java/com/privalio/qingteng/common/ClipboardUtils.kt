package com.privalio.qingteng.common

import android.content.ClipboardManager
import android.content.Context
import com.privalio.qingteng.PaperApplication

object ClipboardUtils {

    /**
     * The text of the clipboard's first item, or "" when the clipboard holds no text.
     */
    fun getClipboardText(): String {
        val context = PaperApplication.CONTEXT
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            ?: return ""
        val clip = manager.primaryClip ?: return ""
        if (clip.itemCount == 0) {
            return ""
        }
        return clip.getItemAt(0).coerceToText(context)?.toString() ?: ""
    }
}
