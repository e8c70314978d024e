package account.auth;

import android.os.Bundle;

import com.fenreto.lib.account.AccountManager;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Completion listener for an ID-token fetch. Normally it hands the token to whoever waits on
 * blockingQueue. Once hasTimeOut.f is set, nothing is queued and the outcome goes only to
 * AccountManager.loginCallback. errorMessage is a shared holder, so the creator can read the
 * message this listener writes.
 */
public final class TokenFetchListener implements w6.d_2 {

    public final bi.l_2 hasTimeOut;
    public final bi.p_2 errorMessage;
    public final LinkedBlockingQueue blockingQueue;
    public final long startTime;
    public final String firebaseUid;

    /**
     * Exceptions caught inside are kept local, so one failed report does not stop the queue put or
     * the event that follows it.
     */
    @Override
    public final void l(w6.i_2 it) {
        try {
            bi.l_2 hasTimeOut = this.hasTimeOut;
            bi.p_2 requestErrorMessage = this.errorMessage;
            LinkedBlockingQueue idTokenBlockingQueue = this.blockingQueue;
            long startTime = this.startTime;
            String uid = this.firebaseUid;
            r.i_2.h(hasTimeOut, "$hasTimeOut");
            r.i_2.h(requestErrorMessage, "$errorMessage");
            r.i_2.h(idTokenBlockingQueue, "$blockingQueue");
            r.i_2.h(uid, "$firebaseUid");
            // Stays empty unless the task holds a token, so the time-out bundle still gets
            // custom_token_0, holding "".
            String token = "";
            r.i_2.h(it, "task");
            if (hasTimeOut.f) {
                AccountManager.instance.log("Fetch IdToken Time Out, " + it.m() + "  " + it.h());
                ai.p_2 callback = AccountManager.loginCallback;
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("result", false);
                    bundle.putString("result_uid", uid);
                    bundle.putLong("result_time", startTime);
                    bundle.putLong("result_duration", System.currentTimeMillis() - startTime);
                    String result;
                    try {
                        if (it.m()) {
                            boolean hasToken;
                            try {
                                r.i_2.f(it.i());
                                hasToken = !ii.m_2.Y(((b9.p_2) it.i()).a);
                            } catch (Throwable e) {
                                hasToken = false;
                            }
                            result = r.i_2.n("fetch success and hasToken=", hasToken);
                        } else {
                            r.i_2.f(it.h());
                            result = it.h().getClass().getSimpleName() + "_" + it.h().getMessage();
                        }
                    } catch (Throwable t) {
                        // The first stack frame is appended only when the stack trace is
                        // non-empty.
                        String stackOfTheException = t.getClass().getSimpleName() + '_' + t.getMessage() + ((t.getStackTrace().length == 0) ^ 1 != 0 ? t.getStackTrace()[0] : "");
                        result = stackOfTheException;
                    }
                    bundle.putString("result_msg", r.i_2.n("currentUser.getIdToken time out(15s) ", result));
                    try {
                        b9.p_2 rv = (b9.p_2) it.i();
                        String string = rv != null ? rv.a : null;
                        if (string != null) {
                            String string2 = ii.q_2.H0(string).toString();
                            token = string2;
                        }
                        // Splits the token into chunks of at most 95 characters, up to 15 entries.
                        StringBuilder sb = new StringBuilder(token);
                        // Example: a 200-character token gives custom_token_0 and _1 of 95
                        // characters each and _2 of 10. A 190-character token gives a third, empty
                        // entry. Characters past 15 * 95 = 1425 are dropped.
                        for (int i = 0; i < 15; i++) {
                            if (sb.length() < 95) {
                                bundle.putString(r.i_2.n("custom_token_", i), sb.toString());
                                break;
                            } else {
                                bundle.putString(r.i_2.n("custom_token_", i), sb.substring(0, 95));
                                sb.delete(0, 95);
                            }
                        }
                    } catch (Throwable t) {
                    }
                    // Skipped when no login callback is registered, so a timed-out result is then
                    // only logged.
                    callback.invoke("fetch_id_token_result", bundle);
                }
            } else {
                AccountManager.instance.log("Fetch IdToken, " + it.m() + "  " + it.h());
                String idToken = "";
                try {
                    if (it.m()) {
                        boolean hasToken = false;
                        try {
                            r.i_2.f(it.i());
                            hasToken = !ii.m_2.Y(((b9.p_2) it.i()).a);
                        } catch (Throwable ignore) {
                        }
                        // The message is written before the token is queued, so a reader woken by
                        // the queue sees it.
                        requestErrorMessage.f = r.i_2.n("fetch success and hasToken=", hasToken);
                    } else {
                        r.i_2.f(it.h());
                        requestErrorMessage.f = it.h().getClass().getSimpleName() + "_" + it.h().getMessage();
                    }
                    r.i_2.f(it.i());
                    idToken = ii.q_2.H0(((b9.p_2) it.i()).a).toString();
                    // Exactly one value reaches the queue on this path. The catch below queues ""
                    // instead, so a waiting reader is always released.
                    idTokenBlockingQueue.put(idToken);
                } catch (Throwable t) {
                    bi.p_2 objectRef = requestErrorMessage;
                    idTokenBlockingQueue.put("");
                    // token is never assigned on this path, so an empty stack trace appends
                    // nothing.
                    objectRef.f = t.getClass().getSimpleName() + '_' + t.getMessage() + ((t.getStackTrace().length == 0) ^ 1 != 0 ? t.getStackTrace()[0] : token);
                }
                AccountManager accountManager = AccountManager.instance;
                // On failure idToken is still "", so the event reports an empty token together
                // with the error message.
                AccountManager.sendEvent(accountManager, idToken, startTime, uid, (String) requestErrorMessage.f);
                try {
                    // Logs out only for a b9.j_2 failure while getAuth().f is null. The catch
                    // keeps a failing logout from undoing the work above.
                    if (it.h() instanceof b9.j_2 && accountManager.getAuth().f == null) {
                        accountManager.log(r.i_2.n("Fetch IdToken Account is invalid: ", it.h()));
                        AccountManager.LogoutReason reason = AccountManager.LogoutReason.InvalidState;
                        Throwable error = it.h();
                        if (error == null) {
                            error = new Throwable("fetch idToken error");
                        }
                        AccountManager.logout(accountManager, reason, new SyncResult.ErrorUnknown(error), null, 4);
                    }
                } catch (Throwable t2) {
                }
            }
        } catch (Throwable th) {
            // Rethrows anything that escaped, checked exceptions included, with its type
            // unchanged.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    public TokenFetchListener(bi.l_2 hasTimeOut, bi.p_2 errorMessage, LinkedBlockingQueue blockingQueue, long startTime, String firebaseUid) {
        this.hasTimeOut = hasTimeOut;
        this.errorMessage = errorMessage;
        this.blockingQueue = blockingQueue;
        this.startTime = startTime;
        this.firebaseUid = firebaseUid;
    }
}
