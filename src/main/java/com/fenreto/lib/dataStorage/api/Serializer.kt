/*
 * Turns a key and its data into a string, and parses such strings back into DataInfo.
 */
package com.fenreto.lib.dataStorage.api

import com.fenreto.lib.dataStorage.data.DataInfo

interface Serializer {

    fun serialize(key: String, data: Any): String

    fun deserialize(s: String): DataInfo
}
