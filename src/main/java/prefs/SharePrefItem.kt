/*
 * Declares a preference key, which is its own class. The key class gives the file and the default
 * value, and the store names the entry after the class.
 */
package prefs

import com.fenreto.feature.common.sharedpref.SharePrefFile

/**
 * A key of the preference store: the file it lives in and the value it reads as until one is stored.
 * The entry is named after the key class's full name.
 */
interface SharePrefItem<T> {
    fun file(): SharePrefFile

    fun defaultValue(): T

    /**
     * Defaults to the same file as file().
     */
    fun storage(): SharePrefFile = file()
}

/**
 * Both aliases fix the value type to Any.
 */
typealias SharePrefKey = SharePrefItem<Any>

typealias SharePrefSpec = SharePrefItem<Any>
