/*
 * Keeps a tab's listed products and its next-page marker, which the page callbacks update before
 * they call merge. merge appends only the items not listed yet and returns them, so the caller
 * receives just the new rows. hasMore reads the marker that belongs to the tab's stage.
 */
package product.list

import basemodel.BaseModel
import com.fenreto.feature.support.network.response.CartStage
import userinfo.UserInfo

/**
 * Paging state of one product tab: the products listed so far, the next saved-products page
 * number and the next ordered-products page id (null: no further page).
 */
class ProductListState(val stage: CartStage) : BaseModel() {

    val products: MutableList<UserInfo> = ArrayList()

    var pageCount: Long? = null

    var nextPageId: String? = null

    /**
     * Set while a next-page request is out; the callbacks clear it.
     */
    var isLoading = false

    var refreshing = false

    /**
     * The cart comes in one piece; saved and ordered products page on.
     */
    fun hasMore(): Boolean = when (stage) {
        CartStage.Cart -> false
        CartStage.Saved -> pageCount != null
        CartStage.Ordered -> nextPageId != null
    }

    companion object {
        /**
         * Adds the products not listed yet and returns them.
         */
        fun merge(owner: ProductListState, items: List<UserInfo>): List<Any> {
            // The check uses equals against the list as it stood before this call, so two equal
            // items within one page both pass.
            val added = items.filter { it !in owner.products }
            owner.products.addAll(added)
            return added
        }
    }
}
