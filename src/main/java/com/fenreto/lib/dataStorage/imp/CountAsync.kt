/*
 * Runs the storage count off the caller's thread and hands the number to the callback, reporting
 * failure with code -1 if counting throws.
 */
package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.NIPStorageCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

fun DefaultDataStorageFacade.countAsync(callback: NIPStorageCallback<Long>) {
    launchExtKtx {
        flow {
            // Count executes on Dispatchers.IO via the flowOn below.
            emit(this@countAsync.count())
        }
            .flowOn(Dispatchers.IO)
            .catch {
                callback.onFailed(-1, "")
            }
            .collect {
                callback.onSuc(it)
            }
    }
}
