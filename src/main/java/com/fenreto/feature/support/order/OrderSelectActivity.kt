/*
 * Shows a pager of seven order lists, one per OrderStatus, and returns the order the user picks to
 * the caller. onCreate builds one OrderTab per status, each holding an OrderListFragment that gets
 * the status value and the two shared listeners. Both the pager adapter and the tab navigator read
 * the tabs list. Fragments report statistics, which update the tab counts, and order clicks, which
 * set RESULT_OK with the order and close the screen. Opening and closing use the bottom_enter and
 * bottom_exit animations.
 */
package com.fenreto.feature.support.order

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import base.BaseActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenreto.feature.support.R
import com.fenreto.feature.support.network.response.OrderData
import com.fenreto.feature.support.network.response.OrderStatisticsExpression
import com.fenreto.feature.support.network.response.OrderStatus
import app.order2.NoopPageChangeListener
import app.order2.OrderListFragment
import app.order2.OrderTab
import app.order2.OrderTabAdapter
import databinding.OrderSelectBinding
import indicator.pager.IndicatorPageChangeListener
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

@Route(path = "/support/select_order")
class OrderSelectActivity : BaseActivity() {

  companion object {

    const val initialTab = 0
  }

  lateinit var mBinding: OrderSelectBinding

  /**
   * Position in this list equals the OrderStatus ordinal, and statisticsListener indexes it
   * directly from 1 to 6.
   */
  val tabs = mutableListOf<OrderTab>()

  /**
   * onRestoreInstanceState fills this with the fragments held by the fragment manager.
   */
  private val fragments = arrayListOf<OrderListFragment>()

  /**
   * Tab 0 is never updated. The listener indexes tabs, so it needs the seven tabs built in
   * onCreate. Example: if only diproses changes from 3 to 4, tabs[2].count becomes 4 and the
   * navigator is notified once.
   */
  private val statisticsListener = { expression: OrderStatisticsExpression ->
    var changed = false

    if (tabs[1].count != expression.perludibayar) {
      tabs[1].count = expression.perludibayar
      changed = true
    }
    if (tabs[2].count != expression.diproses) {
      tabs[2].count = expression.diproses
      changed = true
    }
    if (tabs[3].count != expression.pengiriman) {
      tabs[3].count = expression.pengiriman
      changed = true
    }
    if (tabs[4].count != expression.terkirim) {
      tabs[4].count = expression.terkirim
      changed = true
    }
    if (tabs[5].count != expression.dikembalikan) {
      tabs[5].count = expression.dikembalikan
      changed = true
    }
    if (tabs[6].count != expression.dibatalkan) {
      tabs[6].count = expression.dibatalkan
      changed = true
    }

    if (changed) {
      mBinding.magicIndicator.navigator?.notifyDataSetChanged()
    }
  }

  /**
   * Sends the chosen order back under "SELECT_ORDER_KEY" with RESULT_OK, then closes the screen.
   */
  private val orderSelectListener = { order: OrderData ->
    setResult(
      RESULT_OK,
      Intent().apply { putExtra("SELECT_ORDER_KEY", order) },
    )
    finish()
  }

  override fun finish() {
    super.finish()
    // The transition is set after super.finish so the exit animation replaces the default one.
    overridePendingTransition(R.anim.bottom_exit, R.anim.bottom_exit)
  }

  override fun onBackPressed() {
    super.onBackPressed()
    overridePendingTransition(R.anim.bottom_exit, R.anim.bottom_exit)
  }

