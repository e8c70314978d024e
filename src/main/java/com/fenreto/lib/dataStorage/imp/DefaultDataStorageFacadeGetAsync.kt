/*
 * Reads one stored value by key on the IO dispatcher and hands it, or a failure code, to the
 * callback.
 */
package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.NIPStorageCallback
import com.fenreto.lib.dataStorage.data.NIPStorageData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal suspend fun DefaultDataStorageFacade.getAsyncBody(
    key: String,
    defaultValue: NIPStorageData,
    callback: NIPStorageCallback<NIPStorageData>,
) {
    flow {
        // A null from get becomes defaultValue, so only a thrown exception reaches onFailed.
        emit(get(key) ?: defaultValue)
    }.flowOn(Dispatchers.IO).catch {
        callback.onFailed(-1, "")
    }.collect {
        callback.onSuc(it)
    }
}
