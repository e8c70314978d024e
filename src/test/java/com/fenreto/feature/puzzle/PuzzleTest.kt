/*
 * Drives the puzzle feature from a web page's bridge call to the share activity. openPuzzle serves
 * one PNG for every request, grants storage read, registers free space for the image cache, opens
 * the web activity and calls saveAndPuzzleAndShareNew on its JavaScript interface. It then builds
 * the PuzzleActivity from the intent that call starts. page() returns the fragment the navigation
 * host currently shows, so tests move through the template, selector and edit pages by tapping
 * toolbar buttons. shared() waits for the activity to finish and returns the share intent.
 */
package com.fenreto.feature.puzzle

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.resources3.ShopCache
import app.webbridge.WebJsBridge
import com.fenreto.feature.puzzle.fragment.PuzzleEditFragment
import com.fenreto.feature.puzzle.fragment.PuzzleModeFragment
import com.fenreto.feature.puzzle.fragment.PuzzleSelectorFragment
import com.fenreto.feature.webview.web.WebViewActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import puzzle.R
import java.util.concurrent.TimeUnit

/**
 * The puzzle as the page's saveAndPuzzleAndShareNew opens it from the web shell: photos served on
 * this machine are downloaded, /puzzle/puzzle is opened with the extras the page hands on, and the
 * user goes through the template, photo and edit pages to the share sheet.
 */
