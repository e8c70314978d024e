/*
 * Starts Firebase phone-number verification as a no-argument function object. Invoking it
 * registers verifyCallback as PhoneVerifier's shared result callback and sets the SMS language
 * when no resend token is held. It then builds PhoneAuthOptions from PhoneVerifier's callbacks and
 * resend token and calls verifyPhoneNumber with the main-thread executor. Anything thrown during
 * setup is logged and dispatched through PhoneVerifier as ErrorUnknown.
 */
package app.phone.auth

import android.app.Activity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.fenreto.lib.account.phone.PhoneImp
import com.google.android.gms.tasks.TaskExecutors
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class VerifyPhoneNumberAction(
    private val verifyCallback: (PhoneAuthHandler) -> Unit,
    private val activity: Activity,
    private val phoneNumber: String,
    private val timeoutSeconds: Long,
    private val languageCode: String,
) : () -> Unit {

  override fun invoke() {
    PhoneVerifier.resultCallback = null

    PhoneImp.log("verifyPhoneNumber start")
    // The callback is assigned before the try, so an ErrorUnknown dispatched from the catch block
    // reaches this caller's callback.
    PhoneVerifier.resultCallback = verifyCallback
    try {
      val resendToken = PhoneVerifier.resendToken
      // The SMS language is only set when no resend token is held.
      if (resendToken == null) {
        val code = languageCode.trim()

        if (code.isEmpty()) {
          // A blank or whitespace-only code, such as "  ", falls back to the app's language.
          FirebaseAuth.getInstance().useAppLanguage()
        } else {
          FirebaseAuth.getInstance().setLanguageCode(code)
        }
      }

      val auth = FirebaseAuth.getInstance()
      Objects.requireNonNull(auth, "null reference")
      val unit = TimeUnit.SECONDS
      // Converting seconds to seconds leaves the value unchanged (60 stays 60), so the range check
      // below tests timeoutSeconds as given.
      val timeout = unit.convert(timeoutSeconds, unit)
      val callbacks = PhoneVerifier.verificationCallbacks
      val executor: Executor = TaskExecutors.MAIN_THREAD
      if (timeout < 0L || timeout > 120L) {
        // An out-of-range value such as -1 or 121 throws here, and the catch block below turns it
        // into an ErrorUnknown result instead of letting it propagate.
        throw IllegalArgumentException("We only support 0-120 seconds for sms-auto-retrieval timeout")
      } else {
        // A held resend token is passed through, so a repeat request reuses it. build() rejects an
        // empty phone number.
        PhoneAuthProvider.verifyPhoneNumber(
          PhoneAuthOptions.newBuilder(auth)
            .setTimeout(timeout, unit)
            .setCallbacks(callbacks)
            .setExecutor(executor)
            .setPhoneNumber(phoneNumber)
            .setActivity(activity)
            .setForceResendingToken(resendToken)
            .build()
        )
      }
    } catch (t: Throwable) {
      PhoneImp.log("verifyPhoneNumber error t = $t")
      PhoneVerifier.dispatchVerifyResult(PhoneVerifyResult.ErrorUnknown(t))
    }
  }
}
