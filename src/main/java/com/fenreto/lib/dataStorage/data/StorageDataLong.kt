/*
 * Wraps a single Long as NIPStorageData, serialized by StorageDataLongJsonAdapter.
 */
package com.fenreto.lib.dataStorage.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StorageDataLong(
    val data: Long
) : NIPStorageData()
