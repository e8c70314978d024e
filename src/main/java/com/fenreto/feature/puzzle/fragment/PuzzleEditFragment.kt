/*
 * Runs the screen where a product photo template is edited: the user types a description, a price
 * and a WhatsApp number, and a preview overlay mirrors them. createView binds every required view
 * by hand, and it must run before initView. initView reads the fragment arguments into fields,
 * attaches the text watchers, fills the fields and the preview, and waits for the first layout
 * before it sizes the content. The lazy size fields snapshot preview widths on first read, so they
 * are meant to be read only after layout. On save, the visible overlays are drawn to bitmaps on
 * the main thread and then handed, with a copy of the file paths, to BuildMultiBitmapCoroutine on
 * the IO dispatcher.
 */
package com.fenreto.feature.puzzle.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.text.style.SuperscriptSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import app.statistics.StatisticsReporter
import app.solraren.DeviceInfo
import app.solraren.NumberFormatter
import com.luck.picture.lib.g_2
import java.io.File
import prefs.NotificationPrefs
import app.ids.DrawableIds
import app.ids.LayoutIds
import app.ids.PuzzleBaseFragment
import app.ids.StringIds
import app.ids.ViewIds
import o9.LayoutBinding
import od.PuzzleEditBinding
import dialog.SaveImageDialog
import app.download.EventBus
import event.LoadingEvent
import event.TouchEvent
import app.view.setThrottledClick as setOnSingleClickListener
import app.puzzle.ui.BuildMultiBitmapCoroutine
import app.puzzle.ui.PuzzleLayoutListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import feature.puzzle.DisplayOptions
import feature.puzzle.PuzzleConfig
import app.ui.widgets.BitmapUtils
import app.ui.widgets.CallbackTextWatcher
import app.ui.widgets.CardNumberTextWatcher
import app.ui.widgets.MultiImageHelper
import app.ui.widgets.ThousandsTextWatcher
import app.mvp.MvpFragment.HideReason
import app.mvp.MvpFragment.ShowReason
import androidx.viewbinding.ViewBindings
import toolbar.LayoutBinding as ToolbarBinding

@SuppressLint("SetTextI18n")
class PuzzleEditFragment : PuzzleBaseFragment(), View.OnClickListener {

    /**
     * Lazy, so the size is read once on first access and kept; a first read before the preview
     * root is laid out would keep 0 for the life of the fragment.
     */
    val previewHeight by lazy { mPreviewBinding.root.height }
    val previewWidth by lazy { mPreviewBinding.root.width }
    /**
     * 25 dp converted to pixels by PriceTextSizeProvider on first read; computeScaleFactor
     * subtracts it as a margin from the overlay width.
     */
    private val cornerRadiusPx by lazy(PriceTextSizeProvider)
    val descTextWidth by lazy { mPreviewBinding.tvDesc.width }

    /**
     * Point is used as a plain width/height pair (x is width, y is height), snapshotted once like
     * the other lazy sizes.
     */
    val priceTextSize by lazy { Point(mPreviewBinding.tvPrice.width, mPreviewBinding.tvPrice.height) }
    val whatsAppTextSize by lazy { Point(mPreviewBinding.tvWhatsApp.width, mPreviewBinding.tvWhatsApp.height) }

    /**
     * The watchers are lazy, so they are built on first use in initView, after mBinding exists.
     * They are held in fields because onDestroy must pass the same instances to
     * removeTextChangedListener.
     */
    private val whatsAppWatcher by lazy { CardNumberTextWatcher(mBinding.etWhatsApp, CountTextCallback(this)) }
    private val priceWatcher by lazy { ThousandsTextWatcher(mBinding.etPrice, PriceFormatCallback(this)) }
    private val descWatcher by lazy { CallbackTextWatcher(PreviewTextCallback(this)) }
    /**
     * One listener instance serves both toolbar buttons, wired up in loadData.
     */
    private val clickListener: View.OnClickListener = g_2(this)

