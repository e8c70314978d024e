package accounttask

/**
 * The account refresh (user reload, queued callbacks) under the name ZalderoApp starts it by.
 */
typealias RefreshTask = account.auth.RefreshAccount
