/*
 * Runs a permission request through a headless fragment. The companion adds a fragment whose
 * arguments carry a key, a type id and permission names, and onCreateView reads them back and
 * launches either the runtime-permission dialog or a system settings screen. Both launchers pass
 * their result to PermissionResultHandler with a flag saying which launcher fired. When the
 * request cannot start (the commit throws, the array is empty, or the platform level lacks the
 * screen), the key and type go to PermissionFallback.fallback instead. A disabled back callback is
 * registered on attach.
 */
package app.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.ArrayList

class PermissionRequestFragment : Fragment() {
    /**
     * Set in onCreateView from the argument type id; reading it before then throws because it is
     * lateinit.
     */
    internal lateinit var permissionType: PermissionType
    /**
     * The caller's key from the arguments, or empty when none was given; it goes to the fallback
     * together with the type.
     */
    internal var key: String = ""
    /**
     * Filled with the requested names just before the runtime launcher starts.
     */
    private val grantedPermissions: ArrayList<String> = ArrayList()

    companion object {
        // Type id used when the arguments lack one; it maps back to RuntimePermission.
        private const val defaultType = 0

        // Adds the fragment to the caller's parent manager with container id 0, so it takes no
        // place in the layout. If building or committing throws, the same key and type go straight
        // to the fallback.
        fun requestFromFragment(fragment: Fragment, key: String, type: PermissionType, permissions: Array<String>) = runCatching {
            val transaction = fragment.parentFragmentManager.beginTransaction()
            transaction.add(0, newInstance(key, type, permissions), "MyPermissionFragment")
            transaction.commit()
        }.getOrElse {
            PermissionFallback.fallback(fragment.requireContext(), key, type)
            it.printStackTrace()
        }

        // Same as requestFromFragment, but it uses the activity's support manager and passes the
        // activity as the fallback context.
        fun requestFromActivity(activity: FragmentActivity, key: String, type: PermissionType, permissions: Array<String>) = runCatching {
            val transaction = activity.supportFragmentManager.beginTransaction()
            transaction.add(0, newInstance(key, type, permissions), "MyPermissionFragment")
            transaction.commit()
        }.getOrElse {
            PermissionFallback.fallback(activity, key, type)
            it.printStackTrace()
        }

        // Stores the type by its typeId rather than the object, so onCreateView has to map the int
        // back; the permissions are kept as a string array.
        fun newInstance(key: String, type: PermissionType, permissions: Array<String>): PermissionRequestFragment {
            val fragment = PermissionRequestFragment()
            val bundle = bundleOf(
                "key_key" to key
            )
            bundle.putInt("key_type", type.typeId)
            bundle.putStringArray("key_permission_array", permissions)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Launchers are registered in property initializers, during construction, which keeps
     * registration before the fragment is created as the Activity Result API requires. This one
     * serves every settings screen.
     */
    private val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        PermissionResultHandler(
            fragment = this,
            isPermissionLauncher = false
        )(result)
    }

    /**
     * Launcher for the runtime dialog; its result maps each permission name to a granted flag.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        PermissionResultHandler(
            fragment = this,
            isPermissionLauncher = true
        )(result)
    }

    /**
     * Ids 0 to 3 must match the when in onCreateView. An id added here but not there reads back as
     * RuntimePermission.
     */
    sealed class PermissionType(val typeId: Int) {
        object RuntimePermission : PermissionType(0)
        object UnknownSourcesPermission : PermissionType( 1)
        object OverlayPermission : PermissionType( 2)
        object NotificationPermission : PermissionType(3)
    }

    /**
     * With fallback true this gives the general settings screen. Otherwise O and later open this
     * app's notification page by package and uid extras, and earlier releases open the app details
     * page through a package URI.
     */
    private fun createSettingsIntent(fallback: Boolean): Intent {
        val settingsIntent = Intent()
        when {
            fallback -> {
                settingsIntent.action = Settings.ACTION_SETTINGS
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                // Android O and above
                settingsIntent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
                settingsIntent.putExtra("app_uid", requireContext().applicationInfo.uid)
            }
            else -> {
                // below Android O
                settingsIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                settingsIntent.data = Uri.fromParts("package", requireContext().packageName, null)
            }
        }
        return settingsIntent
    }

    val backCallback: PermissionBackCallback = PermissionBackCallback()

    /**
     * Registers the back callback with the activity's dispatcher; any failure, such as having no
     * activity, is swallowed.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        runCatching {
            val onBackPressedCallback = requireActivity().onBackPressedDispatcher
            onBackPressedCallback.addCallback(backCallback)
        }
    }

    /**
     * Created disabled, so the dispatcher skips it. Once enabled, it consumes back presses and
     * does nothing.
     */
    class PermissionBackCallback : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = Unit
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Example: key_type 2 gives OverlayPermission, while missing arguments or an id such as 7
        // give RuntimePermission with an empty key.
        key = arguments?.getString("key_key") ?: ""
        permissionType = when (arguments?.getInt("key_type", defaultType) ?: defaultType) {
            0 -> PermissionType.RuntimePermission
            1 -> PermissionType.UnknownSourcesPermission
            2 -> PermissionType.OverlayPermission
            3 -> PermissionType.NotificationPermission
            else -> null
        } ?: PermissionType.RuntimePermission

        when (permissionType) {
            is PermissionType.RuntimePermission -> {
                val array = arguments?.getStringArray("key_permission_array")
                // With nothing to request, the fragment removes itself and hands off to the
                // fallback.
                if (array == null || array.isEmpty()) {
                    // Taken before removeFragment, so the fallback gets a context that does not
                    // depend on this fragment staying attached.
                    val safeApplicationContext = requireActivity().applicationContext
                    removeFragment()
                    PermissionFallback.fallback(safeApplicationContext, key, permissionType)
                } else {
                    grantedPermissions.addAll(array)
                    permissionLauncher.launch(array, null)
                }
            }
            is PermissionType.UnknownSourcesPermission -> {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                        val requestInstallPackagesIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                        requestInstallPackagesIntent.data = Uri.fromParts("package", requireContext().packageName, null)
                        settingsLauncher.launch(requestInstallPackagesIntent, null)
                    }
                    else -> {
                        val safeApplicationContext = requireActivity().applicationContext
                        removeFragment()
                        PermissionFallback.fallback(safeApplicationContext, key, permissionType)
                    }
                }
            }
            is PermissionType.NotificationPermission -> try {
                settingsLauncher.launch(createSettingsIntent(false), null)
            } catch (e: Throwable) {
                settingsLauncher.launch(createSettingsIntent(true), null)
            }
            is PermissionType.OverlayPermission -> {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                        val settingsIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        // Below O the overlay screen is pointed at this package with a package:
                        // URI; from O on, the bare action is used.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            settingsIntent.data = Uri.parse("package:" + requireContext().packageName)
                        }
                        settingsLauncher.launch(settingsIntent, null)
                    }
                    else -> {
                        val safeApplicationContext = requireActivity().applicationContext
                        removeFragment()
                        PermissionFallback.fallback(safeApplicationContext, key, permissionType)
                    }
                }
            }
        }
        // Fragment() has no layout, so super returns no view and the fragment stays headless.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Commits the removal; a throw, such as a commit after the state is saved, is printed and not
     * rethrown.
     */
    fun removeFragment() = runCatching {
        val transaction = parentFragmentManager.beginTransaction()
        transaction.remove(this)
        transaction.commit()
    }.getOrElse { it.printStackTrace() }
}
