/*
 * Unlike the pickers' idleUntil, idle() runs only tasks that are already due and never advances
 * the looper clock; the sleep lets other threads post in between.
 */
package services

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper (the test thread) until done() holds, for work that other threads post
 * back to it, at most timeoutMs.
 */
fun idleMainUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting on the main looper" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
