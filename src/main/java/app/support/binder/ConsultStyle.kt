/*
 * Describes the fixed set of consult entry styles, each a singleton that pairs a text and border
 * color with a title string resource and a background drawable resource. Because the base class is
 * sealed, a `when` over these five objects can cover every case without an else branch. Each color
 * string is parsed when its object is first used, and a malformed one would throw
 * IllegalArgumentException at that point.
 */
package app.support.binder

import android.graphics.Color
import app.resources.R.drawable as IconResources
import app.resources.R.string as StringRes

/*
 *@param color: 边框和文字颜色
 *@param titleRes: 显示名称
 *@param backgroundRes: 背景
 */
sealed class ConsultStyle(
    val color: Int,
    val titleRes: Int,
    val backgroundRes: Int,
) {

    /**
     * This style and the two order styles below share the same color and background and differ
     * only in their title.
     */
    object ProductConsultStyle : ConsultStyle(
        color = Color.parseColor("#F2354E"),
        titleRes = StringRes.support_support_consult_product,
        backgroundRes = IconResources.support_bg_border_white_red_r5,
    )

    object OrderConsultStyle : ConsultStyle(
        color = Color.parseColor("#F2354E"),
        titleRes = StringRes.support_support_consult_order,
        backgroundRes = IconResources.support_bg_border_white_red_r5,
    )

    object OtherOrderConsultStyle : ConsultStyle(
        color = Color.parseColor("#F2354E"),
        titleRes = StringRes.support_support_consult_other_order,
        backgroundRes = IconResources.support_bg_border_white_red_r5,
    )

    /**
     * The other and manual styles each use a color of their own, matched by a background drawable
     * of their own.
     */
    object OtherConsultStyle : ConsultStyle(
        color = Color.parseColor("#FF9300"),
        titleRes = StringRes.support_support_consult_other,
        backgroundRes = IconResources.support_bg_border_white_orange_r5,
    )

    object ManualConsultStyle : ConsultStyle(
        color = Color.parseColor("#1878FF"),
        titleRes = StringRes.support_support_to_manual,
        backgroundRes = IconResources.support_bg_border_white_blue_r5,
    )
}
