/*
 * Puts the received ID token on the queue and discards the error message.
 */
package account.auth

import java.util.concurrent.LinkedBlockingQueue

class TokenQueueCallback(private val queue: LinkedBlockingQueue<String>) : Function2<String, String, Unit> {
    override fun invoke(idToken: String, errorMsg: String) {
        queue.put(idToken)
    }
}
