/*
 * init ignores its context and returns at once, so calling it changes nothing.
 */
package startup

import android.content.Context

/**
 * The first step of ZalderoApp.onCreate, run before storage and the SDKs are set up. The SDKs this
 * build uses are each set up by their own step of onCreate, so nothing is left to do here.
 */
object SdkInitializer {
    @JvmStatic
    fun init(context: Context) {
    }
}
