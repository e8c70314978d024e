/*
 * Turns the result map of a permission request into a code for one permission and passes it to the
 * callback with a granted flag. Granted gives 0, Settings gives 1 with a toast pointing the user
 * to settings, and Rationale gives 2 with a toast asking for the permission first.
 */
package com.fenreto.feature.support.support

import appcontext.AppContextHolder
import app.permission.PermissionFallback
import popup.PopupDialog
import app.resources.R.string as StringRes

internal class AlbumPermissionCallback(
    private val permission: String,
    private val callback: (Boolean, Int) -> Unit
) : (HashMap<String, PermissionFallback.Result>) -> Unit {
    override fun invoke(resultMap: HashMap<String, PermissionFallback.Result>) {
        val status = resultMap.get(permission)
        val code: Int
        if (status == PermissionFallback.Result.Granted) {
            code = 0
        } else if (status == PermissionFallback.Result.Settings) {
            val context = AppContextHolder.getContext()
            val str = context.getString(StringRes.support_allow_album_permissions_settings)
            val popup = PopupDialog.create(context, str, 0)
            // A failing toast is swallowed so that the callback below is still reached.
            try {
                popup.toast.show()
            } catch (ignored: Throwable) {
            }
            code = 1
        } else if (status == PermissionFallback.Result.Rationale) {
            code = 2
            val context = AppContextHolder.getContext()
            val str = context.getString(StringRes.support_allow_album_permission_first)
            val popup = PopupDialog.create(context, str, 0)
            try {
                popup.toast.show()
            } catch (ignored: Throwable) {
            }
        } else {
            code = 0
        }
        // The flag is true only for code 0, so Settings arrives as (false, 1).
        callback.invoke(code == 0, code)
    }
}
