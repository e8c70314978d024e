/*
 * Reads a set under a key on the IO dispatcher and hands it to the callback: onSuc for a non-null
 * set, onFailed otherwise.
 */
package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.NIPStorageCallback
import com.fenreto.lib.dataStorage.data.NIPStorageData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlin.reflect.KClass

internal suspend fun DefaultDataStorageFacade.collectSetAsync(
    key: String,
    elementType: KClass<NIPStorageData>,
    callback: NIPStorageCallback<Set<NIPStorageData>>,
) {
    // Only getSet moves to Dispatchers.IO, and the callback runs in the caller's context; a thrown
    // error gets the same onFailed call as a null result.
    flow { emit(getSet(key, elementType)) }.flowOn(Dispatchers.IO)
        .catch { callback.onFailed(-1, "") }
        .collect { result ->
            if (result != null) {
                callback.onSuc(result)
            } else {
                callback.onFailed(-1, "")
            }
        }
}
