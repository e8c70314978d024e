/*
 * Loads the product lists for one cart stage page by page through the ListFragmentPresenter hooks.
 * The shared ProductListState serves as both the model and the paging record. Its stage picks
 * which ProductApi call runs, its isLoading and refreshing flags stop a second request while one
 * is out, and its pageCount and nextPageId give the next page. Each request callback is handed the
 * list callback and the state together.
 */
package com.fenreto.feature.support.product

import mvp.MvpModel
import com.fenreto.lib.dataStorage.api.NIPStorageCallback as ResultCallback
import app.network2.ApiClient
import com.fenreto.feature.common.ui.fragment.list.ListFragmentPresenter
import com.fenreto.feature.support.network.response.CartStage
import product.api.ProductApi
import product.list.ProductCartCallback
import product.list.ProductFavoriteCallback
import product.list.ProductFavoritePageCallback
import product.list.ProductListState
import product.list.ProductOrderedCallback
import product.list.ProductOrderedPageCallback

class ProductListPresenter(status: CartStage) :
    ListFragmentPresenter() {

    @JvmField
    val listState = ProductListState(status)

    override fun createModel(): MvpModel = listState

    override fun fetchNextPage(callback: ResultCallback<List<Any>>) {
        // When there is nothing left, the caller still gets an answer, an empty list, rather than
        // being left waiting.
        if (!listState.hasMore()) {
            callback.onSuc(emptyList())
            return
        }
        // While a page request is in flight, a second call returns without ever touching the
        // callback.
        if (!listState.isLoading) {
            listState.isLoading = true
            // Stage ordinals: 0 = cart, 1 = saved, 2 = ordered
            when (listState.stage.ordinal) {
                // The cart stage gets no further pages here; its items come only from the refresh
                // in fetchFirstPage.
                0 -> {
                    callback.onSuc(emptyList())
                }

                // Saved items are paged by number, sent as text; for example, a pageCount of 3
                // goes out as "3".
                1 -> ApiClient.Main[ProductApi::class]
                    .getSavedProducts(listState.pageCount.toString())
                    .enqueue(ProductFavoriteCallback(callback, listState))

                // Ordered items are paged by a cursor id rather than by a page number.
                2 -> ApiClient.Main[ProductApi::class]
                    .getOrderedProducts(listState.nextPageId).enqueue(ProductOrderedCallback(callback, listState))
            }
        }
    }

    override fun fetchFirstPage(callback: ResultCallback<List<Any>>) {
        // A refresh that is already running makes this call return silently.
        if (!listState.refreshing) {
            listState.refreshing = true
            try {
                when (listState.stage.ordinal) {
                    0 -> ApiClient.Main[ProductApi::class]
                        .getCartProducts()
                        .enqueue(ProductCartCallback(callback, listState))

                    // The first page starts each paging scheme that fetchNextPage continues: the
                    // fixed page "1" for saved items here, and a null cursor for ordered items
                    // below.
                    1 -> ApiClient.Main[ProductApi::class]
                        .getSavedProducts("1")
                        .enqueue(ProductFavoritePageCallback(callback, listState))

                    2 -> ApiClient.Main[ProductApi::class]
                        .getOrderedProducts(null)
                        .enqueue(ProductOrderedPageCallback(callback, listState))
                }
            } catch (thr: Throwable) {
                // Only errors thrown while building or enqueuing the request land here. The
                // failure is reported with code -99999 and an empty message if there is none, and
                // refreshing is cleared so a later refresh can start.
                thr.printStackTrace()
                callback.onFailed(-99999, thr.message ?: "")
                listState.refreshing = false
            }
        }
    }

    override fun hasMoreData(): Boolean = listState.hasMore()

}
