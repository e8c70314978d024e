package com.fenreto.lib.dataStorage.data

import com.squareup.moshi.JsonClass

/**
 * Only data takes part in equals and hashCode, not OBJ_VERSION_CODE.
 */
@JsonClass(generateAdapter = true)
data class StorageDataFloat(
    val data: Float
) : NIPStorageData()
