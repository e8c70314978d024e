/*
 * Opens the multi-picture share sheet by route with two image URIs, the first as the current one,
 * plus a description, product id and source page, then taps two app rows in turn. The Facebook row
 * comes first while nothing is installed, so it only shows a toast. The WhatsApp package is
 * installed only after that and is still found, so installation is looked up at each tap. The
 * second tap sends both pictures and closes the sheet, and the analytics events logged by then are
 * read back.
 */
package media

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.fenreto.feature.share.ShareActivity
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import share.R

/** The share sheet (/share/share) as the save step opens it: saved pictures go to the chosen app. */
@RunWith(RobolectricTestRunner::class)
class ShareSheetTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun savedPicturesGoToTheChosenAppAndAMissingAppGetsThePopup() {
        val pictures = arrayListOf(Uri.parse("content://media/external/images/media/1"), Uri.parse("content://media/external/images/media/2"))
        ARouter.getInstance().build("/share/share").withParcelableArrayList("file_uris", pictures)
            .withParcelable("index_ui", pictures[0]).withString("product_desc", "Nice dress").withString("product_id", "77")
            .withString("from_page", "detail").navigation(app)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, started.component!!.className)
        val sheet = Robolectric.buildActivity(ShareActivity::class.java, started).setup().get()

        sheet.findViewById<View>(R.id.tv_facebook).performClick()
        assertEquals(app.getString(R.string.share_app_not_install), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(sheet.isFinishing)

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        sheet.findViewById<View>(R.id.tv_whatsapp).performClick()
        val sent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.action)
        assertEquals("com.whatsapp", sent.`package`)
        // Every URI goes out as EXTRA_STREAM, not only index_ui, and the description travels as
        // EXTRA_TEXT.
        assertEquals(pictures, sent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals("Nice dress", sent.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(sheet.isFinishing)
        // the started share is reported, and closing after it reports no failure
        val results = FirebaseAnalytics.getInstance(app).loggedEvents.filter { it.name == "share_result" }.map { it.params!! }
        assertEquals("success", results.last().getString("result"))
        assertEquals("whatsapp", results.last().getString("app_name"))
        // none() covers every share_result event of the test, so the earlier Facebook tap must not
        // have logged a fail either.
        assertTrue(results.none { it.getString("result") == "fail" })
    }
}
