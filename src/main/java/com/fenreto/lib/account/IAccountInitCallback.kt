/*
 * Service interface whose implementations are found through ServiceLoader. The companion loads
 * providers lazily on first use and passes each event to every provider found.
 */
package com.fenreto.lib.account

import android.app.Application
import java.util.ServiceLoader

interface IAccountInitCallback {

    fun isInitializing(application: Application)

    /**
     * 登出
     */
    fun logOut(application: Application, userId: String, callback: (Pair<Boolean, Throwable?>?) -> Unit)

    companion object {
        private val serviceLoader: Lazy<ServiceLoader<IAccountInitCallback>> =
            lazy { ServiceLoader.load(IAccountInitCallback::class.java) }

        // Errors from a provider or from loading are swallowed, so one failing provider does not
        // stop the others.
        fun notifyInitializing(application: Application) {
            try {
                serviceLoader.value.forEach { provider ->
                    try {
                        provider.isInitializing(application)
                    } catch (e: Throwable) {
                    }
                }
            } catch (e: Throwable) {
            }
        }

        // Every provider gets the same callback, so it may be invoked several times. A provider
        // that throws adds a (false, error) call, and an error from the loader itself reports
        // once.
        fun notifyLogOut(application: Application, userId: String, callback: (Pair<Boolean, Throwable?>?) -> Unit) {
            try {
                for (provider in serviceLoader.value) {
                    try {
                        provider.logOut(application, userId, callback)
                    } catch (e: Throwable) {
                        callback(Pair(false, e))
                    }
                }
            } catch (e: Throwable) {
                callback(Pair(false, e))
            }
        }
    }
}
