/*
 * Shows a screen with three tabs (cart, saved and ordered products), each a ProductListFragment in
 * a ViewPager under a MagicIndicator tab strip, and it slides in and out with the bottom
 * animations. createContentView binds the layout by hand into mBinding. onCreate then builds the
 * tab list in products and hangs it on the pager and indicator. Picking an item in any tab runs
 * selectListener, which hands the chosen UserInfo back to the caller as the activity result and
 * closes the screen. Fragments held by the fragment manager after a restore are gathered in
 * restoreFragments so initPagerData can reuse them by position.
 */
package com.fenreto.feature.support.product

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewbinding.ViewBindings
import androidx.viewpager.widget.ViewPager
import appcontext.AppContextHolder as NipAppContext
import app.databinding.ProductSelectBinding
import app.resources.R.anim as AnimRes
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import app.resources.R.string as StringRes
import base.BaseActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenreto.feature.support.network.response.CartStage
import indicator.pager.IndicatorPageChangeListener
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import product.list.ProductIndicatorAdapter
import product.list.ProductListFragment
import app.order2.NoopPageChangeListener as ProductPageChangeListener
import product.list.ProductSelectClickListener
import product.list.ProductTab
import userinfo.UserInfo

@Route(path = "/support/select_product")
class ProductSelectActivity : BaseActivity() {

    companion object {
        const val DEFAULT_TAB = 0
    }


    /**
     * Assigned only in createContentView; because it is lateinit, reading it through getBinding
     * before then throws.
     */
    lateinit var mBinding: ProductSelectBinding

    /**
     * Holds one entry per tab in pager order; the pager adapter reads it directly, so its size is
     * the page count.
     */
    var products: MutableList<ProductTab> = ArrayList()


    /**
     * Holds fragments recovered from the fragment manager, matched to tabs by their index in this
     * list.
     */
    var restoreFragments = ArrayList<ProductListFragment>()


    override fun initViews(savedInstanceState: Bundle?) {
    }

