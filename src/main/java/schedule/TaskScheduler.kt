/*
 * Pairs the remote config's handler with a runnable whose only action is to read
 * RemoteConfigHelper.remoteConfig, so posting task to handler() makes that first read on the
 * handler's thread.
 */
package schedule

import android.os.Handler
import faq.config.RemoteConfigHelper

/**
 * The remote-config set-up that ZalderoApp.onCreate runs right after FirebaseApp is initialised:
 * first use of RemoteConfigHelper applies its settings and the app's defaults. It belongs to the
 * remote config's main handler, where a pending copy may wait.
 */
object TaskScheduler {
    @JvmStatic
    fun handler(): Handler = RemoteConfigHelper.getHandler()

    @JvmField
    val task = Runnable { RemoteConfigHelper.remoteConfig }
}
