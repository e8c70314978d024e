package faqbinding

import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.fenreto.feature.common.WrapListView
import com.fenreto.feature.support.view.SupportLinkTextView

/** Binding of support_binder_faq_reply_layout: a FAQ step's question list, its expand control and manual hint. */
class SupportBinderFaqReplyLayoutBinding(
    val root: LinearLayoutCompat,
    val supportSupportFaqReplyExpand: TextView,
    val supportSupportFaqReplyList: WrapListView,
    val supportSupportFaqReplyManual: SupportLinkTextView,
)
