/*
 * Integer error code constants, with one declared: PUT_SYSTEM_FAILED.
 */
package com.fenreto.lib.dataStorage.contant

class ErrorCode {

    companion object {
        const val PUT_SYSTEM_FAILED = -1
    }
}
