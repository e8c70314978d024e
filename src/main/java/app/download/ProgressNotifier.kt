/*
 * Runnable that passes one progress value to every listener currently registered for a URL.
 */
package app.download

class ProgressNotifier(private val url: String, private val progress: Int): Runnable {
    override fun run() {
        FileResults.getProgressListeners()[url]?.forEach { it(progress) }
    }
}
