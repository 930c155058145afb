/*
 * A property delegate that reads and writes one key of the shared paper_preference file. The type
 * of default decides whether the String or the Long calls are used, and any other type throws.
 */
package com.privalio.qingteng.common

import android.content.Context
import android.content.SharedPreferences
import com.privalio.qingteng.PaperApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the app's SharedPreferences under key; reads give default until a value is
 * stored. Supports String and Long properties.
 */
class Preference<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        private const val FILE_NAME = "paper_preference"

        /**
         * Opened lazily on the first read or write of any Preference, so PaperApplication.CONTEXT
         * must be usable by then.
         */
        private val prefs: SharedPreferences by lazy {
            PaperApplication.CONTEXT.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // The type comes from default, not from what is stored, so Preference("user_ppu", "")
        // always reads through getString.
        val value: Any = when (default) {
            is String -> prefs.getString(key, default) ?: default
            is Long -> prefs.getLong(key, default)
            else -> throw IllegalArgumentException("Preference supports String and Long only")
        }
        return value as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Long -> editor.putLong(key, value)
            else -> throw IllegalArgumentException("Preference supports String and Long only")
        }
        // apply writes to disk in the background, but later reads through prefs already see the
        // new value.
        editor.apply()
    }
}
