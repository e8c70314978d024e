/*
 * Resolves a product SKU for the user on the IO dispatcher. When one is found, the presenter sends
 * it as a product card; a null SKU ends the call.
 */
package support.ui

import com.fenreto.feature.support.support.SupportPresenter
import faq.FaqFlowResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import userinfo.UserInfo

private suspend fun SupportPresenter.generateProductCard(userInfo: UserInfo) {
    val sku = withContext(Dispatchers.IO) {
        FaqFlowResolver.getInstance().getProductIntent(userInfo)
    } ?: return
    sendProductCard(sku)
}
