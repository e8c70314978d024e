/*
 * Handles a phone-info response by calling showLoading on the presenter's view, then passing the
 * reseller name and phone number to the presenter. A null response or null data passes nulls to
 * showPhoneHint.
 */
package app.loginphone

import com.fenreto.feature.common.network.response_data.UserPhoneResponseExpression
import com.fenreto.feature.login.login_phone.LoginPhonePresenter

class LoginPhoneInfoHandler(val presenter: LoginPhonePresenter) :
    (UserPhoneResponseExpression?) -> Unit {
    override fun invoke(responseExpression: UserPhoneResponseExpression?) {
        presenter.view?.showLoading()
        presenter.showPhoneHint(
            responseExpression?.data?.reseller_name,
            responseExpression?.data?.reseller_phone_number
        )
    }
}
