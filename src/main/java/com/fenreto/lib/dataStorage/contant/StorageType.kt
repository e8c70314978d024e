/*
 * Enumerates two storage kinds, SP and LARGE_OBJ.
 */
package com.fenreto.lib.dataStorage.contant

enum class StorageType {
    SP,
    LARGE_OBJ
}
