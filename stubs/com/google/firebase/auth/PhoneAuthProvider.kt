// Stand-in for Firebase Authentication's phone sign-in (com.google.firebase:firebase-auth): verifyPhoneNumber
// issues a verification id and a six-digit code, delivers the code as an "SMS" notification on this device,
// and a PhoneAuthCredential is accepted only with the code issued for its verification id.
package com.google.firebase.auth

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class PhoneAuthProvider private constructor() {
    abstract class OnVerificationStateChangedCallbacks {
        /**
         * Only onCodeSent and onVerificationFailed are ever called. The library also calls
         * onVerificationCompleted after instant verification or auto-retrieval, and has
         * onCodeAutoRetrievalTimeOut.
         */
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
    }

    class ForceResendingToken internal constructor()

    companion object {
        const val PROVIDER_ID = "phone"
        private val sessions = ConcurrentHashMap<String, Pair<String, String>>()

        @JvmStatic
        fun verifyPhoneNumber(options: PhoneAuthOptions) {
            val callbacks = options.callbacks
            val main = Handler(Looper.getMainLooper())
            val phone = options.phoneNumber
            if (!Regex("\\+[1-9][0-9]{6,14}").matches(phone)) {
                main.post { callbacks.onVerificationFailed(FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.")) }
                return
            }
            val verificationId = UUID.randomUUID().toString()
            val code = "%06d".format(Random.nextInt(1_000_000))
            // Sessions last for the life of the process, and one code works for any number of
            // sign-ins. Firebase's codes expire.
            sessions[verificationId] = phone to code
            deliverSms(FirebaseApp.getInstance().applicationContext, phone, code)
            main.post { callbacks.onCodeSent(verificationId, options.forceResendingToken ?: ForceResendingToken()) }
        }

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String): PhoneAuthCredential = PhoneAuthCredential(verificationId, smsCode)

        internal fun check(verificationId: String, smsCode: String): String {
            val (phone, code) = sessions[verificationId]
                ?: throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID", "The verification ID used to create the phone auth credential is invalid.")
            if (code != smsCode) throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "The SMS verification code used to create the phone auth credential is invalid.")
            return phone
        }

        private fun deliverSms(context: Context, phone: String, code: String) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= 26) nm.createNotificationChannel(NotificationChannel("sms_standin", "SMS", NotificationManager.IMPORTANCE_HIGH))
            nm.notify(phone.hashCode(), NotificationCompat.Builder(context, "sms_standin")
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle("SMS to $phone")
                .setContentText("$code is your verification code.")
                .build())
        }
    }
}

class PhoneAuthCredential internal constructor(private val verificationId: String, val smsCode: String?) :
    AuthCredential(PhoneAuthProvider.PROVIDER_ID, null) {
    override fun toEntry(): ProviderEntry {
        val phone = PhoneAuthProvider.check(verificationId, smsCode ?: "")
        return ProviderEntry(provider, phone, null, null, phone)
    }
}

class PhoneAuthOptions private constructor(
    val auth: FirebaseAuth,
    val phoneNumber: String,
    val timeout: Long,
    val activity: Activity?,
    val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks,
    val forceResendingToken: PhoneAuthProvider.ForceResendingToken?,
) {
    class Builder internal constructor(private val auth: FirebaseAuth) {
        private var phoneNumber: String? = null
        private var timeout: Long? = null
        private var activity: Activity? = null
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null
        private var token: PhoneAuthProvider.ForceResendingToken? = null

        fun setPhoneNumber(phoneNumber: String) = apply { this.phoneNumber = phoneNumber }
        fun setTimeout(timeout: Long, unit: TimeUnit) = apply { this.timeout = unit.toSeconds(timeout) }
        /**
         * Only stored. Firebase uses the Activity for reCAPTCHA verification and to tie the
         * callbacks to its lifecycle.
         */
        fun setActivity(activity: Activity) = apply { this.activity = activity }
        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) = apply { this.callbacks = callbacks }
        fun setForceResendingToken(token: PhoneAuthProvider.ForceResendingToken?) = apply { this.token = token }
        @Suppress("UNUSED_PARAMETER")
        fun setExecutor(executor: Executor) = this

        fun build(): PhoneAuthOptions {
            val number = phoneNumber
            require(!number.isNullOrEmpty()) { "The given phoneNumber is empty. Please set a non-empty phone number with #setPhoneNumber()" }
            val seconds = requireNotNull(timeout) { "You must specify an auto-retrieval timeout; please call #setTimeout()" }
            // The timeout is checked but never used. No auto-retrieval or timeout callback follows
            // from it here.
            require(seconds in 0..120) { "We only support 0-120 seconds for sms-auto-retrieval timeout" }
            return PhoneAuthOptions(auth, number, seconds, activity,
                requireNotNull(callbacks) { "You must specify callbacks on your PhoneAuthOptions. Please call #setCallbacks()" }, token)
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth): Builder = Builder(auth)
    }
}
