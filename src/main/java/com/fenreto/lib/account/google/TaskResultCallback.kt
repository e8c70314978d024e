/*
 * Binds a finished Task to its callback as a no-argument function that can be queued and run
 * later.
 */
package com.fenreto.lib.account.google

import com.google.android.gms.tasks.Task

/**
 * Runs the callback with the finished task, on whichever thread runs this.
 */
class TaskResultCallback(
    private val callback: (Task<*>) -> Unit,
    private val task: Task<*>
) : () -> Unit {
    override fun invoke() {
        callback(task)
    }
}
