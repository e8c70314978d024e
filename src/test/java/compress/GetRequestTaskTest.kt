/*
 * Compresses one small picture with GetRequestTask, set up as the picture-search screen sets it
 * up, and checks that the result is a non-empty File written directly into the chosen output
 * directory.
 */
package compress

import android.util.Base64
import androidx.fragment.app.FragmentActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetRequestTaskTest {

    @Test
    fun aPictureIsCompressedIntoTheOutputDir() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val picture = File(activity.cacheDir, "photo.png").apply {
            // Writes bytes decoded from embedded Base64 text into the cache directory as the input
            // picture.
            writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mMwTjvzHx9mGBkKAJBamQFnNtdYAAAAAElFTkSuQmCC", Base64.DEFAULT))
        }
        // mkdirs runs first, so the output directory exists before the task writes into it.
        val outDir = File(activity.dataDir, "img_compress").apply { mkdirs() }
        // As the picture-search screen sets it up (PictureCompressAlertActivity).
        val request = RequestListView(activity, InputStreamSource2(FileStreamOpener, picture.absolutePath)).apply {
            outPath = outDir.absolutePath
            enableOriginal = false
            targetWidth = 384
            targetHeight = 384
            maxFileSize = 0L
        }

        // invoke suspends, so it runs inside runBlocking; the cast throws ClassCastException if
        // the task returns anything but a File.
        val file = runBlocking { GetRequestTask(request).invoke() } as File

        assertEquals(outDir, file.parentFile)
        assertTrue(file.length() > 0)
    }
}
