package databinding

import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding

/** login_activity_wait_login, the page shown while a WhatsApp link logs in. */
class LoginWaitBinding(override val root: LinearLayout) : ViewBinding
