/*
 * Reads the device id from preferences. When the stored id is blank, it writes a fresh random UUID
 * straight into the backing SharedPreferences file, under the key class's name, then reads the id
 * again. A null stored id is returned unchanged and is not replaced. The write happens under a
 * lock on the preference manager.
 */
package app.download

import app.preference.DeviceUuidKey
import prefs.SharePrefItem as PreferenceKey
import prefs.NotificationPrefs as PreferenceManager
import java.util.UUID

@JvmSuppressWildcards
object DeviceInfo {

    @Suppress("UNCHECKED_CAST")
    fun getOrCreateUuid(): String? {
        val manager = PreferenceManager.instance
        var id = manager.get<String?>(DeviceUuidKey::class.java)
        // only a stored blank value is replaced by a new random id
        if (id != null && id.isBlank()) {
            val newId = UUID.randomUUID().toString()
            synchronized(manager) {
                val key = try {
                    // The key is built reflectively only to learn its storage file. If
                    // construction fails, nothing is written and the re-read below returns the
                    // blank id again.
                    DeviceUuidKey::class.java.newInstance() as PreferenceKey<String>
                } catch (e: Throwable) {
                    null
                }
                if (key != null) {
                    val name = key.javaClass.name
                    val fileName = key.storage().fileName
                    val preferences = PreferenceManager.preferencesByName[fileName]
                    if (preferences == null) {
                        // When the named preferences file is missing, onPreferencesMissing is
                        // called and the id stays blank.
                        manager.onPreferencesMissing()
                    } else {
                        val editor = preferences.edit()
                        val value: Any = newId
                        when (value) {
                            is Boolean -> editor.putBoolean(name, value)
                            is Int -> editor.putInt(name, value)
                            is Long -> editor.putLong(name, value)
                            is Float -> editor.putFloat(name, value)
                            else -> editor.putString(name, newId)
                        }
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background.
                        editor.apply()
                    }
                }
            }
            id = manager.get<String?>(DeviceUuidKey::class.java)
        }

        return id
    }

    val flagValues = listOf("0", "1")
}
