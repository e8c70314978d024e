/*
 * Shows one help-center question and its answer, chosen by the "questionId" extra. initViews
 * stores the id and calls loadAnswer, which shows only the spinner and launches the presenter's
 * fetchAnswer on the main thread. showDetail fills both texts with tappable links in the device
 * language and shows them. showError hides them and shows the failure view.
 */
package com.fenreto.feature.support.help_center

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBindings
import app.databinding.HelpCenterAnswerBinding
import app.idle.IdleTimeoutActivity
import com.fenreto.feature.support.util.SupportEntry
import app.support.helpcenter.fetchAnswer
import mvp.MvpView
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import app.support.SupportUtil
import app.util.ActivityStateUtil
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenreto.feature.common.view.state.FailedView
import com.fenreto.feature.support.help_center.presenter.AnswerPresenter
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import feature.support.SupportDetailView
import helpcenter.AnswerClickListener
import java.util.Locale
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@Route(path = "/support/answer")
class HelpCenterAnswerActivity : IdleTimeoutActivity<AnswerPresenter>(), SupportDetailView {

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }

    /**
     * Set in initViews before loadAnswer reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var questionId: String

    /**
     * Built on first access from an inflation with no parent; the argument order must follow the
     * HelpCenterAnswerBinding constructor.
     */
    private val binding: HelpCenterAnswerBinding by lazy {
        val v = layoutInflater.inflate(LayoutRes.support_activity_help_center_answer, null, false)

        // Every child view is required; a missing one fails with its resource name
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(v, id)
                ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(id))

        HelpCenterAnswerBinding(
            v as RelativeLayout,
            requireChild<AppCompatImageView>(ResourceIds.back),
            requireChild<FailedView>(ResourceIds.failed_view),
            requireChild<View>(ResourceIds.line),
            requireChild<ContentLoadingProgressBar>(ResourceIds.support_answer_loading),
            requireChild<TextView>(ResourceIds.support_answer_tv),
            requireChild<TextView>(ResourceIds.support_question_tv),
            requireChild<CardView>(ResourceIds.title_card),
            requireChild<RelativeLayout>(ResourceIds.title_container),
            requireChild<TextView>(ResourceIds.title_text)
        )
    }

    override fun createPresenter(): AnswerPresenter = AnswerPresenter()

    override fun createMvpView(): MvpView = this

    override fun createContentView(): View = binding.root

    override fun initViews(savedInstanceState: Bundle?) {
        // A missing extra becomes an empty id, and the fetch still runs with it.
        questionId = intent.getStringExtra("questionId") ?: ""
        loadAnswer()
        binding.back.setOnClickListener (
            AnswerClickListener(this, 0)
        )
        // The back arrow and the failed view share one listener class, built with 0 and 1
        // respectively.
        binding.failedView.setOnFailedClick(
            AnswerClickListener(
                this, 1
            )
        )
    }

    /**
     * Returns to the loading state on each call. The id is copied before launching, so the fetch
     * uses the value current at this moment.
     */
    fun loadAnswer() {
        binding.loading.visibility = View.VISIBLE
        binding.questionText.visibility = View.GONE
        binding.answerText.visibility = View.GONE
        binding.failedView.visibility = View.GONE
        val presenter = this.presenter
        val id = questionId
        MainScope().launch {
            presenter.fetchAnswer(id)
        }
    }

    /**
     * Uses the "En" fields when the default locale's language is "en" and the "In" fields for any
     * other language. For example, a "fr" locale shows answerIn.
     */
    override fun showDetail(entry: SupportEntry) {
        // Only the answer has its newlines turned into <br/> tags before linkifying; the question
        // text is passed unchanged.
        binding.answerText.text = SupportUtil.linkifyText(
            true,
            (if (Locale.getDefault().language == "en") entry.answerEn else entry.answerIn).replace(
                "\n",
                "<br/>"
            ),
            null
        )
        // LinkMovementMethod makes links in the text respond to taps.
        binding.answerText.movementMethod = LinkMovementMethod.getInstance()

        binding.questionText.text = SupportUtil.linkifyText(
            true,
            if (Locale.getDefault().language == "en") entry.questionEn else entry.questionIn,
            null
        )
        binding.questionText.movementMethod = LinkMovementMethod.getInstance()
        binding.answerText.visibility = View.VISIBLE
        binding.questionText.visibility = View.VISIBLE
        binding.loading.visibility = View.GONE
        binding.failedView.visibility = View.GONE
    }

    /**
     * The message is ignored; afterwards only the failure view is visible.
     */
    override fun showError(message: String) {
        binding.answerText.visibility = View.GONE
        binding.questionText.visibility = View.GONE
        binding.loading.visibility = View.GONE
        binding.failedView.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The soft input mode is set on the window before the base class builds the screen, so the
        // keyboard starts hidden.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        super.onCreate(savedInstanceState)
    }

    override fun isViewActive(): Boolean {
        return ActivityStateUtil.isAlive(this)
    }
}
