/*
 * Drives the picker task twice on one activity. An open-documents request must send
 * ACTION_OPEN_DOCUMENT with the given MIME types and deliver the chosen URI through onUri. A
 * pick-content request must send ACTION_PICK and report a cancel through onResult. Each outcome
 * must reach only its own callback method, once, and no pending callback may be left afterwards.
 */
package app.solraren

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchPickerTaskTest {

    @Test
    fun aPickedDocumentOrACancelReachesTheCallbackOnce() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val uris = ArrayList<Uri>()
        val results = ArrayList<FilePicker.PickResult>()
        val callback = object : FilePicker.PickCallback {
            override fun onUri(uri: Uri) { uris.add(uri) }
            override fun onResult(result: FilePicker.PickResult) { results.add(result) }
        }
        val types = arrayOf("application/pdf", "image/*")

        LaunchPickerTask(callback, null, activity, PickerFragment.RequestType.OpenDocuments, types, null).run()
        shadowOf(Looper.getMainLooper()).idle()
        val open = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.action)
        assertArrayEquals(types, open.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        val picked = Uri.parse("content://docs/invoice.pdf")
        // receiveResult hands the result to whatever started that intent, as the system would.
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, Intent().setData(picked))

        LaunchPickerTask(callback, null, activity, PickerFragment.RequestType.PickContent, types, null).run()
        shadowOf(Looper.getMainLooper()).idle()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // A cancel carries no data, so only onResult can report it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(picked), uris)
        assertEquals(listOf<FilePicker.PickResult>(FilePicker.PickResult.Cancelled), results)
        // An empty map shows that both callbacks were released once they were answered.
        assertTrue(FilePicker.pendingPickCallbacks.isEmpty())
    }
}
