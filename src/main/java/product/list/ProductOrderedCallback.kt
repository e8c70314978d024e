/*
 * Retrofit callback for one page of ordered products, using cursor paging. On code 0 with data, it
 * stores data.next_page_id on the owner and merges the items, with null treated as an empty list.
 * Otherwise it reports the server code and message, or -1 and "" on failure or a missing body.
 * owner.isLoading is cleared on every path.
 */
package product.list

import com.fenreto.feature.support.network.response.ProductOrderedListExpression
import com.fenreto.lib.dataStorage.api.NIPStorageCallback as ResultCallback

class ProductOrderedCallback(
    val callback: ResultCallback<List<Any>>,
    val owner: ProductListState
) : retrofit2.Callback<ProductOrderedListExpression> {

    override fun onFailure(call: retrofit2.Call<ProductOrderedListExpression>, t: Throwable) {
        callback.onFailed(-1, "")
        owner.isLoading = false
    }

    override fun onResponse(call: retrofit2.Call<ProductOrderedListExpression>, response: retrofit2.Response<ProductOrderedListExpression>) {
        val body = response.body()
        if (body != null) {
            val code = body.code
            val data = body.data
            if (code == 0 && data != null) {
                // Stored exactly as received, null included, before the merge runs.
                owner.nextPageId = data.next_page_id
                callback.onSuc(ProductListState.merge(owner, data.items ?: emptyList()))
            } else {
                callback.onFailed(code, body.msg ?: "")
            }
        } else {
            callback.onFailed(-1, "")
        }
        owner.isLoading = false
    }
}
