/*
 * Drives the share-link sheet through its real route. open() navigates with a description extra,
 * checks that the started intent targets ShareLinkActivity, and builds that activity through
 * setup(). Each test then taps one app row and reads the application's started-activity queue.
 * open() has already taken the sheet's own intent from that queue, so the next entry is whatever
 * the tap sent.
 */
package media

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import org.robolectric.RuntimeEnvironment
import com.alibaba.android.arouter.launcher.ARouter
import com.fenreto.feature.share.ShareLinkActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The share-link sheet (/share/share_link): the page's text goes to the chosen app. */
@RunWith(RobolectricTestRunner::class)
class ShareLinkTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun open(): ShareLinkActivity {
        ARouter.getInstance().build("/share/share_link").withString("share_link_desc", "Look: https://shop.example/p/1")
            .navigation(app)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ShareLinkActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(ShareLinkActivity::class.java, started).setup().get()
    }

    @Test
    fun sharesTheTextToTheChosenApp() {
        // Registering com.whatsapp in the shadow package manager makes that app count as
        // installed; without it this tap would act like the missing-app case below.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val screen = open()
        screen.findViewById<android.view.View>(com.zaldero.R.id.tv_whatsapp).performClick()
        val sent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("com.whatsapp", sent.`package`)
        assertEquals("Look: https://shop.example/p/1", sent.getStringExtra(Intent.EXTRA_TEXT))
        assert(screen.isFinishing)
    }

    @Test
    fun aMissingAppStartsNothingAndKeepsTheSheetOpen() {
        val screen = open()
        screen.findViewById<android.view.View>(com.zaldero.R.id.tv_telegram).performClick()
        // Nothing was installed for the Telegram row, so the tap queues no intent at all.
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(screen.isFinishing)
    }
}
