/*
 * Opens the product picker for a result and checks its three tabs against one scripted server. The
 * ordered tab is paged and its picked product is handed back, and a sold-out cart item cannot be
 * picked. product() builds one product's JSON with the given code, title and stock and fixed
 * prices.
 */
package pickers

import android.app.Activity
import com.fenreto.feature.support.product.ProductSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import userinfo.UserInfo

@RunWith(RobolectricTestRunner::class)
class ProductPickerTest {
    private fun product(code: String, title: String, stock: Int) =
        """{"code":"$code","title":"$title","status":1,"stock":$stock,"current_price":20000,"cost_price":15000}"""

    @Test
    fun listsTwoPagesOfProductsAndHandsThePickedOneBack() {
        val server = startServer { request ->
            val path = request.path!!
            when {
                path.startsWith("/api/v1/cart") ->
                    """{"code":0,"data":{"available":[{"shop_id":"s","products":[${product("C1", "Topi", 4)}]}],"unavailable":[]}}"""
                // This is tested before the ordered prefix, so a second-page request that also
                // carries that prefix still gets page two.
                path.contains("next_page_id=n2") -> """{"code":0,"data":{"items":[${product("O2", "Tas", 2)}]}}"""
                path.startsWith("/api/v1/products/ordered") -> """{"code":0,"data":{"next_page_id":"n2","items":[${product("O1", "Baju", 3)}]}}"""
                else -> """{"code":0,"data":{"total":0,"items":[]}}"""
            }
        }
        val picker = openForResult<ProductSelectActivity>("/support/select_product", 101)
        assertEquals(listOf("Keranjang", "Disimpan", "Dipesan"), picker.products.map { it.title })
        idleUntil { picker.products[0].fragment.adapter.items.size == 1 }

        picker.getBinding().viewPager.currentItem = 2
        val ordered = picker.products[2].fragment
        idleUntil { ordered.adapter.items.size == 1 }
        ordered.getRecyclerView().onLoadMoreListener!!.onLoadMore(1)
        idleUntil { ordered.adapter.items.size == 2 }
        // The requests include at least the cart and two ordered pages. Other tabs and the app's
        // own requests may add more, hence no exact count.
        assertTrue(server.requestCount >= 3)

        layOut(ordered.getRecyclerView())
        // Rp15.000 is the 15000 cost_price; the 20000 current_price is not what this check looks
        // for.
        assertTrue(texts(ordered.getRecyclerView()).containsAll(listOf("Baju", "Tas", "Rp15.000")))
        ordered.getRecyclerView().getChildAt(1).performClick()

        val result = shadowOf(picker)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The result object's getPhone() carries the picked product's code, O2 from the second
        // page.
        assertEquals("O2", (result.resultIntent.getSerializableExtra("select_product_key") as UserInfo).getPhone())
        server.shutdown()
    }

    @Test
    fun aSoldOutProductIsNotPicked() {
        // Every request gets a cart answer holding only one unavailable product with stock 0.
        val server = startServer { """{"code":0,"data":{"unavailable":[${product("C9", "Sepatu", 0)}]}}""" }
        val picker = openForResult<ProductSelectActivity>("/support/select_product", 101)
        val cart = picker.products[0].fragment
        idleUntil { cart.adapter.items.size == 1 }
        layOut(cart.getRecyclerView())
        assertTrue(texts(cart.getRecyclerView()).contains("Habis"))

        cart.getRecyclerView().getChildAt(0).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
        assertTrue(!picker.isFinishing)
        server.shutdown()
    }
}
