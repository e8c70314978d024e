/*
 * Handles the cart response. Every outcome first clears the owner's refreshing flag. A success
 * flattens the shops' products followed by the unavailable items and passes them through
 * ProductListState.merge to onSuc. Any other result reports onFailed with a code and a message.
 */
package product.list

import com.fenreto.feature.support.network.response.ProductCartListExpression
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.fenreto.lib.dataStorage.api.NIPStorageCallback as ResultCallback

/**
 * The cart in one response: the products of each shop, then the unavailable ones.
 */
class ProductCartCallback(
    val callback: ResultCallback<List<Any>>,
    val owner: ProductListState
) : Callback<ProductCartListExpression> {

    override fun onFailure(call: Call<ProductCartListExpression>, t: Throwable) {
        owner.refreshing = false
        // A transport failure reports code -1 and an empty message, matching the null-body case.
        callback.onFailed(-1, "")
    }

    override fun onResponse(call: Call<ProductCartListExpression>, response: Response<ProductCartListExpression>) {
        owner.refreshing = false
        val body = response.body()
        if (body != null) {
            val data = body.data
            // Success needs both code 0 and data. A non-zero code, or code 0 without data, reports
            // the body's code and message, or "" when msg is null.
            if (body.code == 0 && data != null) {
                // The owner's previous products are cleared before merge receives the new items.
                owner.products.clear()
                // For example, shop A [p1, p2], shop B with null products and unavailable [u1]
                // give [p1, p2, u1]. A null list counts as empty.
                val items = (data.available ?: emptyList()).flatMap { it.products ?: emptyList() } +
                        (data.unavailable ?: emptyList())
                callback.onSuc(ProductListState.merge(owner, items))
            } else {
                callback.onFailed(body.code, body.msg ?: "")
            }
        } else {
            // Retrofit gives a null body for non-2xx responses, reported as -1.
            callback.onFailed(-1, "")
        }
    }
}
