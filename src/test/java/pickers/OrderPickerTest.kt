/*
 * Opens the order picker for a result and drives the first status tab's list fragment against a
 * scripted mock server. It covers three cases: two pages and a pick, a failed first load retried
 * into the empty state, and a failed next page that is retried. Replies are chosen per request,
 * mostly by the next_page_id query parameter. The recorded order paths are checked afterwards in
 * the order they arrived.
 */
package pickers

import android.app.Activity
import android.view.View
import com.fenreto.feature.support.network.response.OrderData
import com.fenreto.feature.support.order.OrderSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import okhttp3.mockwebserver.MockWebServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OrderPickerTest {
    /** The next order request's path; the app's own start requests (user info ...) reach the same server and are passed over. */
    private fun MockWebServer.nextOrderPath(): String =
        generateSequence { takeRequest(5, TimeUnit.SECONDS) }.map { it.path!! }.first { it.startsWith("/order/") }

    /**
     * Status counts shared by the page replies. The first test expects the tab labels to show 3
     * and 1 from them.
     */
    private val stats = """"statistics":{"1":3,"2":0,"3":0,"4":0,"5":0,"6":1}"""

    @Test
    fun listsTwoPagesOfOrdersAndHandsThePickedOneBack() {
        val server = startServer { request ->
            if (request.requestUrl!!.queryParameter("next_page_id") == null)
                """{"code":0,"data":{"next_page_id":2,$stats,"items":[{"id":1,"combined_key":"K1","total_price":150000,
                "order_sku":[{"amount":1,"product_title":"Kaos","unit_price":150000,"sku_properties":{"c":"Merah"}}]}]}}"""
            else """{"code":0,"data":{$stats,"items":[{"id":2,"combined_key":"K2","total_price":5000}]}}"""
        }
        val picker = openForResult<OrderSelectActivity>("/support/select_order", 100)
        val list = picker.tabs[0].listFragment
        idleUntil { list.adapter.items.size == 1 }
        // the end of the list asks for the page after the first
        list.getRecyclerView().onLoadMoreListener!!.onLoadMore(1)
        idleUntil { list.adapter.items.size == 2 }
        assertEquals("/order/list?status=0", server.nextOrderPath())
        assertEquals("/order/list?next_page_id=2&status=0", server.nextOrderPath())
        // the status tabs show the counts the server sent
        assertTrue(texts(picker.mBinding.magicIndicator).containsAll(listOf("Perlu dibayar(3)", "Dibatalkan(1)")))

        layOut(list.getRecyclerView())
        assertTrue(texts(list.getRecyclerView()).containsAll(listOf("K1", "Kaos", "Rp150.000", "K2")))
        // Child 1 is the K2 row, so each order forms a single child view here, SKU line included.
        list.getRecyclerView().getChildAt(1).performClick()

        val result = shadowOf(picker)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("K2", (result.resultIntent.getSerializableExtra("SELECT_ORDER_KEY") as OrderData).combinedKey)
        assertTrue(picker.isFinishing)
        server.shutdown()
    }

    @Test
    fun aFailedLoadOffersARetryAndAnEmptyListShowsTheEmptyState() {
        var fail = true
        // The first reply cannot be parsed. Once fail is cleared every reply is an empty page, so
        // the retry ends in the placeholder.
        val server = startServer { if (fail) "not json" else """{"code":0,"data":{"items":[]}}""" }
        val picker = openForResult<OrderSelectActivity>("/support/select_order", 100)
        val list = picker.tabs[0].listFragment
        idleUntil { list.getErrorView().getView().visibility == View.VISIBLE }

        fail = false
        // The retry button is looked up by its resource name. A missing name gives id 0, and the
        // click then stops on a null view.
        list.getErrorView().getView().findViewById<View>(app.resources.getIdentifier("failed_bt", "id", app.packageName)).performClick()
        idleUntil { list.getPlaceholderView().getView().visibility == View.VISIBLE }
        assertTrue(texts(list.getPlaceholderView().getView()).contains("Belum ada pesanan"))
        // the retry asks for the first page again
        assertEquals("/order/list?status=0", server.nextOrderPath())
        assertEquals("/order/list?status=0", server.nextOrderPath())
        server.shutdown()
    }

    @Test
    fun retryingAFailedNextPageAsksForThatPage() {
        var failNext = true
        val server = startServer { request ->
            when {
                request.requestUrl!!.queryParameter("next_page_id") == null ->
                    """{"code":0,"data":{"next_page_id":7,"items":[{"id":1,"combined_key":"K1"}]}}"""
                failNext -> "not json"
                else -> """{"code":0,"data":{"items":[{"id":2,"combined_key":"K2"}]}}"""
            }
        }
        val picker = openForResult<OrderSelectActivity>("/support/select_order", 100)
        val list = picker.tabs[0].listFragment
        idleUntil { list.adapter.items.size == 1 }
        list.getRecyclerView().onLoadMoreListener!!.onLoadMore(1)
        // The page-7 request gets an unparsable reply, which the presenter records in loadFailed
        // while the first row stays.
        idleUntil { list.presenter.loadFailed }

        // the footer's retry (BoxRecyclerView's load-failed listener) loads the page again
        failNext = false
        list.adapter.loadMoreBinder.loadFailedListener.onClick(list.getRecyclerView())
        idleUntil { list.adapter.items.size == 2 }
        // Drops the first-page request, so the next two are the failed page-7 call and its retry,
        // both with the same query.
        server.nextOrderPath()
        assertEquals("/order/list?next_page_id=7&status=0", server.nextOrderPath())
        assertEquals("/order/list?next_page_id=7&status=0", server.nextOrderPath())
        server.shutdown()
    }
}
