package com.privalio.qingteng.ext

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Closes the soft keyboard if it is open.
 */
fun Activity.hideKeyboard() {
    val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
    val token = (currentFocus ?: window.decorView).windowToken
    manager.hideSoftInputFromWindow(token, 0)
}
