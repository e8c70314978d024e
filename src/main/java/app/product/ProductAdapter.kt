/*
 * Binds product rows from UserInfo items into the item_product layout. bindItem fills in names,
 * prices, the image and badges, then calls updateCountdown. updateCountdown chooses between a
 * sold-out look and a visible availability block with a countdown of up to 72 hours. bindItemAt
 * reruns only that countdown step. Prices go through formatRupiah, which groups thousands with
 * dots and draws the Rp prefix smaller.
 */
package app.product

import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.View
import app.adapter.ItemBinder
import app.adapter.ItemViewHolder
import app.resources.R.layout as LayoutRes
import appcontext.AppContextHolder
import image.ImageLoader
import productbinding.ProductItemBinding
import userinfo.UserInfo
import java.util.Locale

class ProductAdapter : ItemBinder<UserInfo>() {

    override fun getLayoutId(): Int = LayoutRes.item_product

    /**
     * Rebinds every view of the row. A payload update goes through bindItemAt instead and touches
     * only the countdown.
     */
    override fun bindItem(helper: ItemViewHolder, item: UserInfo, position: Int) {
        super.bindItem(helper, item, position)
        val binding = ProductItemBinding.bind(helper.view)

        binding.productName.text = item.getAvatarUrl()
        binding.originalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // A null price field is shown as zero, so a missing value renders as Rp0 rather than
        // failing.
        binding.originalPrice.text = formatRupiah(item.getDeleteTime() ?: 0L)
        binding.price.text = formatRupiah(item.getUpdateTime() ?: 0L)
        binding.productId.text = formatRupiah(item.getId() ?: 0L)

        updateCountdown(binding, item)

        // Shown only when isVerified is true and isSoldOut is explicitly false; null in either
        // field hides the badge.
        if (item.isVerified() == true && item.isSoldOut() == false)
            binding.verifiedBadge.visibility = View.VISIBLE
        else binding.verifiedBadge.visibility = View.GONE
        val imageBuilder = ImageLoader.with(AppContextHolder.appContext())
        imageBuilder.crossFade()
        imageBuilder.load(item.getNickname() ?: "")
        imageBuilder.into(binding.productImg)

        if (item.isSoldOut() == true)
            binding.soldOutBadge.visibility = View.VISIBLE
        else binding.soldOutBadge.visibility = View.GONE
    }

    override fun bindItemAt(helper: ItemViewHolder, item: UserInfo, position: Int) {
        val binding = ProductItemBinding.bind(helper.view)
        updateCountdown(binding, item)
    }

    fun formatRupiah(value: Long): CharSequence {
        val formatting = try {
            // The US locale always groups with commas, which the next step turns into dots; for
            // example, 1500000 becomes 1,500,000 and then Rp1.500.000. If parsing throws, the
            // ungrouped digits are used instead.
            String.format(Locale.US, "%,d", value.toString().replace(".", "").toLong())
        } catch (e: Throwable) {
            value.toString()
        }
        val text = "Rp${
            formatting.replace(
                ",",
                "."
            )
        }"

        val spannableString = SpannableStringBuilder(text)
        val startIndex = 0
        // Indices 0 to 2 cover exactly the Rp prefix, which is drawn at 10 dp because the second
        // AbsoluteSizeSpan argument makes the size density-independent.
        val endIndex = 2

        val absoluteSizeSpan = AbsoluteSizeSpan(10, true)
        spannableString.setSpan(
            absoluteSizeSpan,
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannableString
    }

    fun updateCountdown(binding: ProductItemBinding, item: UserInfo) {
        // A null id or isSoldOut true hides the availability block and shows the price in red.
        if (item.getId() == null || item.isSoldOut() == true) {
            binding.availableLayout.visibility = View.GONE
            binding.price.setTextColor(Color.parseColor("#F2354E"))
        } else {
            if (item.getCreateTime() == null) {
                binding.countdownLayout.visibility = View.GONE
            } else {
                // createTime is compared with the current time in seconds, so the countdown shows
                // only when the deadline lies between now and 259200 seconds (72 hours) ahead;
                // past or farther deadlines hide it.
                if (item.getCreateTime()!! - (System.currentTimeMillis() / 1000) < 0 || item.getCreateTime()!! - (System.currentTimeMillis() / 1000) > 259200) {
                    binding.countdownLayout.visibility = View.GONE
                } else {
                    binding.countdownLayout.visibility = View.VISIBLE

                    // Worked example: 9000 seconds left gives 2 hours, the 1800 that remain give
                    // 30 minutes, and 0 seconds are left, shown as 02:30:00 after padding.
                    var secondsLeft = item.getCreateTime()!! - (System.currentTimeMillis() / 1000)
                    // Calculate hours, minutes, and seconds
                    val hours = (secondsLeft / 3600).toInt()
                    secondsLeft %= 3600
                    val minutes = (secondsLeft / 60).toInt()
                    secondsLeft %= 60
                    val seconds = secondsLeft
                    // Values under 10 get a leading zero; hours reach at most 72, so two digits
                    // always suffice.
                    binding.hoursText.text =
                        if (hours.toString().length < 2) "0$hours" else hours.toString()
                    binding.minutesText.text =
                        if (minutes.toString().length < 2) "0$minutes" else minutes.toString()
                    binding.secondsText.text =
                        if (seconds.toString().length < 2) "0$seconds" else seconds.toString()
                }
            }
            // Set in both countdown cases, so a row reused from a sold-out item shows its
            // availability block again and loses the red price.
            binding.availableLayout.visibility = View.VISIBLE
            binding.price.setTextColor(Color.parseColor("#000000"))
        }
    }

}
