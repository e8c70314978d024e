/*
 * Binds the sub-category and FAQ rows of a sectioned help list, and its canBind leaves top-level
 * rows to another binder. Each bind sets the divider, picks a title by item level and by whether
 * the default locale is English, then styles the row and installs a throttled click. A
 * sub-category click toggles its section and, when that opens it, logs an event and reports a
 * position through expandListener. A FAQ click logs an event carrying the from and content values
 * given at construction, then navigates to the answer screen.
 */
package help.faq

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenreto.feature.support.data.SupportItemWrapper
import databinding.HelpCategoryItemBinding
import app.mode.ExpandMode
import app.view.setThrottledClick as onSingleClick
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import app.resources.R.drawable as IconResources
import nav.routes.RouteNavigator
import app.statistics.StatisticsReporter
import java.util.Locale

class FaqQuestionAdapter(val from: String, var content: String? = "") : ItemBinder<SectionViewHolder<SupportItemWrapper>, SupportItemWrapper>() {

    /**
     * Receives the adapter position plus the sub-category's child count after an expand; a row at
     * 4 with 3 children reports 7. When this is null, nothing is notified.
     */
    var expandListener: ((Int) -> Unit)? = null

    /**
     * Inflates against the parent to get layout params but does not attach, because the
     * RecyclerView attaches the view itself.
     */
    override fun createViewHolder(parent: ViewGroup): FaqQuestionHolder {
        return FaqQuestionHolder(
            HelpCategoryItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    class FaqQuestionHolder(val binding: HelpCategoryItemBinding) : SectionViewHolder<SupportItemWrapper>(binding.root)

    override fun canBind(item: Any?): Boolean {
        return item is SupportItemWrapper && item.level != SupportItemWrapper.Level.TOP
    }

    /**
     * The cast assumes the holder came from createViewHolder above; any other holder type throws
     * ClassCastException.
     */
    override fun bind(holder: SectionViewHolder<SupportItemWrapper>, item: SupportItemWrapper) {
        bindQuestion(holder as FaqQuestionHolder, item as SupportItemWrapper)
    }

    fun bindQuestion(questionHolder: FaqQuestionHolder, question: SupportItemWrapper) {
        // A checked value of null counts as unchecked, so the divider is shown.
        if (question.checked == true) {
            questionHolder.binding.diver.visibility = View.GONE
        } else {
            questionHolder.binding.diver.visibility = View.VISIBLE
        }
        // The language is read on every bind, so a locale change appears at the next rebind; any
        // language other than "en" gets the non-English title.
        val currentLanguage = Locale.getDefault().language
        // This when is an expression with no else, so it must cover every Level; the TOP case
        // stays even though canBind keeps TOP items out of this binder.
        questionHolder.binding.title.text = when (question.level) {
            SupportItemWrapper.Level.TOP -> {
                if (currentLanguage == "en") {
                    question.topTitleEn()
                } else {
                    question.topTitle()
                }
            }

            SupportItemWrapper.Level.SUB_CATEGORY -> {
                if (currentLanguage == "en") {
                    question.subTitleEn()
                } else {
                    question.subTitle()
                }
            }

            SupportItemWrapper.Level.FAQ -> {
                if (currentLanguage == "en") {
                    question.faqTitleEn()
                } else {
                    question.faqTitle()
                }
            }
        }
        // Icon visibility and title colour are set in each branch because a recycled holder may
        // still carry the other level's styling.
        when(question.level) {
            SupportItemWrapper.Level.SUB_CATEGORY->{
                questionHolder.binding.icon.visibility = View.VISIBLE
                questionHolder.binding.title.setTextColor(Color.parseColor("#000000"))
                if(questionHolder.adapter.sections.isExpanded(questionHolder.adapterPosition)) {
                    questionHolder.binding.icon.setImageResource(IconResources.support_arrow_up)
                }else {
                    questionHolder.binding.icon.setImageResource(IconResources.support_arrow_down)
                }
                // The click reads the position at click time rather than bind time, so moves made
                // after binding are honoured.
                questionHolder.binding.root.onSingleClick({
                    questionHolder.adapter.sections.toggle(
                        questionHolder.adapterPosition, ExpandMode.MULTIPLE
                    )
                    // This is checked after toggling, so the event and the listener fire only when
                    // the section opens, not when it closes.
                    if(questionHolder.adapter.sections.isExpanded(questionHolder.adapterPosition)) {
                        val bundle = Bundle().apply {
                            putString("type","faq_help_center")
                            putString("about","choose_cate")
                            putString("cate_id",question.categoryId())
                        }
                        StatisticsReporter.logFirebaseEvent("button_click",bundle)
                        expandListener?.invoke(questionHolder.bindingAdapterPosition+question.children.size)
                    }
                })
            }
            SupportItemWrapper.Level.FAQ -> {
                questionHolder.binding.icon.visibility = View.GONE
                questionHolder.binding.title.setTextColor(Color.parseColor("#666666"))
                questionHolder.binding.root.onSingleClick({
                    val bundle = Bundle().apply {
                        putString("type","faq_help_center")
                        putString("about","choose_question")
                        putString("question_id",question.questionId())
                        putString("from",from)
                    }
                    // content is attached only when it is neither null nor empty.
                    if(!TextUtils.isEmpty(content)) {
                        bundle.putString("content",content)
                    }
                    StatisticsReporter.logFirebaseEvent("button_click",bundle)
                    // Navigation uses the context of the clicked view.
                    RouteNavigator.buildPostcard("/support/answer")
                        .withString("questionId",question.questionId())
                        .navigation(it.context)
                })
            }
            else -> {}
        }

    }
}
