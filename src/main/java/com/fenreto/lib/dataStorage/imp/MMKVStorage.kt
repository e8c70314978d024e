/*
 * Stores string values by string key in one named MMKV instance opened in multi-process mode, so
 * separate processes using the same name share the data. The companion's init must run with a
 * Context before newInstants, because MMKV refuses to open instances before it is initialized.
 * Every operation is synchronized on the storage object.
 */
package com.fenreto.lib.dataStorage.imp

import android.content.Context
import com.fenreto.lib.dataStorage.api.NIPDataStorage
import com.tencent.mmkv.MMKV

/**
 * Storage backed by MMKV.
 */
class MMKVStorage private constructor(storageName: String) : NIPDataStorage<String, String> {
    private var mmkv: MMKV

    init {
        mmkv = MMKV.mmkvWithID(storageName, MMKV.MULTI_PROCESS_MODE)
    }

    @Synchronized
    override fun contains(key: String): Boolean {
        return mmkv.contains(key)
    }

    @Synchronized
    override fun count(): Long {
        val ss = mmkv.allKeys()
        // allKeys can return null, which counts as 0.
        return ss?.size?.toLong() ?: 0
    }

    @Synchronized
    override fun delete(key: String): Boolean {
        mmkv.removeValueForKey(key)
        return true
    }

    @Synchronized
    override fun deleteAll(): Boolean {
        mmkv.clearAll()
        return true
    }

    @Synchronized
    override fun get(key: String): String? {
        // A missing key yields an empty string, so use contains to tell it apart from a stored
        // empty value.
        return mmkv.getString(key, "")
    }

    @Synchronized
    override fun put(key: String, o: String): Boolean {
        return mmkv.encode(key, o)
    }

    @Synchronized
    override fun migrate(target: NIPDataStorage<out String, String>): Boolean {
        return true
    }

    companion object {

        fun init(context: Context) {
            MMKV.initialize(context)
        }

        /**
         * Create a new instants of MMKV storage
         *
         * @param storageName storageName
         */
        internal fun newInstants(storageName: String):
                NIPDataStorage<String, String> {
            return MMKVStorage(storageName)
        }
    }

}
