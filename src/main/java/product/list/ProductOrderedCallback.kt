package product.list

import com.fenreto.feature.support.network.response.ProductOrderedListExpression
import com.fenreto.lib.dataStorage.api.NIPStorageCallback as ResultCallback

class ProductOrderedCallback(
    val callback: ResultCallback<List<Any>>,
    val owner: ProductListState
) : hk.d_2<ProductOrderedListExpression> {

    override fun a(call: hk.b_2<ProductOrderedListExpression>, t: Throwable) {
        // Transport failures report code -1 with an empty message.
        callback.onFailed(-1, "")
        owner.isLoading = false
    }

    override fun b(call: hk.b_2<ProductOrderedListExpression>, response: hk.y_2<ProductOrderedListExpression>) {
        val body = response.b
        if (body != null) {
            val code = body.code
            val data = body.data
            if (code == 0 && data != null) {
                // nextPageId is stored before the callback, so the owner already holds the next
                // page when results arrive.
                owner.nextPageId = data.nextPageId
                // A null items list is merged as empty.
                callback.onSuc(ProductListState.merge(owner, data.items ?: emptyList()))
            } else {
                callback.onFailed(code, body.message ?: "")
            }
        } else {
            callback.onFailed(-1, "")
        }
        // Runs on every response path, including non-zero codes and an empty body.
        owner.isLoading = false
    }
}
