package app.phone.auth

import android.app.Activity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.fenreto.lib.account.phone.PhoneImp
import j6.LanguageTags
import ja.FirebaseRoot
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import p6.AuthProviders
import w6.DefaultExecutors
import z5.ViewBindings

/**
 * Starts SMS verification; any failure, including a bad timeout or an empty number, is reported as
 * ErrorUnknown instead of being thrown.
 */
class VerifyPhoneNumberAction(
    private val verifyCallback: (PhoneAuthHandlerImp) -> Unit,
    private val activity: Activity,
    private val phoneNumber: String,
    private val timeoutSeconds: Long,
    private val languageCode: String,
) : () -> Unit {

  override fun invoke() {
    PhoneVerifier.resultCallback = null

    PhoneImp.v("verifyPhoneNumber start")
    // The callback is installed before any check, so errors raised below reach this caller.
    PhoneVerifier.resultCallback = verifyCallback
    try {
      val resendToken = PhoneVerifier.resendToken
      // The SMS language is only set when no resend token is held.
      if (resendToken == null) {
        // A code that is blank after trimming falls back to the default language tag.
        val code = languageCode.trim()

        if (code.isEmpty()) {
          val firebaseAuth = AuthProviders.getAuth(FirebaseRoot.instance)
          synchronized(firebaseAuth.h) {
            firebaseAuth.i = LanguageTags.defaultLanguage()
          }
        } else {
          val firebaseAuth = AuthProviders.getAuth(FirebaseRoot.instance)
          ViewBindings.checkNotEmpty(code)
          synchronized(firebaseAuth.h) {
            firebaseAuth.i = code
          }
        }
      }

      val auth = FirebaseAuth.getInstance()
      Objects.requireNonNull(auth, "null reference")
      val unit = TimeUnit.SECONDS
      val timeout = unit.convert(timeoutSeconds, unit)
      val callbacks = PhoneVerifier.verificationCallbacks
      ViewBindings.checkNotNull(auth, "FirebaseAuth instance cannot be null")
      ViewBindings.checkNotNull(timeout, "You must specify an auto-retrieval timeout; please call #setTimeout()")
      ViewBindings.checkNotNull(callbacks, "You must specify callbacks on your PhoneAuthOptions. Please call #setCallbacks()")
      ViewBindings.checkNotNull(activity, "You must specify an Activity on your PhoneAuthOptions. Please call #setActivity()")
      val executor: Executor = DefaultExecutors.executor
      // Accepted range is 0 to 120 inclusive; for example, 60 passes, while 121 throws and is
      // reported as ErrorUnknown.
      if (timeout < 0L || timeout > 120L) {
        throw IllegalArgumentException("We only support 0-120 seconds for sms-auto-retrieval timeout")
      } else {
        ViewBindings.checkNotEmpty(phoneNumber, "The given phoneNumber is empty. Please set a non-empty phone number with #setPhoneNumber()")
        ViewBindings.checkArgument(true, "You cannot require sms validation without setting a multi-factor session.")
        ViewBindings.checkArgument(true, "A phoneMultiFactorInfo must be set for second factor sign-in.")
        // A held resend token is passed through, so a repeat request reuses it.
        PhoneAuthProvider.verifyPhoneNumber(
          PhoneAuthOptions(
            auth,
            timeout,
            callbacks,
            executor,
            phoneNumber,
            activity,
            resendToken,
            null,
            null,
            false,
          )
        )
      }
    } catch (t: Throwable) {
      PhoneImp.v("verifyPhoneNumber error t = $t")
      PhoneVerifier.dispatchPhoneVerifyResult(PhoneVerifyResult.ErrorUnknown(t))
    }
  }
}