  /**
   * mBinding is used right after super.onCreate, so BaseActivity must have called
   * createContentView by then.
   */
  @SuppressLint("MissingSuperCall")
  override fun onCreate(savedInstanceState: Bundle?) {

    overridePendingTransition(R.anim.bottom_enter, R.anim.bottom_exit)
    super.onCreate(savedInstanceState)

    mBinding.title.text = getString(R.string.order_list_title)

    // Index i in this array matches tab i, so s[i].value is the status code for that tab's
    // fragment.
    val s = OrderStatus.values()

    var ii = 0

    // Seven iterations, one for each OrderStatus entry.
    for (i in 0 until 7) {

      // Reuse fragments restored by the fragment manager, otherwise create them
      val orderSelectFragment = when {
        // Both branches attach the same two listeners, so every tab reports to this activity.
        fragments.size > i -> fragments[i].apply {
          statisticsClickListener = statisticsListener
          orderClickListener = orderSelectListener
        }
        else -> OrderListFragment().apply {
          // Example: when i is 3, the fragment receives OrderStatus.Pengiriman.value, which is 3L.
          arguments = bundleOf("key_order_state" to s[i].value)
          statisticsClickListener = statisticsListener
          orderClickListener = orderSelectListener
        }

      }

      // The label comes from two steps, index to status value and then value to text. Example: i
      // of 1 gives 1L, which gives "Perlu dibayar".
      tabs.add(OrderTab(orderSelectFragment, i, when (i) {
        0 -> OrderStatus.Semua.value
        1 -> OrderStatus.Perludibayar.value
        2 -> OrderStatus.Diproses.value
        3 -> OrderStatus.Pengiriman.value
        4 -> OrderStatus.Terkirim.value
        5 -> OrderStatus.Dikembalikan.value
        6 -> OrderStatus.Dibatalkan.value
        else -> OrderStatus.Semua.value
      }.let {
        when (it) {
          OrderStatus.Semua.value -> "Semua"
          OrderStatus.Perludibayar.value -> "Perlu dibayar"
          OrderStatus.Diproses.value -> "Diproses"
          OrderStatus.Pengiriman.value -> "Pengiriman"
          OrderStatus.Terkirim.value -> "Terkirim"
          OrderStatus.Dikembalikan.value -> "Dikembalikan"
          OrderStatus.Dibatalkan.value -> "Dibatalkan"
          else -> "Semua"
        }
      }))
      // After the loop, ii holds 6, the last index.
      ii = i
    }

    mBinding.let {
      // A limit of 6 keeps all seven pages in memory on either side of the current one, so no list
      // fragment is torn down while paging.
      it.viewPager.offscreenPageLimit = ii

      // The adapter reads tabs, so the tabs must already be filled at this point.
      it.viewPager.adapter = OrderPagerAdapter(supportFragmentManager)

      it.viewPager.addOnPageChangeListener(NoopPageChangeListener())

      val commonNavigator = CommonNavigator(this).apply {

        isAdjustMode = false
        isEnablePivotScroll = true
        adapter = OrderTabAdapter(this@OrderSelectActivity)
      }

      it.magicIndicator.navigator = commonNavigator

      val magicIndicator = it.magicIndicator

      it.viewPager.addOnPageChangeListener(IndicatorPageChangeListener(magicIndicator))

      // Three views share OrderSelectClickListener and are told apart by the second argument: 0, 1
      // or 2.
      it.close.setOnClickListener(OrderSelectClickListener(this, 0))
      it.closeClick.setOnClickListener(OrderSelectClickListener(this, 1))
      it.otherArea.setOnClickListener(OrderSelectClickListener(this, 2))
    }
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  /**
   * Replaces the cached list with the fragment manager's fragments. The cast throws if any
   * fragment there is not an OrderListFragment.
   */
  override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    super.onRestoreInstanceState(savedInstanceState)
    supportFragmentManager.fragments.apply {
      fragments.clear()
      if (size > 0) {
        forEach { fragments.add(it as OrderListFragment) }
      }
    }
  }

  /**
   * Sets mBinding. onCreate reads it, so this must run first.
   */
  override fun createContentView(): View {

    mBinding = OrderSelectBinding.inflate(layoutInflater)

    return mBinding.root
  }

  override fun initViews(savedInstanceState: Bundle?) {
  }

  /**
   * Page i shows tabs[i].listFragment, and the page count follows tabs.size, which is seven after
   * onCreate.
   */
  @SuppressLint("WrongConstant")
  inner class OrderPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(i: Int): Fragment {
      return tabs[i].listFragment
    }

    override fun getCount(): Int {
      return tabs.size
    }
  }
}
