package com.fenreto.lib.dataStorage.imp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Starts [block] on a new MainScope, as the facade's own async members do: the flows inside move
 * their work to IO and call back on main.
 */
internal fun launchExtKtx(block: suspend CoroutineScope.() -> Unit): Job = MainScope().launch(block = block)
