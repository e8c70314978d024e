package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.NIPStorageCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlin.reflect.KClass

// Reads the map on the IO dispatcher and reports the result through the callback.
internal suspend fun DefaultDataStorageFacade.collectMapAsync(
    key: String,
    typeKey: KClass<*>,
    typeValue: KClass<*>,
    callback: NIPStorageCallback,
) {
    // Only getMap runs on IO; the callbacks run in the caller's coroutine context.
    flow {
        emit(getMap(key, typeKey, typeValue))
    }.flowOn(Dispatchers.IO)
        .catch { callback.onFailed(-1, "") }
        .collect { result ->
            if (result != null) {
                callback.onSuc(result)
            } else {
                // A null map is reported the same way as a thrown error.
                callback.onFailed(-1, "")
            }
        }
}
