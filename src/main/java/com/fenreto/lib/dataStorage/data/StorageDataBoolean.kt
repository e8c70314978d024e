/*
 * Wraps one Boolean as storable data, with its JSON adapter generated by Moshi.
 */
package com.fenreto.lib.dataStorage.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StorageDataBoolean (
    val data: Boolean
) : NIPStorageData()
