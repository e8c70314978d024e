/*
 * Loads product details for the id on the IO dispatcher and turns them into a SkuCard. Only a
 * non-null card is passed to the presenter.
 */
package support.ui

import product.api.ProductApi
import app.network2.ApiClient
import com.fenreto.feature.support.support.SupportPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import support.faq.SkuCard

suspend fun generateProductCard(presenter: SupportPresenter, productId: String) {
    val productCard = withContext(Dispatchers.IO) {
        // Any failure while loading the product yields no card.
        try {
            val service = ApiClient.Main[ProductApi::class]
            // execute() is a blocking call, which is why this runs inside
            // withContext(Dispatchers.IO). A null body passes null data to fromProduct.
            val response = service.getDetail(productId).execute().body()
            SkuCard.fromProduct(response?.data)
        } catch (e: Throwable) {
            null
        }
    } ?: return
    presenter.sendProductCard(productCard)
}
