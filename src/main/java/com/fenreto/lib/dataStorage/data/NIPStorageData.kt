/*
 * Base for stored values, where each instance carries a mutable version number that defaults to
 * CLASS_VERSION_CODE.
 */
package com.fenreto.lib.dataStorage.data

open class NIPStorageData {
    companion object {
        const val CLASS_VERSION_CODE: Int = 1
    }

    open var OBJ_VERSION_CODE = CLASS_VERSION_CODE
}
