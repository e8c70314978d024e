/*
 * Checks that two permission requests from one activity each reach their own callback. Storage,
 * granted in advance, answers Granted at once; camera, refused in the system dialog, answers
 * Settings. The final check shows that nothing the requests attached remains in the fragment
 * manager.
 */
package app.permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionFallbackTest {

    @Test
    fun eachRequestsResultReachesItsCaller() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val camera = Manifest.permission.CAMERA
        val storage = Manifest.permission.READ_EXTERNAL_STORAGE
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage)
        val granted = ArrayList<Map<String, PermissionFallback.Result>>()
        val denied = ArrayList<Map<String, PermissionFallback.Result>>()

        PermissionFallback.requestPermission({ granted.add(it) }, activity, storage)
        // Idling the main looper after each step runs whatever the request posted before the next
        // step starts.
        shadowOf(Looper.getMainLooper()).idle()
        PermissionFallback.requestPermission({ denied.add(it) }, activity, camera)
        shadowOf(Looper.getMainLooper()).idle()
        // The user refuses in the system dialog, without "ask again".
        val asked = shadowOf(activity).lastRequestedPermission
        // The request code is taken from the last recorded request, so the answer goes to the
        // camera request, not the storage one.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(mapOf(storage to PermissionFallback.Result.Granted)), granted)
        assertEquals(listOf(mapOf(camera to PermissionFallback.Result.Settings)), denied)
        assertEquals(0, activity.supportFragmentManager.fragments.size)
    }
}
