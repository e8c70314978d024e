package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBinding
import com.fenreto.feature.login.view.LoginBottomArcView

/** Views of login_activity_login, the Google and phone login page. */
class LoginActivityBinding(
    override val root: FrameLayout,
    val contactUs: TextView,
    val glBottom: Guideline,
    val glLeft: Guideline,
    val glRight: Guideline,
    val loginClRoot: ConstraintLayout,
    val loginIvMid: ImageView,
    val loginIvTop: ImageView,
    val loginLlLogin: LinearLayout,
    val loginLlLoginPhone: LinearLayout,
    val loginSplash: View,
    val loginTvLogin: TextView,
    val loginTvLoginPhone: TextView,
    val loginTvPolicy: TextView,
    val loginVHorizontalGap: LoginBottomArcView,
    val spaceMid: Space,
    val spaceMidTop: Space,
) : ViewBinding
