/*
 * Collects the parts a storage facade is built from and hands them to DefaultDataStorageFacade. A
 * new builder starts with the default converter, the default serializer, StorageConfig.DEFAULT and
 * no encryption. Each setter replaces one part and returns the same builder, so calls can be
 * chained. build() passes whatever is set at the moment it is called.
 */
package com.fenreto.lib.dataStorage

import android.content.Context

import com.fenreto.lib.dataStorage.api.Converter
import com.fenreto.lib.dataStorage.api.Encryption
import com.fenreto.lib.dataStorage.api.NIPDataStorageFacade
import com.fenreto.lib.dataStorage.api.Serializer
import com.fenreto.lib.dataStorage.imp.DefaultConverter
import com.fenreto.lib.dataStorage.imp.DefaultDataStorageFacade
import com.fenreto.lib.dataStorage.imp.DefaultSerializer
import com.fenreto.lib.dataStorage.imp.StorageConfig

class NIPDataStorageBuilder private constructor(private val mContext: Context) {
    private var mConverter: Converter
    /**
     * Stays null unless encryption() is called, so a facade built with the defaults is given no
     * Encryption.
     */
    private var mEncryption: Encryption? = null
    private var mSerializer: Serializer
    private var mConfig: StorageConfig

    init {
        mConverter = DefaultConverter()
        mSerializer = DefaultSerializer()
        mConfig = StorageConfig.DEFAULT
    }

    /**
     * Each call makes a new facade from the current parts, so later setter calls do not change
     * facades that were already built.
     */
    fun build(): NIPDataStorageFacade {
        return DefaultDataStorageFacade(mContext, mConverter, mEncryption, mSerializer, mConfig)
    }

    fun converter(converter: Converter): NIPDataStorageBuilder {
        mConverter = converter
        return this
    }

    fun encryption(encryption: Encryption): NIPDataStorageBuilder {
        mEncryption = encryption
        return this
    }

    fun serializer(serializer: Serializer): NIPDataStorageBuilder {
        mSerializer = serializer
        return this
    }

    fun storageConfig(storageConfig: StorageConfig): NIPDataStorageBuilder {
        mConfig = storageConfig
        return this
    }

    companion object {
        internal fun newInstants(context: Context): NIPDataStorageBuilder {
            return NIPDataStorageBuilder(context)
        }
    }
}
