/*
 * Opens the share grid with one caller item registered under key k in ShareRegistry plus one app
 * that handles ACTION_SEND, then checks the grid's order, the Intent sent on a tap and the status
 * reported to the result listener. open must fill the registry before the activity is built,
 * because the screen finds its items and listener through the key_key extra. results collects
 * every status the listener gets, so each test asserts the complete list.
 */
package media

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.widget.GridView
import org.robolectric.RuntimeEnvironment
import app.share.ui.ShareRegistry
import com.fenreto.lib.common.share.CommonShareActivity
import com.zaldero.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The share grid (CommonShareActivity): the caller's items, then the apps that take ACTION_SEND.
 */
@RunWith(RobolectricTestRunner::class)
class CommonShareTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so statuses from one test never reach another.
     */
    private val results = mutableListOf<ShareRegistry.ShareStatus>()

    private fun open(): CommonShareActivity {
        // The caller's item targets the component com.chat.app/com.chat.app.Send.
        ShareRegistry.pendingItems["k"] = listOf(ShareRegistry.ShareItem("Chat", "com.chat.app", "com.chat.app.Send", null, false))
        ShareRegistry.resultListeners["k"] = { status, _ -> results.add(status) }
        val mail = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.mail.app"; name = "com.mail.app.Compose" }
            nonLocalizedLabel = "Mail"
        }
        // Registers Mail as a handler for text/plain ACTION_SEND, so it is listed after the
        // caller's item.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), mail)
        // key_key selects the registry entries; key_share_msg is the text that will be sent.
        val intent = Intent(app, CommonShareActivity::class.java).putExtra("key_key", "k")
            .putExtra("key_share_msg", "Look at this")
        return Robolectric.buildActivity(CommonShareActivity::class.java, intent).setup().get()
    }

    @Test
    fun sendsTheMessageToTheChosenAppAndReportsTheResult() {
        // Installing com.chat.app makes the Chat item launchable.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.chat.app" })
        val screen = open()
        val grid = screen.findViewById<GridView>(R.id.common_share_grid)
        // Caller items come first, then resolved apps: Chat, then Mail.
        assertEquals(listOf("Chat", "Mail"), (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as ShareRegistry.ShareItem).label })

        // Position 0 is the caller's Chat item.
        grid.performItemClick(null, 0, 0)
        val sent = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("com.chat.app.Send", sent.component!!.className)
        assertEquals("Look at this", sent.getStringExtra(Intent.EXTRA_TEXT))

        // Returning RESULT_OK finishes the screen and reports Finished exactly once.
        shadowOf(screen).receiveResult(sent, Activity.RESULT_OK, null)
        assertTrue(screen.isFinishing)
        assertEquals(listOf<ShareRegistry.ShareStatus>(ShareRegistry.ShareStatus.Finished), results)
    }

    @Test
    fun anAppThatIsNotInstalledIsReportedAndTheGridStaysOpen() {
        // No installPackage here, so com.chat.app is not installed.
        val screen = open()
        screen.findViewById<GridView>(R.id.common_share_grid).performItemClick(null, 0, 0)
        // Nothing is started, the screen stays open, and the listener gets only NotInstalled.
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        assertFalse(screen.isFinishing)
        assertEquals(listOf<ShareRegistry.ShareStatus>(ShareRegistry.ShareStatus.NotInstalled), results)
    }
}
