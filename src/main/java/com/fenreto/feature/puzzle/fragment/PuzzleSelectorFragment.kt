/*
 * Lets the user pick up to four images from the paths passed as "file_paths" and turns them into
 * one collage. The adapter holds the selected positions, and the select listener enforces the
 * limit and keeps the toolbar title's count in step. The next button maps those positions back to
 * paths for exportPuzzle. Export shows a save dialog, fills a two-, three- or four-image layout
 * inflated from a view stub, and saves the resulting bitmap through saveCacheFile. Time between
 * onShow and onHideLazy is reported as a page_duration event.
 */
package com.fenreto.feature.puzzle.fragment

import app.puzzle.adapter.PuzzleSelectAdapter
import android.graphics.Bitmap
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.g_2
import app.recycler2.GridSpacingDecoration
import dialog.SaveImageDialog
import dismiss.DismissListener
import app.view.setThrottledClick as clickAnimate
import app.ui.widgets.MultiImageHelper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.puzzle.ui.saveCacheFile
import app.mvp.MvpFragment.HideReason
import app.mvp.MvpFragment.ShowReason
import app.ids.PuzzleBaseFragment
import puzzle.R
import app.util.ActivityStateUtil
import app.statistics.StatisticsReporter
import popup.PopupDialog as SafeToast
import toolbar.LayoutBinding
import app.solraren.DeviceInfo
import databinding.PuzzleFragmentSelectorBinding
import java.util.ArrayList
import kotlin.math.min

class PuzzleSelectorFragment : PuzzleBaseFragment(), View.OnClickListener {

    lateinit var mProductId: String
    /**
     * Set in onShow; onHideLazy subtracts it from the current elapsed time.
     */
    private var startTime = 0L
    lateinit var mFilePathList: ArrayList<String>
    private var arguments2: Bundle? = null
    lateinit var mSelectAdapter: PuzzleSelectAdapter
    /**
     * Created on the first export and reused afterwards; onSaveFailed and onDestroyView dismiss
     * it.
     */
    var saveDialog: SaveImageDialog? = null
    override fun onShow(reason: ShowReason) {
        startTime = SystemClock.elapsedRealtime()
    }

