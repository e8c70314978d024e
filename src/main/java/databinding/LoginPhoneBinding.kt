package databinding

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBinding

/** Views of login_activity_login_phone, the phone login and bind page. */
class LoginPhoneBinding(
    override val root: ScrollView,
    val glLeft: Guideline,
    val glRight: Guideline,
    val glTop: Guideline,
    val glVerificationSend: Guideline,
    val phoneBindDesc: TextView,
    val phoneBindTitle: TextView,
    val phoneLoginConfirm: TextView,
    val phoneLoginPolicyCheck: CheckBox,
    val phoneLoginPolicyContainer: LinearLayout,
    val phoneLoginPolicyText: TextView,
    val phoneLoginTitle: TextView,
    val phoneNumberChange: TextView,
    val phoneNumberContainer: LinearLayout,
    val phoneNumberEditText: EditText,
    val phoneNumberErrorHint: TextView,
    val phoneNumberPre: TextView,
    val phoneNumberPreSpinner: Spinner,
    val phoneNumberSep: View,
    val phoneVerificationContainer: ConstraintLayout,
    val phoneVerificationCountDown: TextView,
    val phoneVerificationEditHint: TextView,
    val phoneVerificationEditText: EditText,
    val phoneVerificationErrorHint: TextView,
    val phoneVerificationSend: TextView,
    val phoneVerificationSep: View,
    val scrollView: ScrollView,
    val titleContainer: LinearLayout,
) : ViewBinding
