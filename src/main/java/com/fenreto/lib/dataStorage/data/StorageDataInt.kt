/*
 * Wraps a single Int as NIPStorageData, serialized by StorageDataIntJsonAdapter.
 */
package com.fenreto.lib.dataStorage.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StorageDataInt(
    val data: Int
) : NIPStorageData()