@RunWith(RobolectricTestRunner::class)
class PuzzleTest {
    /**
     * Serves both the page URL and every photo. A new server is created for each test and shut
     * down after it.
     */
    private val server = MockWebServer()
    /**
     * A getter, so it always returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Runs the main-looper tasks that fall due within the next ms milliseconds of the paused
     * clock.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /**
     * Polls for up to 20 s of real time. Each round advances the looper 10 ms and sleeps 10 ms, so
     * downloads and saves on worker threads can progress. If the deadline passes it throws "timed
     * out".
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(10)
            Thread.sleep(10)
        }
    }

    /** A page on this machine calls saveAndPuzzleAndShareNew with the photos, a WhatsApp number and a price. */
    private fun openPuzzle(photos: Int = 2): PuzzleActivity {
        // The image is read once. Each response gets a clone, because a Buffer is emptied as its
        // bytes are written out.
        val photo = Buffer().write(javaClass.classLoader!!.getResource("puzzle_photo.png").readBytes())
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(photo.clone())
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Reports 100_000 total, free and available blocks for the image cache directory, so
        // free-space checks there pass.
        ShadowStatFs.registerStats(ShopCache.instance.imageSaveCacheDir, 100_000, 100_000, 100_000)
        val page = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("web_url", server.url("/webapp/detail").toString())).setup().get()
        // The bridge is taken from the WebView's shadow by the name the page calls it under.
        val bridge = shadowOf(page.binding.webView).getJavascriptInterface("ZalderoAndroid") as WebJsBridge
        // The page's arguments land by position: index, product id, WhatsApp number, price.
        bridge.saveAndPuzzleAndShareNew("Batik shirt", Array(photos) { server.url("/$it.jpg").toString() },
            "0", "0", "42", "081234567890", "250000", "share", "detail", "", "puzzle", "product")
        var intent: Intent? = null
        // The photos download off the main thread, so the test polls until the bridge starts an
        // activity.
        idleUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(PuzzleActivity::class.java.name, intent!!.component!!.className)
        val activity = Robolectric.buildActivity(PuzzleActivity::class.java, intent).setup().get()
        // Gives the first navigation page time to lay out.
        idle(500)
        return activity
    }

    /**
     * The navigation host's primaryNavigationFragment is the page now on screen.
     */
    private fun page(activity: PuzzleActivity): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.puzzle_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    private fun shared(activity: PuzzleActivity): Intent {
        // The puzzle activity finishes once it hands off to sharing, and the next started activity
        // is the share intent.
        idleUntil { activity.isFinishing }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun collageOfTheChosenPhotosIsSavedAtItsOwnSizeToTheGalleryAndShared() {
        val activity = openPuzzle(3)
        val mode = page(activity) as PuzzleModeFragment
        // The collages are laid out 300dp square, whatever the view stub they come from.
        val side = (300 * app.resources.displayMetrics.density).toInt()
        // The first layout of the template page hides the loading view.
        assertEquals(View.VISIBLE, activity.binding.puzzleFragment.visibility)
        val templates = mode.mBinding.rvPuzzleMode
        // Scrolling first makes sure a view holder exists at position 8. The share extra
        // puzzle_mode is this position plus one, so 8 gives 9, and position 1 in the next test
        // gives 2.
        templates.scrollToPosition(8); idle()
        templates.findViewHolderForAdapterPosition(8)!!.itemView.performClick()
        // The Multi template's preview is the collage of the three photos.
        (mode.mPreviewBinding.ivPicture.drawable as BitmapDrawable).bitmap.let { assertEquals(side to side, it.width to it.height) }
        mode.mBinding.toolbar.tvToolbarRight.performClick(); idle(500)

        val selector = page(activity) as PuzzleSelectorFragment
        // All three photos start out selected.
        assertEquals(listOf(0, 1, 2), selector.mSelectAdapter.selectedPositions)
        // Photos 1 and 3 make the collage; photo 2 stays a picture of its own.
        selector.mBinding.rvPuzzleMode.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        selector.mToolbarBinding.tvToolbarRight.performClick()
        idleUntil { page(activity) is PuzzleEditFragment }
        // Leaves time for the collage to be drawn and written before reading its file.
        idle(1000)

        val edit = page(activity) as PuzzleEditFragment
        // The collage file goes first, with the photo that was not chosen after it.
        val collage = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(edit.mFilePathList[0], it) }
        assertEquals(side to side, collage.outWidth to collage.outHeight)
        edit.mBinding.etPrice.setText("125000")
        // The price shows with an Rp prefix and a dot as thousands separator, so 125000 becomes
        // "Rp 125.000".
        assertEquals("Rp 125.000", edit.mPreviewBinding.tvPrice.text.toString())
        edit.mBinding.root.findViewById<View>(R.id.tv_toolbar_right)!!.performClick()
        val share = shared(activity)

        assertEquals("com.fenreto.feature.share.ShareActivity", share.component!!.className)
        val uris = share.getParcelableArrayListExtra<Uri>("file_uris")!!
        // Two files are shared: the collage and the photo left out of it.
        assertEquals(2, uris.size)
        // index_ui is the first file, which is the collage.
        assertEquals(uris[0], share.getParcelableExtra<Uri>("index_ui"))
        assertEquals(9, share.getIntExtra("puzzle_mode", 0))
        assertEquals("125000", share.getStringExtra("share_price"))
        assertEquals("081234567890", share.getStringExtra("user_whats_app"))
        assertEquals("42", share.getStringExtra("product_id"))
        // One gallery insert is made for each saved file.
        assertEquals(2, shadowOf(app.contentResolver).insertStatements.size)
        assertEquals(app.getString(R.string.puzzle_pictures_save_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun templateIsAppliedToEveryPhoto() {
        val activity = openPuzzle()
        val mode = page(activity) as PuzzleModeFragment
        // "Add price": only the price overlay and only its edit row.
        mode.mBinding.rvPuzzleMode.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        mode.mBinding.toolbar.tvToolbarRight.performClick(); idle(1500)

        val edit = page(activity) as PuzzleEditFragment
        // The price template shows the price overlay and hides the description, both in the
        // preview and in the edit rows.
        assertEquals(View.VISIBLE, edit.mPreviewBinding.tvPrice.visibility)
        assertEquals(View.GONE, edit.mPreviewBinding.tvDesc.visibility)
        assertEquals(View.GONE, edit.mBinding.groupDesc.visibility)
        edit.mBinding.root.findViewById<View>(R.id.tv_toolbar_right)!!.performClick()
        val share = shared(activity)

        assertEquals(2, share.getParcelableArrayListExtra<Uri>("file_uris")!!.size)
        // Both photos are shared, and position 1 gives mode 2.
        assertEquals(2, share.getIntExtra("puzzle_mode", 0))
    }

    @Test
    fun noPhotoChosenSaveSaysSo() {
        val activity = openPuzzle()
        val mode = page(activity) as PuzzleModeFragment
        val templates = mode.mBinding.rvPuzzleMode
        templates.scrollToPosition(8); idle()
        templates.findViewHolderForAdapterPosition(8)!!.itemView.performClick()
        mode.mBinding.toolbar.tvToolbarRight.performClick(); idle(500)

        val selector = page(activity) as PuzzleSelectorFragment
        val photos = selector.mBinding.rvPuzzleMode
        // Tapping both selected photos deselects them and leaves none chosen.
        photos.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        photos.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        selector.mToolbarBinding.tvToolbarRight.performClick(); idle(500)

        // Saving with no photo shows the failure toast, stays on the selector and writes nothing
        // to the gallery.
        assertEquals(app.getString(R.string.puzzle_save_failed_try_again), ShadowToast.getTextOfLatestToast())
        assertTrue(page(activity) is PuzzleSelectorFragment)
        assertTrue(shadowOf(app.contentResolver).insertStatements.isEmpty())
    }
}
