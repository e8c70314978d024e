/*
 * One result handler serves both of the fragment's launchers; isPermissionLauncher tells which one
 * this is.
 */
package app.permission

/**
 * Hands the outcome of PermissionRequestFragment's launchers to PermissionFallback, then removes
 * the fragment. The permission launcher gives each permission's grant; after a settings screen
 * the state is read again.
 */
class PermissionResultHandler(
    private val fragment: PermissionRequestFragment,
    private val isPermissionLauncher: Boolean
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        val context = fragment.requireContext().applicationContext
        // Only the permission launcher's map from name to grant is read directly; any other result
        // is answered from the current state in the else branch.
        if (isPermissionLauncher && result is Map<*, *>) {
            val results = HashMap<String, PermissionFallback.Result>()
            for ((permission, granted) in result) {
                if (permission !is String) continue
                results[permission] = when {
                    // Comparing with true makes a null or non-Boolean value count as not granted.
                    granted == true -> PermissionFallback.Result.Granted
                    // Asked after the denial, the rationale flag separates a denial the system can
                    // ask about again (Rationale) from one only the settings screen can undo.
                    fragment.shouldShowRequestPermissionRationale(permission) -> PermissionFallback.Result.Rationale
                    else -> PermissionFallback.Result.Settings
                }
            }
            // In both branches the fragment is removed before the callback runs.
            fragment.removeFragment()
            PermissionFallback.deliver(fragment.key, results)
        } else {
            fragment.removeFragment()
            PermissionFallback.fallback(context, fragment.key, fragment.permissionType)
        }
    }
}
