/*
 * Holds the name, storage type and cache size used to set up a storage. Each value is immutable
 * and falls back to the companion's defaults when omitted.
 */
package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.contant.StorageType

/**
 * The constructor is private, so callers build configs through newInstants or use DEFAULT.
 */
class StorageConfig private constructor(
    val storageName: String = DEFAULT_NAME,
    val storageType: StorageType = DEFAULT_TYPE,
    val cacheSize: Long = DEFAULT_SIZE
) {
    companion object {
        /**
         * Default storage name
         */
        const val DEFAULT_NAME = "nip_sp_default"

        /**
         * Used as cacheSize for DEFAULT and for any newInstants call that omits it.
         */
        const val DEFAULT_SIZE = 100L

        // Declared before DEFAULT so that DEFAULT picks up the initialized type
        val DEFAULT_TYPE = StorageType.LARGE_OBJ

        val DEFAULT = StorageConfig()

        /**
         * Creates the [StorageConfig].
         */
        fun newInstants(
            storageName: String = DEFAULT_NAME,
            storageType: StorageType = DEFAULT_TYPE,
            cacheSize: Long = DEFAULT_SIZE
        ): StorageConfig {
            return StorageConfig(
                storageName = storageName,
                storageType = storageType,
                cacheSize = cacheSize
            )
        }
    }

}
