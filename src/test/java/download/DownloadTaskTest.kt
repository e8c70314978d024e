/*
 * Runs DownloadTask against a MockWebServer. A 500 reply must fail with its code and create no
 * target. A download cut off partway through the body must leave the existing target untouched and
 * keep a partial file, named by the task id, next to it. The next run must then resume with a
 * Range request and replace the target. Both tests use the same target file in filesDir.
 */
package download

import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DownloadTaskTest {
    private val server = MockWebServer()
    /**
     * One path for both tests; the resume test writes it first, so there is an old file to keep.
     */
    private val target = File(RuntimeEnvironment.getApplication().filesDir, "support_center_data.json")

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun anErrorResponseIsAFailureAndNoFile() {
        server.enqueue(MockResponse().setResponseCode(500).setBody("{\"error\":\"boom\"}"))

        // This test passes the Builder straight to the constructor instead of calling build().
        val result = DownloadTask(DownloadTask.Builder(server.url("/data.json").toString(), target)).start()

        assertFalse(result.isSuccess)
        assertEquals(500, result.code)
        assertFalse(target.exists())
    }

    @Test
    fun anInterruptedDownloadKeepsTheOldFileAndResumesFromItsPartialFile() {
        // 20 000 characters, so the disconnect can fall partway through the body.
        val body = "0123456789".repeat(2000)
        server.enqueue(MockResponse().setBody(body)
            .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        val url = server.url("/video.mp4").toString()
        target.writeText("the video saved before")
        // resume and overwrite are on, and the id video-part names the partial file in the
        // target's folder.
        val first = DownloadTask.Builder(url, target).setId("video-part").resume(true).overwrite(true).build().start()
        assertFalse(first.isSuccess)
        assertEquals("the video saved before", target.readText())
        val partial = File(target.parent, "video-part").length()
        // The partial length must be strictly between 0 and 20 000; if, say, 8192 bytes were kept,
        // the resumed request must ask for bytes=8192-.
        assertTrue(partial in 1 until body.length)

        // The 206 reply carries only the rest of the body, so the target equals the full body only
        // if the task joined it to the kept partial bytes.
        server.enqueue(MockResponse().setResponseCode(206).setBody(body.substring(partial.toInt())))
        val second = DownloadTask.Builder(url, target).setId("video-part").resume(true).overwrite(true).build().start()

        assertTrue(second.isSuccess)
        assertEquals(body, target.readText())
        // Discards the first run's request, so the next request read is the resumed one.
        server.takeRequest()
        assertEquals("bytes=$partial-", server.takeRequest().getHeader("range"))
        // After success the partial file no longer exists.
        assertNull(File(target.parent, "video-part").takeIf { it.exists() })
    }
}
