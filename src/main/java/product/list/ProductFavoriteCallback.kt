/*
 * Retrofit callback for one page of favourite products. On code 0 with data, it moves
 * owner.pageCount forward and passes the items, merged through ProductListState.merge, to the
 * result callback. Otherwise it reports the server code and message, or -1 and "" on transport
 * failure or a missing body. Every path clears owner.isLoading afterwards.
 */
package product.list

import com.fenreto.feature.support.network.response.ProductFavoriteListExpression
import com.fenreto.lib.dataStorage.api.NIPStorageCallback as ResultCallback

class ProductFavoriteCallback(
    val callback: ResultCallback<List<Any>>,
    val owner: ProductListState
) : retrofit2.Callback<ProductFavoriteListExpression> {

    override fun onFailure(call: retrofit2.Call<ProductFavoriteListExpression>, t: Throwable) {
        callback.onFailed(-1, "")
        owner.isLoading = false
    }

    override fun onResponse(call: retrofit2.Call<ProductFavoriteListExpression>, response: retrofit2.Response<ProductFavoriteListExpression>) {
        val body = response.body()
        if (body != null) {
            val code = body.code
            val data = body.data
            if (code == 0 && data != null) {
                // A null pageCount counts as 2, and pages hold 10 items. With pageCount 3 and
                // total 35, 30 < 35 gives 4; with total 30 it becomes null.
                owner.pageCount = if ((((owner.pageCount ?: 2L) * 10)) < (data.total ?: 0L))
                    ((owner.pageCount ?: 2L) + 1L)
                else
                    null
                callback.onSuc(ProductListState.merge(owner, data.items))
            } else {
                callback.onFailed(code, body.msg ?: "")
            }
        } else {
            callback.onFailed(-1, "")
        }
        owner.isLoading = false
    }
}