    lateinit var mBinding: PuzzleFragmentSelectorBinding
    lateinit var mToolbarBinding: LayoutBinding
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return PuzzleFragmentSelectorBinding.inflate(inflater, container, false).also {
            mBinding = it
            mToolbarBinding = it.toolbar
        }.root
    }

    override fun initView() {
        arguments2 = arguments
        // Missing arguments give an empty list and an empty product id rather than a crash.
        mFilePathList = arguments2?.getStringArrayList("file_paths") ?: ArrayList()
        mProductId = arguments2?.getString("product_id", "") ?: ""
        mSelectAdapter = PuzzleSelectAdapter(layoutInflater, mFilePathList, onSelectListener)
        val gridLayoutManager = GridLayoutManager(
            requireContext(),
            3
        ).apply { orientation = RecyclerView.VERTICAL }
        val spanCount = gridLayoutManager.spanCount
        val dividerSize = DeviceInfo.dpToPx(5f)
        val itemDecoration = GridSpacingDecoration(spanCount, dividerSize, true)
        mBinding.rvPuzzleMode.layoutManager = gridLayoutManager
        mBinding.rvPuzzleMode.addItemDecoration(itemDecoration)
        mBinding.rvPuzzleMode.adapter = mSelectAdapter
        val size = mFilePathList.size
        // Preselects the first images up to the limit, e.g. seven paths select positions 0 to 3
        // and updateSelectTitle receives 4.
        for (i in 0 until min(size, 4)) mSelectAdapter.toggleSelection(i)
        updateSelectTitle(min(size, 4))
    }

    private val onSelectListener: (View, Int) -> Unit = f@{ _, position ->
        // At most four images can be selected at once
        if (!mSelectAdapter.selectedPositions.contains(position) && mSelectAdapter.selectedPositions.size >= 4) {
            val toast = SafeToast.makeText(requireContext(), R.string.puzzle_toast_for_max_four_images, 0)
            // Failures while showing the toast are swallowed so the tap never crashes.
            kotlin.runCatching { toast.toast.show() }
            return@f
        }
        mSelectAdapter.toggleSelection(position)
        updateSelectTitle(mSelectAdapter.selectedPositions.size)
    }

    override fun loadData() {
        mToolbarBinding.ivToolbarLeft.clickAnimate(clickListener)
        mToolbarBinding.tvToolbarRight.clickAnimate(clickListener)
        updateSelectTitle(0)
    }

    fun updateSelectTitle(size: Int?) {
        // Null counts show as 0; the second format argument is the fixed maximum of 4.
        mToolbarBinding.title.text =
            getString(R.string.puzzle_select_title, size ?: 0, 4)
    }

    private val clickListener: View.OnClickListener = g_2(this)

    /**
     * Back closes the page; next builds the collage of the selected photos, in the order they
     * were tapped.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_toolbar_left -> close()
            R.id.tv_toolbar_right -> exportPuzzle(
                NavHostFragment.findNavController(this),
                ArrayList(mSelectAdapter.selectedPositions.map { mFilePathList[it] })
            )
        }
    }

    fun exportPuzzle(
        navController: NavController,
        paths: ArrayList<String>
    ) {
        // Built only once; later exports reuse the dialog and show it only if it is not already on
        // screen.
        if (saveDialog == null) (SaveImageDialog(requireActivity()).apply {
            setOnDismissListener(
                DismissListener(
                    this@PuzzleSelectorFragment
                )
            )
        }).also { saveDialog = it }
        if (!saveDialog!!.isShowing) saveDialog!!.show()
        var includeMultipleBinding: View? = null
        // Any count other than 3 or 4, including 0 or 1, falls back to the two-image layout.
        when (paths.size) {
            2 -> includeMultipleBinding = mMakeTwoImage
            3 -> includeMultipleBinding = mMakeThreeImage
            4 -> includeMultipleBinding = mMakeFourImage
            else -> includeMultipleBinding = mMakeTwoImage
        }
        // A non-numeric product id becomes 0, and the mask pads to six digits, e.g. "42" gives
        // "000042" and "abc" gives "000000".
        val productId = kotlin.runCatching { mProductId.toInt() }.getOrDefault(0)
        val productMask = getString(R.string.puzzle_product_mask, String.format("%06d", productId))
        MultiImageHelper
            .bindMultipleImages(includeMultipleBinding!!, productMask, paths, object : MultiImageHelper.BitmapCallback {
                override fun onBitmapReady(bitmap: Bitmap?) {
                    // The bitmap can arrive after the fragment is gone, when requireActivity and
                    // navigation would fail, so the result is dropped.
                    if (!ActivityStateUtil.isFragmentAlive(this@PuzzleSelectorFragment)) return
                    if (bitmap == null) {
                        // A null bitmap closes the save dialog and asks the user to try again.
                        onSaveFailed()
                        val toast = SafeToast.makeText(requireActivity(), R.string.puzzle_save_failed_try_again, 0)
                        kotlin.runCatching { toast.toast.show() }
                        return
                    }
                    MainScope().launch {
                        saveCacheFile(paths, navController, bitmap)
                    }
                }
            })
    }

    /**
     * Each stub is inflated once on first use and the inflated view is reused, since a ViewStub
     * cannot be inflated twice; requireNotNull throws if the layout has no such stub.
     */
    private val mMakeTwoImage by lazy {
        requireNotNull(mBinding.stubTwo).run { layoutResource = R.layout.puzzle_vsub_multiple_two_image; inflate() }
    }

    private val mMakeThreeImage by lazy {
        requireNotNull(mBinding.stubThree).run { layoutResource = R.layout.puzzle_vsub_multiple_three_image; inflate() }
    }

    private val mMakeFourImage by lazy {
        requireNotNull(mBinding.stubFour).run { layoutResource = R.layout.puzzle_vsub_multiple_four_image; inflate() }
    }
    override fun onHideLazy(reason: HideReason) {
        // Milliseconds since the last onShow, e.g. shown at 10000 and hidden at 12500 reports
        // 2500.
        val useTime = SystemClock.elapsedRealtime() - startTime
        val bundle = Bundle().apply {
            putString("type", "Puzzle_Select")
            putLong("time", useTime)
        }
        StatisticsReporter.logEvent("page_duration", bundle)
    }

    override fun close() {
        activity?.finish()
    }

    override fun onSaveFailed() {
        saveDialog?.dismiss()
    }

    override fun onDestroyView() {
        // Closes the save dialog before the view goes away; any error from dismissing is ignored
        // so teardown continues.
        runCatching { onSaveFailed() }
        super.onDestroyView()
    }
}
