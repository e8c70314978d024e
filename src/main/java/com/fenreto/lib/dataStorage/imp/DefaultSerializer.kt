/*
 * Turns a stored value into a small JSON record and parses such records back. The record always
 * carries kind "0", the runtime class name and a text field. Reading tolerates a class that cannot
 * be loaded and missing fields rather than failing.
 */
package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.Serializer
import com.fenreto.lib.dataStorage.data.DataInfo
import org.json.JSONObject

/**
 * Writes a record as JSON holding its kind, the class of the value written and the text; reads it
 * back into a DataInfo.
 */
class DefaultSerializer : Serializer {
    /**
     * The text field receives key, not data; of data only its class name is kept.
     */
    override fun serialize(key: String, data: Any): String =
        JSONObject().put("type", "0").put("class", data.javaClass.name).put("text", key).toString()

    override fun deserialize(s: String): DataInfo {
        val json = JSONObject(s)
        // A name that no longer resolves gives a null type instead of an exception.
        val clazz = try {
            Class.forName(json.getString("class"))
        } catch (e: ClassNotFoundException) {
            null
        }
        // A missing text gives an empty string, and a missing or empty type falls back to '0'.
        return DataInfo(json.optString("text"), clazz, json.optString("type", "0").firstOrNull() ?: '0')
    }
}
