/*
 * Shows a SupportTypeDialog once views are set up and logs two analytics events, then handles what
 * comes back through onActivityResult. A returned OrderData is checked first. If there is one, a
 * ticket is submitted for the order's combined key and the method returns. If there is none, a
 * UserInfo under "select_product_key" leads to a product ticket keyed by the user's phone. Both
 * paths report the outcome with the dialog's selected order count and close the activity only on
 * success. The from, sub_from and open_support_list_first extras read in initViews feed the
 * dialog, the events and both submissions.
 */
package com.fenreto.feature.support.choose_support_type

import android.content.Intent
import android.os.Bundle
import android.view.View

import appcontext.AppContextHolder

import com.alibaba.android.arouter.facade.annotation.Route
import com.fenreto.feature.support.R
import com.fenreto.feature.support.databinding.SupportActivityChooseSupportTypeBinding
import com.fenreto.feature.support.network.response.OrderData

import app.solraren.DeviceInfo

import app.support.ZendeskSupportManager

import app.idle.IdleTimeoutActivity

import mvp.MvpView

import app.statistics.StatisticsReporter

import support.SupportTypeDialog

import userinfo.UserInfo

import app.util.ActivityStateUtil

/**
 * 选择问题类型Activity
 */
@Route(path = "/support/choose_support_type")
class ChooseSupportTypeActivity : IdleTimeoutActivity<ChooseSupportTypePresenter>(), MvpView {

    /**
     * Inflated lazily with no parent. The first access comes from createContentView, which hands
     * the root to the base activity.
     */
    private val binding by lazy {
        SupportActivityChooseSupportTypeBinding.bind(
            layoutInflater.inflate(R.layout.support_activity_choose_support_type, null, false)
        )
    }

    /**
     * Kept so the result callbacks can read the dialog's selected item. While it is null, or
     * nothing is selected, the reported order count falls back to -1.
     */
    private var supportTypeDialog: SupportTypeDialog? = null

    /**
     * These defaults stay only when the launching intent lacks the matching extras, since
     * initViews overwrites them.
     */
    private var from = "unKnow"
    private var subFrom = "unKnow"
    private var openSupportListFirst = true

    override fun createPresenter(): ChooseSupportTypePresenter = ChooseSupportTypePresenter()

    override fun createMvpView(): MvpView = this

    override fun createContentView(): View {
        return binding.root
    }

    override fun initViews(savedInstanceState: Bundle?) {
        from = intent.getStringExtra("from") ?: "unKnow"
        subFrom = intent.getStringExtra("sub_from") ?: "unKnow"
        // A missing extra means true. The same flag goes to the dialog and later becomes isEdit in
        // both submissions.
        openSupportListFirst = intent.getBooleanExtra("open_support_list_first", true)
        supportTypeDialog =
            SupportTypeDialog(this@ChooseSupportTypeActivity, category = from, subject = subFrom, openSupportListFirst)
                .apply { show() }
        // Both event bundles carry from and sub_from, so analytics can tie the button and popup
        // shows to the entry point.
        val buttonShowBundle = Bundle()
        buttonShowBundle.putString("type", "zendesk_create_wo")
        buttonShowBundle.putString("page", "choose_wo_type_popup")
        buttonShowBundle.putString("app_version", DeviceInfo.getVersionCode(AppContextHolder.getContext()).toString())
        buttonShowBundle.putString("from", from)
        buttonShowBundle.putString("sub_from", subFrom)
        buttonShowBundle.putString("app_version", DeviceInfo.getVersionCode(AppContextHolder.getContext()).toString())
        StatisticsReporter.logEvent("button_show", buttonShowBundle)
        val popupShowBundle = Bundle()
        popupShowBundle.putString("type", "faq")
        popupShowBundle.putString("about", "choose_wo_type")
        popupShowBundle.putString("from", from)
        popupShowBundle.putString("sub_from", subFrom)
        StatisticsReporter.logEvent("popup_show", popupShowBundle)
    }

    override fun isViewActive(): Boolean = ActivityStateUtil.isAlive(this)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The value is fetched untyped and cast safely. Anything other than an OrderData under
        // this key falls through to the product check.
        val selectOrder = data?.extras?.get("SELECT_ORDER_KEY")
        (selectOrder as? OrderData)?.let { orderData ->
            ZendeskSupportManager.submitComment(
                isJwt = false,
                subjectType = "order",
                productIds = null,
                orderId = orderData.combinedKey.toString(),
                email = null,
                subjectEnum = subFrom,
                contentEnum = null,
                isEdit = openSupportListFirst,
                isReOpenLastZendesk = false,
                contentDesc = null,
            ) { isSuccess, status, ticketId ->
                ZendeskSupportManager.trackCreateWorkOrder(
                    openSupportOrderCount =
                    supportTypeDialog?.selectedItem?.orderCount
                        ?: -1,
                    from = from,
                    subFrom = subFrom,
                    isChecked = isSuccess,
                    status = status,
                    targetType = "order",
                    ticketId = ticketId,
                    phone = null,
                    orderData = orderData
                )
                // Only a successful submission closes the screen. A failure leaves the activity
                // open.
                if (isSuccess) {
                    finish()
                }
            }
            // Returning here keeps the product branch from also submitting when both keys are
            // present.
            return
        }
        // This is reached only when no OrderData came back. Null data makes both casts null, so
        // nothing is submitted.
        val selectProduct = data?.extras?.get("select_product_key")
        (selectProduct as? UserInfo)?.let { userInfo ->
            ZendeskSupportManager.submitComment(
                isJwt = false,
                subjectType = "product",
                productIds = null,
                orderId = userInfo.getPhone(),
                email = null,
                subjectEnum = subFrom,
                contentEnum = null,
                isEdit = openSupportListFirst,
                isReOpenLastZendesk = false,
                contentDesc = null
            ) { isSuccess, status, ticketId ->
                ZendeskSupportManager.trackCreateWorkOrder(
                    openSupportOrderCount =
                    supportTypeDialog?.selectedItem?.orderCount
                        ?: -1,
                    from = from,
                    subFrom = subFrom,
                    isChecked = isSuccess,
                    status = status,
                    targetType = "product",
                    ticketId = ticketId,
                    phone = userInfo.getPhone(),
                    orderData = null
                )
                if (isSuccess) {
                    finish()
                }
            }
        }
    }
}
