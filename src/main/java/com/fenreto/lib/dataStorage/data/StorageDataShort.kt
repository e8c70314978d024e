/*
 * Wraps a single Short as NIPStorageData, serialized by StorageDataShortJsonAdapter.
 */
package com.fenreto.lib.dataStorage.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StorageDataShort(
    val data: Short
) : NIPStorageData()
