/*
 * Process-wide shared state for module start-up: a nullable application reference and a flag that
 * starts false.
 */
package module

import android.app.Application
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The last step of ZalderoApp.onCreate: the application the modules run in, and whether start has
 * run. The app's modules are set up by the earlier steps of onCreate.
 */
object ModuleInitializer {
    @JvmField
    var application: Application? = null

    /**
     * An AtomicBoolean lets a caller check and set the flag in one step, across threads.
     */
    @JvmField
    val initialized = AtomicBoolean(false)

    @JvmStatic
    fun start() {
    }
}
