/*
 * Handles the response to the first ordered-products request. Both outcomes clear refreshing
 * first. Only a body with code 0 and non-null data counts as success; every other case, including
 * a null body or a network failure reported as -1, goes to onFailed.
 */
package product.list

import com.fenreto.feature.support.network.response.ProductOrderedListExpression
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.fenreto.lib.dataStorage.api.NIPStorageCallback as ResultCallback

/**
 * First page of the ordered products; the response's next page id leads to the next one.
 */
class ProductOrderedPageCallback(
    val callback: ResultCallback<List<Any>>,
    val owner: ProductListState
) : Callback<ProductOrderedListExpression> {

    override fun onFailure(call: Call<ProductOrderedListExpression>, t: Throwable) {
        owner.refreshing = false
        callback.onFailed(-1, "")
    }

    override fun onResponse(call: Call<ProductOrderedListExpression>, response: Response<ProductOrderedListExpression>) {
        owner.refreshing = false
        val body = response.body()
        if (body != null) {
            val data = body.data
            if (body.code == 0 && data != null) {
                // The list is cleared first because merge skips products already listed; this way
                // merge keeps the whole first page.
                owner.products.clear()
                owner.nextPageId = data.next_page_id
                callback.onSuc(ProductListState.merge(owner, data.items ?: emptyList()))
            } else {
                callback.onFailed(body.code, body.msg ?: "")
            }
        } else {
            callback.onFailed(-1, "")
        }
    }
}
