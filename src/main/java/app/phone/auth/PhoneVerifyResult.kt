/*
 * Models the outcome of requesting phone verification. Two objects, CodeSent and
 * AutoVerifyCompleted, tell which next step applies. Error classes each wrap the Throwable that
 * caused them. Every case carries a message string built when it is created.
 */
package app.phone.auth

/**
 * message is fixed at construction; toString in the error classes prints the cause instead of this
 * string.
 */
sealed class PhoneVerifyResult(val message: String) {
    /**
     * With a cause whose message is "boom", message becomes "ErrorNoService:boom"; a null cause
     * message gives "ErrorNoService:null".
     */
    class ErrorNoService(val cause:Throwable):PhoneVerifyResult("ErrorNoService:${cause.message}") {

        /**
         * Equality depends only on the wrapped cause; two instances wrapping different Throwable
         * objects are unequal unless that cause type's equals says otherwise.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ErrorNoService) return false

            if (cause != other.cause) return false

            return true
        }

        /**
         * Uses the same field as equals, so equal instances always hash alike.
         */
        override fun hashCode(): Int {
            return cause.hashCode()
        }

        override fun toString(): String {
            val builder = StringBuilder()
            builder.append("ErrorNoService(t=")
            builder.append(cause)
            builder.append(')')
            return builder.toString()
        }
    }

    /**
     * A cause with message "quota" yields the message "ErrorTooManyRequest:quota".
     */
    class ErrorTooManyRequest(val cause:Throwable):PhoneVerifyResult("ErrorTooManyRequest:${cause.message}") {

        /**
         * Compared by cause alone, like the other error classes; the class check keeps an
         * ErrorUnknown with the same cause unequal to this.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ErrorTooManyRequest) return false

            if (cause != other.cause) return false

            return true
        }

        override fun hashCode(): Int {
            return cause.hashCode()
        }

        override fun toString(): String {
            val builder = StringBuilder()
            builder.append("ErrorTooManyRequest(t=")
            builder.append(cause)
            builder.append(')')
            return builder.toString()
        }
    }

    /**
     * Produced when the verification failure is a FirebaseAuthInvalidCredentialsException.
     */
    class ErrorInvalidCredential(val cause:Throwable):PhoneVerifyResult("ErrorInvalidCredential:${cause.message}") {

        /**
         * Two instances are equal only when their causes compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ErrorInvalidCredential) return false

            if (cause != other.cause) return false

            return true
        }

        override fun hashCode(): Int {
            return cause.hashCode()
        }

        /**
         * Prints the cause rather than the message, so for a cause with a message the text appears
         * as the cause's own toString.
         */
        override fun toString(): String {
            val builder = StringBuilder()
            builder.append("ErrorInvalidCredential(t=")
            builder.append(cause)
            builder.append(')')
            return builder.toString()
        }
    }

    /**
     * 不是真正的错误,而是验证结果,一般表示该手机不需要验证短信,可以直接提交凭据
     */
    object AutoVerifyCompleted :PhoneVerifyResult("auto verify completed")

    /**
     * 不是真正的错误,而是验证结果,一般表示发送了短信,需要输入短信验证码
     */
    object CodeSent :PhoneVerifyResult("code sent")

    /**
     * Catch-all error: any failure type not mapped to a more specific case ends up here.
     */
    class ErrorUnknown(val cause:Throwable):PhoneVerifyResult("ErrorUnknown:${cause.message}") {

        /**
         * Same cause-only equality as the other error classes.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ErrorUnknown) return false

            if (cause != other.cause) return false

            return true
        }

        override fun hashCode(): Int {
            return cause.hashCode()
        }

        /**
         * Output has the form ErrorUnknown(t=<cause>), using the cause's toString.
         */
        override fun toString(): String {
            val builder = StringBuilder()
            builder.append("ErrorUnknown(t=")
            builder.append(cause)
            builder.append(')')
            return builder.toString()
        }
    }
}
