package com.fenreto.lib.dataStorage

import android.content.Context

import com.fenreto.lib.dataStorage.imp.MMKVStorage

class NIPStorage {
    companion object {

        @Volatile
        private var inited = false

        /**
         * init NIPStorage，you must call this method in your application when launch,
         * now we use MMKV as default
         *
         * 初始化NIPStorage,使用必须在APPLICATION中初始化
         *
         */
        @Synchronized
        fun init(context: Context) {
            // @Synchronized makes concurrent calls set up MMKVStorage once; later calls do
            // nothing.
            if (!inited) {
                MMKVStorage.init(context)
                inited = true
            }
        }

        /**
         * create a new builder，you can customize your storageFacade
         *
         * @param context
         * @return NIPDataStorageBuilder
         */
        fun newBuilder(context: Context): NIPDataStorageBuilder {
            // inited is @Volatile, so this unsynchronized read sees an init finished on another
            // thread.
            if (!inited) {
                throw IllegalStateException("you must call init() to init NIPStorage")
            }
            // Only the application context is passed on, never the caller's context.
            return NIPDataStorageBuilder.newInstants(context.applicationContext)
        }
    }

}
