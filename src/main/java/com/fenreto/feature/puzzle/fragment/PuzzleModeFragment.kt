/*
 * Lets the user choose a puzzle template for the picked photos and shows a preview of it. initView
 * reads the launch extras and builds the template tiles. With two or more photos it draws a
 * collage first; otherwise it selects the first template at once. Tile taps go through onModeClick
 * to applyModeAndPreview, which records mCurrentConfig, and Next navigates with a copy of the
 * extras. mFilePathList and mIndex must be set before mModeList or mPhotoBitmap is first read,
 * because both lazies keep their first value.
 */
package com.fenreto.feature.puzzle.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.PuzzleBaseFragment
import app.puzzle.adapter.PuzzlePhotoAdapter
import app.puzzle.ui.PreviewLayoutListener
import app.puzzle.ui.PuzzleModeBitmapCallback
import app.solraren.DeviceInfo
import app.solraren.NumberFormatter
import app.statistics.StatisticsReporter
import app.ui.widgets.BitmapUtils
import app.ui.widgets.MultiImageHelper
import databinding.PuzzleFragmentModeBinding
import app.view.setThrottledClick
import com.luck.picture.lib.g_2
import feature.puzzle.PuzzleConfig
import o9.LayoutBinding
import puzzle.R
import kotlin.math.min

/**
 * The graph's start page: the user picks a template (which overlays the photo gets) from a
 * horizontal list under a preview of it. Next goes to the edit page with the template's label,
 * or, for the collage template, to the photo selector.
 */
class PuzzleModeFragment : PuzzleBaseFragment(), View.OnClickListener {

    lateinit var mBinding: PuzzleFragmentModeBinding
    lateinit var mPreviewBinding: LayoutBinding
    lateinit var mModeAdapter: PuzzlePhotoAdapter

    /** The collage of the first photos, shown for the Multi template once it is drawn. */
    var mBitmap: Bitmap? = null

    /** The activity's launch extras, handed on as the next page's arguments. */
    private var mExtras = Bundle()
    private var mFilePathList = ArrayList<String>()
    private var mIndex = 0
    private var mProductId = ""
    private var mCurrentConfig: PuzzleConfig? = null
    /**
     * Decoded on first use from the chosen photo, with the screen width passed as both target
     * sizes. An index past the list uses an empty path.
     */
    private val mPhotoBitmap by lazy {
        BitmapUtils.decodeSampledFile(mFilePathList.getOrElse(mIndex) { "" }, DeviceInfo.getScreenWidth(), DeviceInfo.getScreenWidth())
    }

    /**
     * One config per template, all showing the photo at index_str; the collage template only when
     * there are at least two photos. Built once, so a config's position is stable.
     */
    private val mModeList: List<PuzzleConfig> by lazy {
        // With no photos mIndex is 0, and getOrElse yields an empty path instead of throwing.
        val path = mFilePathList.getOrElse(mIndex) { "" }
        PuzzleConfig.PuzzleMode.values()
            .filter { it != PuzzleConfig.PuzzleMode.Multi || mFilePathList.size >= 2 }
            .map { PuzzleConfig(it, path) }
    }

    private val clickListener: View.OnClickListener = g_2(this)

    /**
     * The position indexes mModeList, the same list the adapter was given, so tiles and configs
     * line up.
     */
    private val onModeClick: (View, Int) -> Unit = { _, position ->
        val config = mModeList[position]
        applyModeAndPreview(config)
        logTemplateEvent("template_click", config.mode.code)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // attachToParent is false because the fragment machinery adds the returned root itself.
        return PuzzleFragmentModeBinding.inflate(inflater, container, false).also {
            mBinding = it
            mPreviewBinding = it.inclPreview
        }.root
    }

    override fun loadData() {
        // Throttled, so a quick double tap on Next can't navigate twice.
        mBinding.toolbar.ivToolbarLeft.setThrottledClick(clickListener)
        mBinding.toolbar.tvToolbarRight.setThrottledClick(clickListener)
        mBinding.toolbar.title.setText(R.string.puzzle_mode_title)
    }

