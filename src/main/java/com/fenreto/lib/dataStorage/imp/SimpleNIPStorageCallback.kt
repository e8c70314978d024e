/*
 * Callback with empty success and failure handlers, so subclasses override only the events they
 * need.
 */
package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.NIPStorageCallback

open class SimpleNIPStorageCallback<T> : NIPStorageCallback<T> {
    override fun onSuc(value: T) {
    }

    override fun onFailed(code: Int, msg: String) {
    }
}
