/*
 * Preference descriptor for a String value in the Global file whose default is the empty string.
 */
package app.preference

import com.fenreto.feature.common.sharedpref.SharePrefFile
import prefs.SharePrefItem

/**
 * The device's random id, kept in the Global file. It reads blank until DeviceInfo.getOrCreateUuid stores one.
 */
class DeviceUuidKey : SharePrefItem<String> {
    override fun file(): SharePrefFile = SharePrefFile.Global

    override fun defaultValue(): String = ""
}
