/*
 * A narrow builder over AppCompat's AlertDialog.Builder: each setter forwards to the wrapped
 * builder and returns this for chaining, and show builds and displays the dialog in one call. The
 * outer class has a private constructor and no members, so it only groups Builder.
 */
package com.privalio.qingteng.view

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * The app's plain message dialog: a title, a message and up to two buttons. A button closes the
 * dialog after its listener runs.
 */
class NormalDialog private constructor() {

    class Builder(context: Context) {

        /**
         * One AlertDialog.Builder serves the whole chain; each show call builds a new dialog from
         * the settings made so far.
         */
        private val mBuilder = AlertDialog.Builder(context)

        fun setTitle(@StringRes titleId: Int): Builder {
            mBuilder.setTitle(titleId)
            return this
        }

        fun setTitle(title: String?): Builder {
            mBuilder.setTitle(title)
            return this
        }

        fun setMessage(@StringRes messageId: Int): Builder {
            mBuilder.setMessage(messageId)
            return this
        }

        fun setMessage(message: String?): Builder {
            mBuilder.setMessage(message)
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            mBuilder.setCancelable(cancelable)
            return this
        }

        /**
         * Unlike the platform builder, the listener is a non-null Kotlin parameter, so every
         * button gets a handler.
         */
        fun setPositiveButton(@StringRes textId: Int, listener: DialogInterface.OnClickListener): Builder {
            mBuilder.setPositiveButton(textId, listener)
            return this
        }

        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener): Builder {
            mBuilder.setPositiveButton(text, listener)
            return this
        }

        fun setNegativeButton(@StringRes textId: Int, listener: DialogInterface.OnClickListener): Builder {
            mBuilder.setNegativeButton(textId, listener)
            return this
        }

        fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener): Builder {
            mBuilder.setNegativeButton(text, listener)
            return this
        }

        /**
         * Returns the dialog already on screen, so the caller can keep it to dismiss it later.
         */
        fun show(): AlertDialog {
            return mBuilder.show()
        }
    }
}
