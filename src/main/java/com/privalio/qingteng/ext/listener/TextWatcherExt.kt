/*
 * A small DSL for TextWatcher. textWatcher creates a TextWatcherBuilder and runs the init block on
 * it, which stores an onTextChanged lambda. It then adds the builder to the TextView. The before
 * and after callbacks do nothing.
 */
package com.privalio.qingteng.ext.listener

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/**
 * TextWatcher built by textWatcher { onTextChanged { s, start, before, count -> ... } }.
 */
class TextWatcherBuilder : TextWatcher {

    private var mOnTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null

    fun onTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) {
        mOnTextChanged = listener
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // With no lambda stored, changes are ignored.
        mOnTextChanged?.invoke(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {
    }
}

fun TextView.textWatcher(init: TextWatcherBuilder.() -> Unit) {
    addTextChangedListener(TextWatcherBuilder().apply(init))
}
