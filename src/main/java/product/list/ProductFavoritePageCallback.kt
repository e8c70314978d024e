/*
 * Handles the first page of saved products. Like the cart callback, it clears refreshing first,
 * reports failures as onFailed, and on success clears the owner's products before merging. In
 * addition it sets pageCount to the next page to load, or to null when there is none.
 */
package product.list

import com.fenreto.feature.support.network.response.ProductFavoriteListExpression
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.fenreto.lib.dataStorage.api.NIPStorageCallback as ResultCallback

/**
 * First page of the saved products (page 1, 10 a page); page 2 comes next while the total is
 * larger.
 */
class ProductFavoritePageCallback(
    val callback: ResultCallback<List<Any>>,
    val owner: ProductListState
) : Callback<ProductFavoriteListExpression> {

    override fun onFailure(call: Call<ProductFavoriteListExpression>, t: Throwable) {
        owner.refreshing = false
        // Transport failures report -1 with an empty message.
        callback.onFailed(-1, "")
    }

    override fun onResponse(call: Call<ProductFavoriteListExpression>, response: Response<ProductFavoriteListExpression>) {
        owner.refreshing = false
        val body = response.body()
        if (body != null) {
            val data = body.data
            if (body.code == 0 && data != null) {
                owner.products.clear()
                // With 10 items a page, a total of 25 sets pageCount to 2. A total of 10, or a
                // null total (taken as 0), sets null, which means there is no next page.
                owner.pageCount = if (10 < (data.total ?: 0L)) 2L else null
                // data.items is passed to merge as it comes.
                callback.onSuc(ProductListState.merge(owner, data.items))
            } else {
                callback.onFailed(body.code, body.msg ?: "")
            }
        } else {
            // A missing body, as with a non-2xx status, reports -1.
            callback.onFailed(-1, "")
        }
    }
}
