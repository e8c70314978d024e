/*
 * Downloads three URLs from a local mock server, where one path answers 404. It checks that the
 * result holds one entry per URL in request order: the two good files with their bodies and
 * extensions kept, null for the failed one, and an error describing the 404.
 */
package app.download

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import services.idleMainUntil

@RunWith(RobolectricTestRunner::class)
class FileResultsTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun twoFilesAndAMissingOneAreEachReported() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/missing.png") MockResponse().setResponseCode(404).setBody("not here")
                else MockResponse().setBody("bytes of ${request.path}")
        }
        val urls = listOf(server.url("/a.png").toString(), server.url("/b.gif").toString(), server.url("/missing.png").toString())
        val progress = ArrayList<Int>()

        @Suppress("OPT_IN_USAGE")
        val job = GlobalScope.async(Dispatchers.IO) { FileResults.downloadFile(urls) { progress.add(it) } }
        idleMainUntil { job.isCompleted }
        val result = job.getCompleted()

        val files = result.value!!
        assertEquals("bytes of /a.png", files[0]!!.readText())
        assertTrue(files[0]!!.name.endsWith(".png"))
        assertEquals("bytes of /b.gif", files[1]!!.readText())
        assertTrue(files[1]!!.name.endsWith(".gif"))
        assertNull(files[2])
        assertTrue(result.error!!.message!!.startsWith("404"))
        // Exactly three requests means each URL is fetched once: the 404 neither stops the others
        // nor is retried.
        assertEquals(3, server.requestCount)
    }
}
