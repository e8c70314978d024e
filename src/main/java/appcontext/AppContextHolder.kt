/*
 * Keeps the application, the debug flag, the package name and the base URL in atomic holders that
 * are filled at start and read from any thread. The many accessors are aliases. Every context
 * getter returns the one stored application, and isDebug, isTest and isTestEnvironment all read
 * the one debug flag.
 */
package appcontext

import android.app.Application
import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * The application and the app-wide settings, set once in ZalderoApp.onCreate and read everywhere.
 */
object AppContextHolder {
    @JvmField
    val application = AtomicReference<Application>()

    @JvmField
    val debug = AtomicBoolean(false)

    @JvmField
    val packageName = AtomicReference<String>()

    @JvmField
    val baseUrl = AtomicReference<String>()

    /**
     * Returns the holder object itself, unlike instance(), which returns the stored application.
     */
    @JvmStatic
    val instance: AppContextHolder get() = this

    /**
     * JvmName renames the getter because a getContext() function is also declared, and the default
     * getter name would clash with it on the JVM.
     */
    val context: Context @JvmName("contextValue") get() = application.get()

    val appContext: Context @JvmName("appContextValue") get() = application.get()

    @JvmStatic
    fun instance(): Application = application.get()

    @JvmStatic
    fun getAppContext(): Context = application.get()

    @JvmStatic
    fun getContext(): Context = application.get()

    @JvmStatic
    fun appContext(): Context = application.get()

    @JvmStatic
    fun context(): Context = application.get()

    @JvmStatic
    fun get(): Context = application.get()

    @JvmStatic
    fun isDebug(): Boolean = debug.get()

    @JvmStatic
    fun isTest(): Boolean = debug.get()

    @JvmStatic
    fun isTestEnvironment(): Boolean = debug.get()

    @JvmStatic
    fun getPackageName(): String = packageName.get()

    @JvmStatic
    fun packageName(): String = packageName.get()

    @JvmStatic
    fun baseUrl(): String = baseUrl.get()
}
