/*
 * A key is a class implementing SharePrefItem, and get and set instantiate it to learn its file
 * and default. The value is read from the file's full map, so whatever type was stored comes back.
 * The many alias methods call set or get. The name-based Long and String methods bypass key
 * classes and use the Data file.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import appcontext.AppContextHolder
import com.fenreto.feature.common.sharedpref.SharePrefFile

/**
 * The app's preference store: one SharedPreferences file per SharePrefFile, an entry per key class,
 * named after the class's full name and typed by the value stored. An entry never stored reads as
 * the key's default value.
 */
@Suppress("UNCHECKED_CAST")
object NotificationPrefs {
    val instance: NotificationPrefs @JvmName("instanceValue") get() = this

    /**
     * Builds a new map on every read, opening each SharePrefFile by its file name.
     */
    val preferencesByName: Map<String, SharedPreferences>
        get() = SharePrefFile.values().associate { it.fileName to preferences(it) }

    @JvmStatic
    fun getInstance(): NotificationPrefs = this

    private fun preferences(file: SharePrefFile): SharedPreferences =
        AppContextHolder.getAppContext().getSharedPreferences(file.fileName, Context.MODE_PRIVATE)

    /**
     * The key class needs a no-argument constructor. Each call creates a new instance.
     */
    private fun key(type: Class<*>): SharePrefItem<*> = type.newInstance() as SharePrefItem<*>

    @JvmStatic
    operator fun <T> get(type: Class<*>): T {
        val key = key(type)
        val stored = preferences(key.file()).all[type.name]
        // The cast to T is unchecked, so a mismatch fails where the caller uses the value. For
        // example, a key whose default is false reads false until a value is stored.
        return (stored ?: key.defaultValue()) as T
    }

    @JvmStatic
    operator fun set(type: Class<*>, value: Any?) {
        val editor = preferences(key(type).file()).edit()
        write(editor, type.name, value)
        // apply() updates memory at once and writes to disk in the background.
        editor.apply()
    }

    /**
     * Null removes the entry, so the next get returns the default. Other types are stored as text,
     * so a Double 1.5 becomes "1.5" and reads back as a String.
     */
    private fun write(editor: SharedPreferences.Editor, name: String, value: Any?) {
        when (value) {
            null -> editor.remove(name)
            is Boolean -> editor.putBoolean(name, value)
            is Int -> editor.putInt(name, value)
            is Long -> editor.putLong(name, value)
            is Float -> editor.putFloat(name, value)
            else -> editor.putString(name, value.toString())
        }
    }

    /**
     * The aliases put, save, setValue, loggedInSuccess, coPut, putString and write all call set,
     * and getValue, getFlag and read call get.
     */
    fun put(type: Class<*>, value: Any?) = set(type, value)

    fun save(type: Class<*>, value: Any?) = set(type, value)

    fun setValue(type: Class<*>, value: Any?) = set(type, value)

    fun loggedInSuccess(type: Class<*>, value: Boolean) = set(type, value)

    fun coPut(type: Class<*>, value: Any?) = set(type, value)

    fun putString(type: Class<*>, value: String?) = set(type, value)

    fun write(type: Class<*>, value: Any?) = set(type, value)

    fun <T> getValue(type: Class<*>): T = get(type)

    fun <T> getFlag(type: Class<*>): T = get(type)

    fun <T> read(type: Class<*>): T = get(type)

    /** Entries under a plain name live in the Data file. */
    fun getLong(name: String, defaultValue: Long): Long =
        (preferences(SharePrefFile.Data).all[name] as? Number)?.toLong() ?: defaultValue

    fun putLong(name: String, value: Long) = preferences(SharePrefFile.Data).edit().putLong(name, value).apply()

    fun put(name: String, value: Long) = putLong(name, value)

    /**
     * An entry that is missing or not a String returns defaultValue.
     */
    fun getString(name: String, defaultValue: String): String =
        preferences(SharePrefFile.Data).all[name] as? String ?: defaultValue

    fun onPreferencesMissing() {}
}
