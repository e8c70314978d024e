// Stand-in for MMKV (com.tencent:mmkv, whose store is native code): a key-value store per id, kept in the
// app's SharedPreferences file "mmkv_<id>". MULTI_PROCESS_MODE is accepted; the store is one process's.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val id: String) {
    private fun prefs(): SharedPreferences =
        (context ?: throw IllegalStateException("You should Call MMKV.initialize() first.")).getSharedPreferences("mmkv_$id", 0)

    fun contains(key: String): Boolean = prefs().contains(key)

    fun allKeys(): Array<String>? = prefs().all.keys.toTypedArray().takeIf { it.isNotEmpty() }

    fun removeValueForKey(key: String) {
        prefs().edit().remove(key).commit()
    }

    fun clearAll() {
        prefs().edit().clear().commit()
    }

    fun getString(key: String, defaultValue: String?): String? = prefs().getString(key, defaultValue)

    fun encode(key: String, value: String?): Boolean = prefs().edit().putString(key, value).commit()

    companion object {
        const val SINGLE_PROCESS_MODE = 1
        const val MULTI_PROCESS_MODE = 2
        private var context: Context? = null

        /** Returns the root directory, as the real store does. */
        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext ?: context
            return this.context!!.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun mmkvWithID(id: String, mode: Int): MMKV = MMKV(id)
    }
}
