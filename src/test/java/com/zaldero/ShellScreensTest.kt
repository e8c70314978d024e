/*
 * Opens screens by their route through RouteNavigator and checks them under Robolectric: the
 * loading overlay's dialog text and its closing by LoadingPage.close after a delay, and the
 * operator-mode switches saving to NotificationPrefs. The open helper navigates, idles the main
 * looper and returns the Intent the application started. The tests then pass that Intent to
 * Robolectric.buildActivity, because navigation alone only records the start and creates no
 * activity.
 */
package com.zaldero

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.resources3.R as R3
import androidx.appcompat.widget.SwitchCompat
import android.os.Handler
import common.LoadingPage
import java.time.Duration
import com.fenreto.feature.common.CommonLoadingActivity
import com.fenreto.feature.common.sharedpref.OpModeSharePref
import com.fenreto.feature.common.sharedpref.ShareWithLink
import com.fenreto.feature.op_mode.OpModeActivity
import nav.routes.RouteNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import prefs.NotificationPrefs

/** The loading overlay and the operator-mode settings, each opened by its route. */
@RunWith(RobolectricTestRunner::class)
class ShellScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The build lambda can add extras to the Postcard before navigation. If nothing was started,
     * nextStartedActivity returns null and the later buildActivity call fails.
     */
    private fun open(route: String, build: (com.alibaba.android.arouter.facade.Postcard) -> Unit = {}): Intent {
        RouteNavigator.buildPostcard(route).also(build).navigation()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun `the loading overlay shows its text until LoadingPage closes it`() {
        // The loading_text extra holds the text the overlay should show.
        val intent = open("/common/loading") { it.withString("loading_text", "Saving photos") }
        val controller = Robolectric.buildActivity(CommonLoadingActivity::class.java, intent).setup()
        // The text is in the latest dialog, not in the activity's own view tree.
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R3.id.dialog_loading_text)
        assertEquals("Saving photos", text.text.toString())
        assertFalse(controller.get().isFinishing)

        // Asks LoadingPage to close the overlay after 100 ms through a handler on the main looper.
        LoadingPage.close(Handler(Looper.getMainLooper()), 100L)
        // Moving the paused main looper forward by exactly 100 ms runs the delayed close, so
        // isFinishing turns true only now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun `operator mode saves both switches, and sharing with a link needs the mode on`() {
        val activity = Robolectric.buildActivity(OpModeActivity::class.java, open("/op/mode")).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val mode = activity.findViewById<SwitchCompat>(id.R.id.switch_mode)
        val share = activity.findViewById<SwitchCompat>(id.R.id.switch_share)
        // Operator mode starts off, so the share switch starts disabled.
        assertFalse(share.isEnabled)

        // Turning the mode on stores OpModeSharePref as true and enables the share switch.
        mode.performClick()
        assertTrue(NotificationPrefs.get<Boolean>(OpModeSharePref::class.java))
        assertTrue(share.isEnabled)
        share.performClick()
        assertTrue(NotificationPrefs.get<Boolean>(ShareWithLink::class.java))

        // Turning the mode off again disables the share switch but leaves ShareWithLink stored as
        // true.
        mode.performClick()
        assertFalse(NotificationPrefs.get<Boolean>(OpModeSharePref::class.java))
        assertFalse(share.isEnabled)
        assertTrue(NotificationPrefs.get<Boolean>(ShareWithLink::class.java))
    }
}
