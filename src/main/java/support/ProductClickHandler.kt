/*
 * Handles the product support choice: it closes the loading page, then either shows a tip toast or
 * opens the product selection route, depending on the dialog's stored reseller info.
 */
package support

import appcontext.AppContextHolder
import common.LoadingPage
import popup.PopupDialog
import nav.routes.RouteNavigator
import app.support.SupportUtil
import supportres.R
import app.solraren.mainHandler

class ProductClickHandler(private val dialog: SupportTypeDialog) : (SupportUtil.ResellersInfoForSupport) -> Unit {
    override fun invoke(it: SupportUtil.ResellersInfoForSupport) {
        LoadingPage.close(mainHandler, 500)
        // Only an explicit false shows the tip; a null selectedItem gives false here, so
        // navigation goes ahead.
        if(dialog.selectedItem?.hasRelatedProducts == false){
            val popup = PopupDialog.make(
                AppContextHolder.context, AppContextHolder.context.getText(
                R.string.support_choose_support_type_product_tip), 1)
            // Any throwable from showing the toast is swallowed so the click cannot crash.
            try {
                popup.toast.show()
            } catch (e: Throwable) {
            }
        }else{
            RouteNavigator.buildPostcard("/support/select_product").navigation(dialog.activity,1)

        }
    }
}
