/*
 * Stores string values in a private SharedPreferences file named by the tag given to newInstants.
 * Reads go straight to the preferences. Each write opens a fresh editor and saves it with commit,
 * which writes synchronously and returns whether the change was saved, so delete, deleteAll and
 * put report that result.
 */
package com.fenreto.lib.dataStorage.imp

import android.content.Context
import android.content.SharedPreferences
import com.fenreto.lib.dataStorage.api.NIPDataStorage

@Suppress("MemberVisibilityCanBePrivate")
class SPStorage private constructor(private val preferences: SharedPreferences) :
    NIPDataStorage<String, String> {
    @Synchronized
    private fun getEditor(): SharedPreferences.Editor {
        return preferences.edit()
    }

    private constructor(context: Context, tag: String) : this(context.getSharedPreferences(tag, Context.MODE_PRIVATE))

    @Synchronized
    override fun contains(key: String): Boolean {
        return preferences.contains(key)
    }

    @Synchronized
    override fun count(): Long {
        // Counts every stored key, including values of types other than String.
        return preferences.all.size.toLong()
    }

    @Synchronized
    override fun delete(key: String): Boolean {
        return getEditor().remove(key).commit()
    }

    @Synchronized
    override fun deleteAll(): Boolean {
        return getEditor().clear().commit()
    }

    @Synchronized
    override fun get(key: String): String? {
        // A missing key yields an empty string rather than null.
        return this.preferences.getString(key, "")
    }

    @Synchronized
    override fun put(key: String, o: String): Boolean {
        return this.getEditor().putString(key, o).commit()
    }

    override fun migrate(target: NIPDataStorage<out String, in String>): Boolean {
        return true
    }

    companion object {
        /**
         * Create a new instants of sp storage
         */
        internal fun newInstants(context: Context, tag: String): NIPDataStorage<String, String> {
            return SPStorage(context, tag)
        }
    }
}
