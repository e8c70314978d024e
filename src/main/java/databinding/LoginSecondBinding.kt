package databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBinding

/** Views of login_activity_login_second, the "other ways" login page. */
class LoginSecondBinding(
    override val root: ConstraintLayout,
    val glLeft: Guideline,
    val glRight: Guideline,
    val glTop: Guideline,
    val loginIvBack: ImageView,
    val loginTvLogin: TextView,
    val loginTvLoginPhone: TextView,
    val loginTvPolicy: TextView,
    val tvLoginWay: TextView,
) : ViewBinding