    // Hides the soft keyboard when a touch goes down outside of any EditText.
    private val touchInterceptor: (TouchEvent) -> Unit = { event ->
        val ev = event.motionEvent
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // The scan covers the touchable views of the whole window, not only this fragment's
            // views.
            val transientScope = requireActivity().window.decorView
            var foundTarget: View? = null
            try {
                for(childView in transientScope.touchables) {
                    // Each view's window position plus its size gives the rectangle that the touch
                    // point is tested against.
                    val loc = IntArray(2)
                    childView.getLocationInWindow(loc)
                    val left = loc[0]
                    val top = loc[1]
                    val bottom = top + childView.height
                    val right = left + childView.width

                    val x = ev.x
                    val y = ev.y

                    // The comparisons are strict, so a touch exactly on a view's edge counts as
                    // outside it, and the first matching view in touchables order wins.
                    if (x > left && x < right && y > top && y < bottom) {
                        foundTarget = childView
                        break
                    }
                }
            } catch (_: Throwable) { }

            // A null target is not an EditText either, so a touch that lands on no touchable view
            // also hides the keyboard.
            if (foundTarget !is EditText) {
                val context = requireContext()
                try {
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(transientScope.windowToken, 0)
                } catch (_: Throwable) { }
            }
        }
    }

    /**
     * Assigned only in createView after every required view is found; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBinding: PuzzleEditBinding
    lateinit var mPreviewBinding: LayoutBinding
    private lateinit var mToolbarBinding: ToolbarBinding

    lateinit var mMode: PuzzleConfig.PuzzleMode
    /**
     * Filled from the "file_paths" argument in initView; savePuzzle copies it before background
     * work starts.
     */
    lateinit var mFilePathList:ArrayList<String>
    /**
     * Clamped in initView to a valid position in mFilePathList, or 0 when the list is empty.
     */
    var startIndex = ZERO_INT
    private lateinit var mWhatsAppStr: String
    lateinit var mProductId: String
    var fromPage: String = ""
    lateinit var productDesc: String
    private lateinit var mProductPrice: String
    /**
     * Set in initView; onResume only considers clearing the loading event once this is true.
     */
    private var hasLoaded = false
    /**
     * An elapsedRealtime timestamp taken at the start of initView, compared against 800 ms in
     * onResume.
     */
    var createdAtMillis = 0L
    lateinit var imageType: String
    /**
     * Written in onShow and read in onHideLazy to measure how long the page was visible.
     */
    private var pageStartTime = 0L

    /**
     * Created on the first save and reused by later saves; dismissed through dismissLoading.
     */
    private var loadingDialog:SaveImageDialog? = null
    /**
     * In the shown code this map is only ever cleared, in onDestroyView and clearViews.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Starts the visibility timer that onHideLazy reports.
     */
    override fun onShow(reason: ShowReason) {
        pageStartTime = SystemClock.elapsedRealtime()
    }

    /**
     * Each required view is looked up in a fixed order, and missingId always holds the id of the
     * most recent lookup. The first lookup that returns null falls out of its nested if, and the
     * throw reached names exactly that view. A wrong type makes the cast throw ClassCastException
     * instead.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val rootView = inflater.inflate(LayoutIds.puzzle_fragment_edit, container, false)
        var missingId = ViewIds.cl_puzzle_edit
        // findChildViewById searches the descendants of rootView for the id.
        val clPuzzleEdit = ViewBindings.findChildViewById<View>(rootView, missingId) as ConstraintLayout?
        if (clPuzzleEdit != null) {
            missingId = ViewIds.et_desc
            val etDesc = ViewBindings.findChildViewById<View>(rootView, missingId) as EditText?
            if (etDesc != null) {
                missingId = ViewIds.et_price
                val etPrice = ViewBindings.findChildViewById<View>(rootView, missingId) as EditText?
                if (etPrice != null) {
                    missingId = ViewIds.et_whats_app
                    val etWhatsApp = ViewBindings.findChildViewById<View>(rootView, missingId) as EditText?
                    if (etWhatsApp != null) {
                        missingId = ViewIds.gl_left
                        val glLeft = ViewBindings.findChildViewById<View>(rootView, missingId) as Guideline?
                        if (glLeft != null) {
                            missingId = ViewIds.group_desc
                            val groupDesc = ViewBindings.findChildViewById<View>(rootView, missingId) as Group?
                            if (groupDesc != null) {
                                missingId = ViewIds.group_price
                                val groupPrice = ViewBindings.findChildViewById<View>(rootView, missingId) as Group?
                                if (groupPrice != null) {
                                    missingId = ViewIds.group_whats_app
                                    val groupWhatsApp = ViewBindings.findChildViewById<View>(rootView, missingId) as Group?
                                    if (groupWhatsApp != null) {
                                        missingId = ViewIds.incl_preview
                                        val includePreview = ViewBindings.findChildViewById<View>(rootView, missingId)
                                        if (includePreview != null) {
                                            // The preview's children are searched inside the
                                            // included layout only, and they track a separate id
                                            // so that their failure message uses the include's
                                            // resources.
                                            var previewMissingId = ViewIds.iv_picture
                                            val ivPicture = ViewBindings.findChildViewById<View>(includePreview, previewMissingId) as ImageView?
                                            if (ivPicture != null) {
                                                previewMissingId = ViewIds.tv_desc
                                                val tvDesc = ViewBindings.findChildViewById<View>(includePreview, previewMissingId) as AppCompatTextView?
                                                if (tvDesc != null) {
                                                    previewMissingId = ViewIds.tv_price
                                                    val tvPrice = ViewBindings.findChildViewById<View>(includePreview, previewMissingId) as AppCompatTextView?
                                                    if (tvPrice != null) {
                                                        previewMissingId = ViewIds.tv_whats_app
                                                        val tvWhatsApp = ViewBindings.findChildViewById<View>(includePreview, previewMissingId) as AppCompatTextView?
                                                        if (tvWhatsApp != null) {
                                                            // Built only after all four preview children are
                                                            // found.
                                                            val previewBinding = LayoutBinding(includePreview as ConstraintLayout, ivPicture, tvDesc, tvPrice, tvWhatsApp)
                                                            missingId = ViewIds.ll_desc_edit
                                                            val llDescEdit = ViewBindings.findChildViewById<View>(rootView, missingId) as LinearLayout?
                                                            if (llDescEdit != null) {
                                                                missingId = ViewIds.ll_price_edit
                                                                val llPriceEdit = ViewBindings.findChildViewById<View>(rootView, missingId) as LinearLayout?
                                                                if (llPriceEdit != null) {
                                                                    missingId = ViewIds.ll_whats_app_edit
                                                                    val llWhatsAppEdit = ViewBindings.findChildViewById<View>(rootView, missingId) as LinearLayout?
                                                                    if (llWhatsAppEdit != null) {
                                                                        missingId = ViewIds.sl_puzzle_edit
                                                                        val slPuzzleEdit = ViewBindings.findChildViewById<View>(rootView, missingId) as ScrollView?
                                                                        if (slPuzzleEdit != null) {
                                                                            missingId = ViewIds.toolbar
                                                                            val toolbar = ViewBindings.findChildViewById<View>(rootView, missingId)
                                                                            if (toolbar != null) {
                                                                                // The toolbar root is bound by its own binding class
                                                                                // rather than field by field.
                                                                                val toolbarBinding = ToolbarBinding.bind(toolbar)
                                                                                missingId = ViewIds.tv_desc_hint
                                                                                val tvDescHint = ViewBindings.findChildViewById<View>(rootView, missingId) as AppCompatTextView?
                                                                                if (tvDescHint != null) {
                                                                                    missingId = ViewIds.tv_desc_number
                                                                                    val tvDescNumber = ViewBindings.findChildViewById<View>(rootView, missingId) as TextView?
                                                                                    if (tvDescNumber != null) {
                                                                                        missingId = ViewIds.tv_price_hint
                                                                                        val tvPriceHint = ViewBindings.findChildViewById<View>(rootView, missingId) as AppCompatTextView?
                                                                                        if (tvPriceHint != null) {
                                                                                            missingId = ViewIds.tv_puzzle_hint
                                                                                            val tvPuzzleHint = ViewBindings.findChildViewById<View>(rootView, missingId) as TextView?
                                                                                            if (tvPuzzleHint != null) {
                                                                                                missingId = ViewIds.tv_whats_app_hint
                                                                                                val tvWhatsAppHint = ViewBindings.findChildViewById<View>(rootView, missingId) as AppCompatTextView?
                                                                                                if (tvWhatsAppHint != null) {
                                                                                                    missingId = ViewIds.tv_whats_app_number
                                                                                                    val tvWhatsAppNumber = ViewBindings.findChildViewById<View>(rootView, missingId) as TextView?
                                                                                                    if (tvWhatsAppNumber != null) {
                                                                                                        missingId = ViewIds.v_bottom
                                                                                                        val vBottom = ViewBindings.findChildViewById<View>(rootView, missingId)
                                                                                                        if (vBottom != null) {
                                                                                                            // All three binding fields are assigned together, so
                                                                                                            // either every one is set or createView throws.
                                                                                                            mBinding = PuzzleEditBinding(rootView as LinearLayout, clPuzzleEdit, etDesc, etPrice, etWhatsApp, glLeft, groupDesc, groupPrice, groupWhatsApp, previewBinding, llDescEdit, llPriceEdit, llWhatsAppEdit, slPuzzleEdit, toolbarBinding, tvDescHint, tvDescNumber, tvPriceHint, tvPuzzleHint, tvWhatsAppHint, tvWhatsAppNumber, vBottom)
                                                                                                            this.mToolbarBinding = toolbarBinding
                                                                                                            this.mPreviewBinding = previewBinding
                                                                                                            return mBinding.root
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
                                                                }
                                                            }
                                                            // Reached when any lookup after the preview binding
                                                            // fails (ll_desc_edit through v_bottom).
                                                            throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(missingId))
                                                        }
                                                    }
                                                }
                                            }
                                            // Reached when one of the four preview children is
                                            // missing.
                                            throw NullPointerException("Missing required view with ID: " + includePreview.resources.getResourceName(previewMissingId))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when a lookup from cl_puzzle_edit through incl_preview fails.
        throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(missingId))
    }

    /**
     * Must run after createView, because every step here uses mBinding or mPreviewBinding.
     */
    override fun initView() {
        createdAtMillis = SystemClock.elapsedRealtime()
        // Starts a loading state that onResume clears after 800 ms or more, and that onDestroyView
        // always clears.
        EventBus.post(LoadingEvent::class.java, LoadingEvent(true))
        hasLoaded = true

        val args = arguments
        // Missing arguments, or a null bundle, fall back to an empty list, "0" for the price and
        // empty strings for the rest.
        mFilePathList = args?.getStringArrayList("file_paths") ?: arrayListOf()
        mProductPrice = args?.getString("product_price", "0") ?: "0"
        productDesc = args?.getString("product_desc", "") ?: ""
        mProductId = args?.getString("product_id", "") ?: ""
        mWhatsAppStr = args?.getString("whats_app_Str", "") ?: ""
        imageType = args?.getString("image_type", "") ?: ""
        fromPage = args?.getString("from_page", "") ?: ""

        // The index string is parsed and clamped. With 5 paths, "7" gives 4 and "-2" gives 0. With
        // no paths, "3" gives maxOf(-1, 0) = 0. A non-number such as "abc" throws and gives 0.
        startIndex = try {
            val indexStr = args?.getString("index_str", "0") ?: "0"
            val rawIndex = indexStr.toInt()
            when {
                rawIndex >= mFilePathList.size -> maxOf(mFilePathList.size - 1, 0)
                rawIndex < 0 -> 0
                else -> rawIndex
            }
        } catch (_: Throwable) { 0 }

        val modeName = args?.getString("puzzle_mode", "") ?: ""
        // The mode is matched on its label, ignoring case; an empty or unknown name selects All.
        mMode = PuzzleConfig.PuzzleMode.values().firstOrNull { it.label.equals(modeName, true) } ?: PuzzleConfig.PuzzleMode.All

        // Gives the WhatsApp preview an initial text before any watcher is attached.
        setWhatsAppText(getString(StringIds.puzzle_whatsapp_format_colon, BitmapUtils.formatCardNumber(mWhatsAppStr)))
        // Shows or hides the edit groups for the mode. The same call is then applied to the
        // preview text views, so the preview and the editors follow the same mode.
        BitmapUtils.setModeVisibility(mMode, mBinding.groupDesc, mBinding.groupPrice, mBinding.groupWhatsApp, false)
        arrayOf(mPreviewBinding).forEach {
            MultiImageHelper.applyDrawableSizes(it.tvDesc, priceView = it.tvPrice, whatsAppView = it.tvWhatsApp)
            BitmapUtils.setModeVisibility(mMode, it.tvDesc, it.tvPrice, it.tvWhatsApp)
        }

        // The watcher is attached before the text is set, so the setTextKeepCursor call below also
        // passes through it.
        mBinding.etWhatsApp.addTextChangedListener(whatsAppWatcher)

        // With no number passed in, the edit field stays empty and only the preview shows the
        // sample number.
        if (mWhatsAppStr.isNotEmpty()) {
            mBinding.etWhatsApp.setTextKeepCursor(BitmapUtils.formatCardNumber(mWhatsAppStr))
        } else {
            setWhatsAppText(BitmapUtils.formatCardNumber("0812345678910"))
        }

        mBinding.etPrice.addTextChangedListener(priceWatcher)
        val priceFormatted = NumberFormatter.formatNumber(mProductPrice)
        val fullHint = getString(StringIds.puzzle_selling_price_hint, priceFormatted)
        val spannableHint = SpannableString(fullHint)

        // Both spans cover the whole hint; the true flag makes the 12 a size in dip rather than
        // px.
        spannableHint.setSpan(StyleSpan(Typeface.NORMAL), 0, fullHint.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableHint.setSpan(AbsoluteSizeSpan(12, true), 0, fullHint.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        mBinding.etPrice.hint = spannableHint

        // The stored price is keyed by mProductId, and an empty result means nothing is stored. In
        // that case the field stays empty and shows the hint, while the preview alone shows 350000
        // after formatting.
        val storedPrice: String = NotificationPrefs.getString(mProductId, "")
        if (storedPrice.isNotEmpty()) {
            mBinding.etPrice.setTextKeepCursor(NumberFormatter.formatNumber(storedPrice))
        } else {
            setPriceText(NumberFormatter.formatNumber("350000"))
        }

        mBinding.etDesc.addTextChangedListener(descWatcher)
        // The description always starts as the default string, whatever "product_desc" held, and
        // it goes through descWatcher.
        mBinding.etDesc.setTextKeepCursor(getString(StringIds.puzzle_default_desc_text))

        // This is a one-shot listener. On the first layout of the scroll view it pins the content
        // to the scroll view's own width and height, so the editor fills exactly the visible area.
        // The cast holds because a ScrollView child gets FrameLayout.LayoutParams.
        mBinding.slPuzzleEdit.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val viewTreeObserver = mBinding.slPuzzleEdit.viewTreeObserver
                // It removes itself first, because assigning layoutParams below triggers another
                // layout pass that would otherwise run this again.
                viewTreeObserver.removeOnGlobalLayoutListener(this)

                val layoutParams = mBinding.clPuzzleEdit.layoutParams as FrameLayout.LayoutParams
                layoutParams.width = mBinding.slPuzzleEdit.width

                val scrollView = mBinding.slPuzzleEdit
                layoutParams.height = scrollView.height

                mBinding.clPuzzleEdit.layoutParams = layoutParams

                // this@PuzzleEditFragment is required because a bare this here would be the
                // listener object; the next layout step is passed to PuzzleLayoutListener.
                mBinding.clPuzzleEdit.viewTreeObserver.addOnGlobalLayoutListener(PuzzleLayoutListener(this@PuzzleEditFragment))
            }
        })
    }

    override fun loadData() {
        // Both buttons end up in onClick, which tells them apart by view id.
        mToolbarBinding.ivToolbarLeft.setOnSingleClickListener(clickListener)
        mToolbarBinding.tvToolbarRight.setOnSingleClickListener(clickListener)
        mToolbarBinding.title.setText(StringIds.puzzle_edit_title)
    }

    /**
     * Only the bounds are read first, so the target size can be chosen before pixels are decoded.
     * If the file's bounds cannot be read, the bundled drawable's bounds and pixels are used
     * instead. The returned bitmap can still be null if the sampled decode fails.
     */
    fun decodeScaledBitmap(path: String): Pair<Bitmap?, DisplayOptions> {
        var useDefault = false
        var sourceBounds = BitmapUtils.decodeBounds(path)
        if (sourceBounds == null) {
            sourceBounds = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
            // outHeight in sourceBounds.
            BitmapFactory.decodeResource(resources, DrawableIds.puzzle_im_mutable, sourceBounds)
            useDefault = true
        }

        // Width and height are passed to the matching parameters here. Both are lazy sizes
        // of the preview root, so this must run after that root has been laid out.
        val displayOptions = BitmapUtils.computeFit(
            targetW = previewWidth,
            targetH = previewHeight,
            imgH = sourceBounds.outHeight,
            imgW = sourceBounds.outWidth
        )

        // useDefault keeps the pixel decode on the same source whose bounds fed computeFit.
        val scaledBitmap = if (useDefault) {
            BitmapUtils.decodeSampledResource(resources, DrawableIds.puzzle_im_mutable, displayOptions.width, displayOptions.height)
        } else {
            BitmapUtils.decodeSampledFile(path, displayOptions.width, displayOptions.height)
        }
        return Pair(scaledBitmap, displayOptions)
    }

    override fun close() {
        // When the fragment is detached, activity is null and nothing happens.
        activity?.finish()
    }

    /**
     * Back closes the page; the toolbar's right button saves the edited photos.
     */
    override fun onClick(v: View) {
        // Clicks from any other id are ignored.
        when (v.id) {
            ViewIds.iv_toolbar_left -> close()
            ViewIds.tv_toolbar_right -> savePuzzle()
        }
    }

    /**
     * The overlays the template shows are drawn into bitmaps here, on the main thread; the photos
     * are composed with them off it (BuildMultiBitmapCoroutine), and the presenter saves and shares
     * the result. The loading dialog stays up until the presenter reports back.
     */
    private fun savePuzzle() {
        // Reusing the dialog means repeated taps show at most one dialog.
        val dialog = loadingDialog ?: SaveImageDialog(requireActivity()).also { loadingDialog = it }
        if (!dialog.isShowing) dialog.show()
        // Visibility was set from the mode in initView, so it decides which overlays are included.
        val showDesc = mPreviewBinding.tvDesc.visibility == View.VISIBLE
        val showPrice = mPreviewBinding.tvPrice.visibility == View.VISIBLE
        val showWhatsApp = mPreviewBinding.tvWhatsApp.visibility == View.VISIBLE
        val desc = if (showDesc) mBinding.etDesc.text.toString() else ""
        // Spaces and dots are stripped from the saved text, so "0812 3456" becomes "08123456" and
        // "350.000" becomes "350000".
        val whatsApp = if (showWhatsApp) mBinding.etWhatsApp.text.toString().replace(" ", "") else ""
        val price = if (showPrice) mBinding.etPrice.text.toString().replace(".", "") else ""
        // Hidden overlays pass null. The WhatsApp bitmap is always drawn, and its visibility
        // travels separately as showWhatsApp.
        val headerBitmap = if (showDesc) drawViewBitmap(mPreviewBinding.tvDesc) else null
        val footerBitmap = if (showPrice) drawViewBitmap(mPreviewBinding.tvPrice) else null
        val whatsAppBitmap = drawViewBitmap(mPreviewBinding.tvWhatsApp)
        // ArrayList's constructor copies the list, so the background work gets a snapshot of the
        // paths.
        val filePaths = ArrayList(mFilePathList)
        // MainScope starts on the main thread; withContext moves only the
        // BuildMultiBitmapCoroutine call onto the IO dispatcher.
        MainScope().launch {
            withContext(Dispatchers.IO) {
                BuildMultiBitmapCoroutine(filePaths, this@PuzzleEditFragment, desc, whatsApp, price,
                    headerBitmap, footerBitmap, whatsAppBitmap, showWhatsApp)
            }
        }
    }

    /** The view as it is drawn, unscaled (a view with no size yet gives a 1 px bitmap). */
    private fun drawViewBitmap(view: View): Bitmap {
        // Each dimension is raised to at least 1 because Bitmap.createBitmap rejects a zero width
        // or height. ARGB_8888 keeps transparent pixels transparent.
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun computeScaleFactor(options: DisplayOptions):Float{
        // The combined preview widths of the price and WhatsApp texts, both read from lazy
        // snapshots taken after layout.
        val priceWidth = priceTextSize.x + whatsAppTextSize.x
        val desiredWidth = priceWidth - options.width - cornerRadiusPx
        if (options.showLabels) {
            // When desiredWidth is positive, the scale reduces to (width + cornerRadiusPx) /
            // priceWidth. For example, text widths 200 + 300 = 500, width 100 and a radius of 75 px
            // give desiredWidth 325 and a scale of 175 / 500 = 0.35. A non-positive desiredWidth
            // leaves the scale at 1.0.
            val scale = if (desiredWidth > 0) (priceWidth - desiredWidth) * 1.0f / priceWidth else 1.0f
            return scale
        } else {
            // Without labels, the scale already computed by BitmapUtils.computeFit is returned
            // unchanged.
            val scale = options.scale
            return scale
        }
    }

    /**
     * Sets the text and moves the cursor to its end, limited by the maximum of the first length filter
     * (0 when there is none).
     */
    fun EditText.setTextKeepCursor(text: String) {
        setText(text)
        // Example: with a 10-character LengthFilter, a 14-character text is cut to 10 by setText,
        // and the cursor goes to 10, the end. With no filter, the limit is 0 and the cursor goes
        // to the start.
        val limit = filters.filterIsInstance<InputFilter.LengthFilter>().firstOrNull()?.max ?: 0
        val cursor = if (text.length <= limit) text.length else limit
        // An out-of-range selection exception is swallowed, leaving the cursor where setText put
        // it.
        try {
            setSelection(cursor)
        } catch (_: Throwable) {}
    }

    fun setPriceText(price: String) {
        // "Rp " is three characters, so the spans from 0 to 3 cover the prefix and its trailing
        // space, leaving the number at normal size.
        val displayText = "Rp $price"
        val spannable = SpannableString(displayText)
        spannable.setSpan(SuperscriptSpan(), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(AbsoluteSizeSpan(12, true), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        mPreviewBinding.tvPrice.text = spannable
    }

    fun setWhatsAppText(phone: String) {
        // The number is placed into the string resource's format, so the caller passes only the
        // number part.
        val text = getString(StringIds.puzzle_whatsapp_format_colon,phone)
        mPreviewBinding.tvWhatsApp.text = text
    }

    override fun dismissLoading() {
        // Does nothing when no save has shown the dialog yet.
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the same watcher instances that initView attached; mBinding must already be set.
        mBinding.etWhatsApp.removeTextChangedListener(whatsAppWatcher)
        mBinding.etPrice.removeTextChangedListener(priceWatcher)
        mBinding.etDesc.removeTextChangedListener(descWatcher)
        // In Multi mode the first path's file is deleted; an empty list or a failed delete is
        // swallowed.
        if (mMode == PuzzleConfig.PuzzleMode.Multi) {
            try {
                val filePath = mFilePathList.first()
                File(filePath).delete()
            } catch (_: Throwable) {
            }
        }
    }

    override fun onDestroyView() {
        // The dialog is dismissed before the view goes away, and any failure is ignored.
        try { dismissLoading() } catch (_: Throwable){}
        super.onDestroyView()
        // Always ends the loading state that initView started, even if onResume never cleared it.
        EventBus.post(LoadingEvent::class.java, LoadingEvent(false))
        viewCache.clear()
    }

    override fun onPause() {
        super.onPause()
        // Unregistering needs the same lambda instance that onResume registered, which is why it
        // is held in a field.
        EventBus.removeObserver(TouchEvent::class.java, touchInterceptor)
    }

    override fun onResume() {
        super.onResume()
        EventBus.observe(TouchEvent::class.java, touchInterceptor)
        // A loading state is cleared only when initView has run and at least 800 ms have passed
        // since then. For example, a resume 500 ms after initView leaves it in place, and a resume
        // at 900 ms clears it.
        if (hasLoaded) {
            val elapsed = SystemClock.elapsedRealtime() - createdAtMillis
            if (elapsed >= 800L) {
                EventBus.post(LoadingEvent::class.java, LoadingEvent(false))
            }
        }
    }

    override fun onHideLazy(reason: HideReason) {
        // Time since the last onShow, in milliseconds from elapsedRealtime, logged as
        // "page_duration" with type "Puzzle_Edit".
        val duration = SystemClock.elapsedRealtime() - pageStartTime
        val bundle = Bundle().apply {
            putString("type", "Puzzle_Edit")
            putLong("time", duration)
        }
        StatisticsReporter.logFirebaseEvent("page_duration", bundle)
    }

    override fun clearViews() {
        // Called through clearViews; empties the same map that onDestroyView clears.
        viewCache.clear()
    }

    /**
     * lazy() accepts any () -> Int, so this object serves as the initializer of cornerRadiusPx and
     * is called once on first read.
     */
    private object PriceTextSizeProvider : Function0<Int> {
        override fun invoke(): Int {
            return DeviceInfo.dpToPx(25f)
        }
    }

    companion object {
        /**
         * The initial value of startIndex before initView clamps the argument.
         */
        const val ZERO_INT = 0
    }

}
