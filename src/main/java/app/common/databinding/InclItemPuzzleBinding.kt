package app.common.databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

/** Binding of support_binder_document_layout: a file card with its name, size, progress and error mark. */
class InclItemPuzzleBinding(
    val root: LinearLayout,
    val supportSupportDocumentCard: ConstraintLayout,
    val supportSupportDocumentError: ImageView,
    val supportSupportDocumentIcon: ImageView,
    val supportSupportDocumentName: TextView,
    val supportSupportDocumentProgress: AppCompatImageView,
    val supportSupportDocumentSize: TextView,
)