    // Binds the layout's views by id; a missing view aborts with its resource name.
    override fun createContentView(): View {
        val view = layoutInflater.inflate(LayoutRes.activity_product_select, null, false)
        // id always holds the id of the latest lookup, so a failed lookup falls out of the nested
        // checks with id still naming that view; for example, a missing title leaves id at
        // ResourceIds.title.
        var id = ResourceIds.bottom_line
        val bottomLine = ViewBindings.findChildViewById<View>(view, id)
        if (bottomLine != null) {
            id = ResourceIds.close
            val close = ViewBindings.findChildViewById<AppCompatImageView>(view, id)
            if (close != null) {
                id = ResourceIds.close_click
                val closeClick = ViewBindings.findChildViewById<View>(view, id)
                if (closeClick != null) {
                    id = ResourceIds.content
                    val content = ViewBindings.findChildViewById<ConstraintLayout>(view, id)
                    if (content != null) {
                        id = ResourceIds.gl_22
                        val gl22 = ViewBindings.findChildViewById<Guideline>(view, id)
                        if (gl22 != null) {
                            id = ResourceIds.magic_indicator
                            val magicIndicator = ViewBindings.findChildViewById<MagicIndicator>(view, id)
                            if (magicIndicator != null) {
                                id = ResourceIds.other_area
                                val otherArea = ViewBindings.findChildViewById<View>(view, id)
                                if (otherArea != null) {
                                    id = ResourceIds.title
                                    val title = ViewBindings.findChildViewById<TextView>(view, id)
                                    if (title != null) {
                                        id = ResourceIds.top_line
                                        val topLine = ViewBindings.findChildViewById<View>(view, id)
                                        if (topLine != null) {
                                            id = ResourceIds.view_pager
                                            val viewPager = ViewBindings.findChildViewById<ViewPager>(view, id)
                                            if (viewPager != null) {
                                                // Reached only when all ten lookups found their
                                                // view.
                                                mBinding = ProductSelectBinding(
                                                    view as ConstraintLayout, bottomLine, close, closeClick, content,
                                                    gl22, magicIndicator, otherArea, title, topLine, viewPager, 1
                                                )
                                                return getBinding().root
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from any failed lookup; getResourceName turns the failing id into a readable
        // name for the message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    fun getBinding(): ProductSelectBinding = mBinding

    /**
     * Shared by every tab's fragment. It sets RESULT_OK with the UserInfo under
     * select_product_key, and the following finish also plays the exit animation.
     */
    val selectListener: (UserInfo) -> Unit = { userInfo: UserInfo ->
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("select_product_key", userInfo)
        })
        finish()
    }

    private fun initPagerData() {
        // The array order fixes the tab order: position 0 is cart, 1 is saved and 2 is ordered.
        val indicates = arrayOf(CartStage.Cart, CartStage.Saved, CartStage.Ordered)
        for ((position, stage) in indicates.withIndex()) {
            // A fragment restored at this position is reused instead of recreated. Because the
            // listener field holds a lambda of this activity, it is set again on each fragment
            // used here.
            val fragment = if (restoreFragments.size > position) {
                restoreFragments[position].apply {
                    itemClickListener = selectListener
                }
            } else {
                ProductListFragment().apply {
                    arguments = Bundle().apply {
                        // New fragments get their stage as a Long argument under
                        // key_product_state.
                        putLong("key_product_state", stage.value)
                    }
                    itemClickListener = selectListener
                }
            }
            // Tab titles are chosen by stage value, and any value outside 0 to 2 falls back to the
            // cart title.
            val text = when (stage.value) {
                0L -> NipAppContext.getAppContext().getText(StringRes.product_cart)
                1L -> NipAppContext.getAppContext().getText(StringRes.product_saved)
                2L -> NipAppContext.getAppContext().getText(StringRes.product_ordered)
                else -> NipAppContext.getAppContext().getText(StringRes.product_cart)
            }
            products.add(ProductTab(fragment, position, text.toString()))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the bottom exit animation replaces the default transition; finish
        // does the same, so both ways out animate alike.
        overridePendingTransition(AnimRes.bottom_exit, AnimRes.bottom_exit)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(AnimRes.bottom_exit, AnimRes.bottom_exit)
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the screen opens with the bottom enter animation.
        overridePendingTransition(AnimRes.bottom_enter, AnimRes.bottom_enter)
        super.onCreate(savedInstanceState)
        getBinding().title.run {
            text = getString(StringRes.product_list_title)
        }
        // initPagerData has to run first, because the adapter set up in initViewPager reads
        // products for both its count and its pages.
        initPagerData()
        initViewPager()
    }

    private fun initViewPager() {
        getBinding().viewPager.apply {
            // A limit of 3 exceeds the two neighbours any page in a three-tab pager can have, so
            // each tab stays alive once created and keeps its loaded list across swipes.
            offscreenPageLimit = 3

            // The adapter only hands out the fragments already in products and never creates any
            // itself.
            adapter = ProductPagerAdapter(supportFragmentManager)

            addOnPageChangeListener(ProductPageChangeListener())
        }
        val commonNavigator = CommonNavigator(this).apply {
            isAdjustMode = true
            isEnablePivotScroll = false
            setAdapter(ProductIndicatorAdapter(this@ProductSelectActivity))
        }
        getBinding().magicIndicator.apply {
            navigator = commonNavigator
            // The indicator is passed to this listener, which is registered on the pager's page
            // changes, alongside the listener added above.
            getBinding().viewPager.addOnPageChangeListener(IndicatorPageChangeListener(this))
        }
        // The three tap targets share one listener class and are told apart by the int 0, 1 or 2.
        getBinding().close.setOnClickListener(ProductSelectClickListener(this, 0))
        getBinding().closeClick.setOnClickListener(ProductSelectClickListener(this, 1))
        getBinding().otherArea.setOnClickListener(ProductSelectClickListener(this, 2))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Every fragment the manager holds is cast to ProductListFragment, so a fragment of any
        // other type would throw ClassCastException.
        val fragments = supportFragmentManager.fragments
        // Cleared first so that a repeated restore does not append duplicates.
        restoreFragments.clear()
        if (fragments.size > 0) {
            for (fragment in fragments) {
                restoreFragments.add((fragment as ProductListFragment).apply {
                    itemClickListener = selectListener
                })
            }
        }
    }

    @SuppressLint("WrongConstant")
    inner class ProductPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Pages are the ready-made fragments in products, indexed the same way as the tabs.
         */
        override fun getItem(position: Int): Fragment = products[position].fragment

        override fun getCount(): Int = products.size

    }
}
