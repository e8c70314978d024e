/*
 * Log-out step that calls back with null for the phone login type and does nothing for any other
 * type.
 */
package com.fenreto.lib.account.phone

class PhoneImpLogOutTask(
        private val loginType: String,
        private val callback: (Pair<Boolean, Throwable?>?) -> Unit
) :
        () -> Unit {
    override fun invoke() {
        if (PhoneImp.LOGIN_TYPE == loginType) {
            callback(null)
        }
    }
}
