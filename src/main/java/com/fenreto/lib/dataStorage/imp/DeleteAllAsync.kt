/*
 * Deletes all stored data on Dispatchers.IO inside a launchExtKtx coroutine and reports the
 * Boolean outcome to an optional callback.
 */
package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.NIPStorageCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * 删除所有数据
 * */
fun DefaultDataStorageFacade.deleteAllASync(callback: NIPStorageCallback<Boolean>?=null) {
    // Without a callback the deletion still runs unreported.
    launchExtKtx {
        flow {
            emit(this@deleteAllASync.deleteAll())
        }.flowOn(Dispatchers.IO)
            .catch {
                callback?.onFailed(-1, "")
            }
            .collect {
                if (it) {
                    callback?.onSuc(it)
                } else {
                    // A false result fails with code -1, like an exception.
                    callback?.onFailed(-1, "")
                }
            }
    }
}