    override fun initView() {
        // PuzzleActivity hands its launch extras to the graph as the argument "nav_argument".
        val navArgument = NavHostFragment.findNavController(this).graph.arguments["nav_argument"]
        // Copied, so later reads and edits don't touch the graph's or the fragment's bundle. The
        // graph default wins over arguments when it is a Bundle.
        mExtras = Bundle(navArgument?.defaultValue as? Bundle ?: arguments ?: Bundle())
        mFilePathList = mExtras.getStringArrayList("file_paths") ?: ArrayList()
        mProductId = mExtras.getString("product_id", "") ?: ""
        // coerceAtMost runs first so that an empty list still ends at 0. Index 5 with three paths
        // gives 2; any index with no paths gives -1 and then 0.
        mIndex = (mExtras.getString("index_str", "0")?.toIntOrNull() ?: 0)
            .coerceAtMost(mFilePathList.size - 1).coerceAtLeast(0)
        // A missing or empty number falls back to a fixed one, which is formatted the same way as
        // a real one.
        val whatsApp = mExtras.getString("whats_app_Str", "").orEmpty().ifEmpty { "0812345678910" }
        val whatsAppText = getString(R.string.puzzle_whatsapp_format_colon, BitmapUtils.formatCardNumber(whatsApp))
        val price = mExtras.getString("product_price", "").orEmpty().ifEmpty { "350000" }

        // mModeList is first read here, after the path list and the index are set, so the lazy
        // list sees them.
        mModeAdapter = PuzzlePhotoAdapter(null, whatsAppText, layoutInflater, mModeList, onModeClick)
        mBinding.rvPuzzleMode.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        mBinding.rvPuzzleMode.adapter = mModeAdapter

        mPreviewBinding.tvDesc.text = getString(R.string.puzzle_default_desc_text)
        mPreviewBinding.tvPrice.text = "Rp " + NumberFormatter.formatNumber(price)
        mPreviewBinding.tvWhatsApp.text = whatsAppText
        MultiImageHelper.applyDrawableSizes(mPreviewBinding.tvDesc, priceView = mPreviewBinding.tvPrice, whatsAppView = mPreviewBinding.tvWhatsApp)
        // The first layout of the preview hides the activity's loading view.
        mPreviewBinding.root.viewTreeObserver.addOnGlobalLayoutListener(PreviewLayoutListener(this))

        // mModeList holds the Multi template only in this case, and no template is selected until
        // the collage bitmap is ready.
        if (mFilePathList.size >= 2) {
            // The collage tile needs its bitmap first: PuzzleModeBitmapCallback then selects the
            // first template.
            val collage = mBinding.stubMulti.run {
                // At most four photos are drawn. Six photos use the four-image layout, and take(4)
                // below passes the first four.
                layoutResource = when (min(mFilePathList.size, 4)) {
                    2 -> R.layout.puzzle_vsub_multiple_two_image
                    3 -> R.layout.puzzle_vsub_multiple_three_image
                    else -> R.layout.puzzle_vsub_multiple_four_image
                }
                inflate()
            }
            // A non-numeric product id becomes 0, and %06d pads it to six digits, so 42 becomes
            // 000042.
            val productId = mProductId.toIntOrNull() ?: 0
            val productMask = getString(R.string.puzzle_product_mask, String.format("%06d", productId))
            MultiImageHelper.bindMultipleImages(collage, productMask, mFilePathList.take(4), PuzzleModeBitmapCallback(this))
        } else {
            // With fewer than two photos Multi is filtered out, so this first config is never the
            // collage template.
            val initialMode = getDefaultModeList().first()
            applyModeAndPreview(initialMode)
            logTemplateEvent("template_click", initialMode.mode.code)
        }
    }

    fun getDefaultModeList(): List<PuzzleConfig> = mModeList

    /** Selects the template's tile and shows its photo (or the collage) with its overlays. */
    fun applyModeAndPreview(config: PuzzleConfig) {
        mCurrentConfig = config
        // The tile position is looked up in mModeList, so the config must be one of its entries
        // for the right tile to be highlighted.
        mModeAdapter.setSelectedItem(mModeList.indexOf(config))
        // mBitmap stays null until the collage is drawn, and a null bitmap shows the placeholder
        // drawable instead.
        val bitmap = if (config.mode == PuzzleConfig.PuzzleMode.Multi) mBitmap else mPhotoBitmap
        if (bitmap != null) {
            mPreviewBinding.ivPicture.setImageBitmap(bitmap)
        } else {
            mPreviewBinding.ivPicture.setImageResource(R.drawable.puzzle_im_mutable)
        }
        BitmapUtils.setModeVisibility(config.mode, mPreviewBinding.tvDesc, mPreviewBinding.tvPrice, mPreviewBinding.tvWhatsApp)
    }

    fun logTemplateEvent(eventName: String, templateId: Int) {
        val bundle = Bundle().apply {
            putInt("template_id", templateId)
            putString("product_id", mProductId)
        }
        StatisticsReporter.logFirebaseEvent(eventName, bundle)
    }

    /**
     * Back closes the page. Next hands the launch extras on: to the selector for the collage
     * template, else to the edit page with the template's label as puzzle_mode.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_toolbar_left -> close()
            R.id.tv_toolbar_right -> {
                // Before any template is chosen, for example while the collage is still being
                // drawn, Next does nothing.
                val config = mCurrentConfig ?: return
                // A copy, so puzzle_mode is never written into mExtras. Otherwise, picking a
                // single template, coming back and then picking Multi would hand a stale
                // puzzle_mode to the selector.
                val args = Bundle(mExtras)
                val navController = NavHostFragment.findNavController(this)
                if (config.mode == PuzzleConfig.PuzzleMode.Multi) {
                    navController.navigate(R.id.mode_select_action, args)
                } else {
                    args.putString("puzzle_mode", config.mode.label)
                    navController.navigate(R.id.mode_next_action, args)
                }
            }
        }
    }

    override fun close() {
        // activity is null once the fragment is detached, and then nothing happens.
        activity?.finish()
    }
}
