/*
 * Account-init callback for the phone login type: initialization does nothing, and log-out is
 * posted to the main thread as a PhoneImpLogOutTask. The companion holds the type constant and a
 * debug logger.
 */
package com.fenreto.lib.account.phone

import android.annotation.SuppressLint
import android.app.Application
import android.util.Log
import com.fenreto.lib.account.AccountManager
import com.fenreto.lib.account.IAccountInitCallback
import app.phone.auth.MainThreadPoster

class PhoneImp : IAccountInitCallback {

    companion object {

        const val LOGIN_TYPE = "phone"

        @SuppressLint("LogConditional")
        fun log(msg: String) {
            // Messages are dropped unless AccountManager.debugEnabled is set, so release logging
            // costs only this check.
            if (AccountManager.debugEnabled) {
                Log.i("AccountManager", msg)
            }
        }
    }

    /**
     * Left empty because this login type needs no setup.
     */
    override fun isInitializing(app: Application) {}


    override fun logOut(
        application: Application,
        loginType: String,
        callback: ((Pair<Boolean, Throwable?>?) -> Unit)
    ) {
        MainThreadPoster.runOnMainThread(PhoneImpLogOutTask(loginType, callback))
    }
}
