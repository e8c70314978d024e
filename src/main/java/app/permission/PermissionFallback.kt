/*
 * Registry of pending permission requests. requestPermission stores the callback under a fresh key
 * and starts PermissionRequestFragment; its outcome returns through deliver, or through fallback
 * when only the current state can be read. An entry is removed as its callback runs, so each
 * callback runs at most once.
 */
package app.permission

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.util.UUID

/**
 * Entry point of the permission requests: keeps each caller's callback under the key that
 * PermissionRequestFragment carries, and answers it once, from the request's result or, when no
 * request could be shown, from the current state.
 */
object PermissionFallback {

    /**
     * Granted; Rationale: denied, and the system may ask again; Settings: denied for good, only
     * the settings screen can grant it.
     */
    enum class Result { Granted, Rationale, Settings }

    /**
     * The permissions asked for, kept so that fallback can answer for each of them.
     */
    private class Pending(val permissions: Array<out String>, val callback: (HashMap<String, Result>) -> Unit)

    /**
     * Entries stay here until deliver removes them; a request whose result never comes back keeps
     * its callback.
     */
    private val pending = HashMap<String, Pending>()

    fun requestPermission(callback: (HashMap<String, Result>) -> Unit, activity: FragmentActivity, vararg permissions: String) {
        /**
         * A random UUID with its dashes removed, 32 hex characters, so each request gets its own
         * entry.
         */
        val key = UUID.randomUUID().toString().replace("-", "")
        /**
         * Stored before the fragment starts, so a result that arrives at once already finds the
         * entry.
         */
        pending[key] = Pending(permissions, callback)
        PermissionRequestFragment.requestFromActivity(
            activity, key, PermissionRequestFragment.PermissionType.RuntimePermission, arrayOf(*permissions)
        )
    }

    /**
     * Answers the request under key with the current state, without asking: a permission not
     * held counts as Settings.
     */
    fun fallback(context: Context, key: String, type: PermissionRequestFragment.PermissionType) {
        // A key already answered, or never stored, is ignored.
        val request = pending[key] ?: return
        val results = HashMap<String, Result>()
        for (permission in request.permissions) {
            results[permission] = if (isGranted(context, permission, type)) Result.Granted else Result.Settings
        }
        deliver(key, results)
    }

    fun deliver(key: String, results: HashMap<String, Result>) {
        // remove comes first, so a second deliver or fallback for the same key finds nothing and
        // does nothing.
        pending.remove(key)?.callback?.invoke(results)
    }

    private fun isGranted(context: Context, permission: String, type: PermissionRequestFragment.PermissionType): Boolean =
        when (type) {
            PermissionRequestFragment.PermissionType.RuntimePermission ->
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            // Before Android O there is no per-app install-source permission to check, so it
            // counts as granted.
            PermissionRequestFragment.PermissionType.UnknownSourcesPermission ->
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()
            // Before M, drawing overlays needs no runtime grant, so it counts as granted.
            PermissionRequestFragment.PermissionType.OverlayPermission ->
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
            // Counts as granted when notifications are enabled for the app, whatever permission
            // name was asked for.
            PermissionRequestFragment.PermissionType.NotificationPermission ->
                NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
}
