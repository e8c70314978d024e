/*
 * A thread that sets its own Android scheduling priority when it starts, then runs its task.
 */
package compress

import android.os.Process

internal class PriorityThread(target: Runnable, group: ThreadGroup, name: String) : Thread(group, target, name, 0L) {

    override fun run() {
        // one step above background priority
        Process.setThreadPriority(9)
        super.run()
    }
}
