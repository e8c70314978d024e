/*
 * Handles the end of an ID-token fetch in one of two ways, chosen by the shared timeout flag. On
 * the timed-out path it builds a "fetch_id_token_result" bundle with the uid, start time, elapsed
 * time, an outcome message and the token split into numbered chunks. On the normal path it records
 * an outcome message and puts the trimmed token, or an empty string on any failure, into the
 * queue. It then reports through AccountManager.sendEvent and may log out. Shared state lives only
 * in the Ref holders and the queue passed in by the creator.
 */
package account.auth;

import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.GetTokenResult;

import com.fenreto.lib.account.AccountManager;

import java.util.concurrent.LinkedBlockingQueue;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * Completion listener for an ID-token fetch. Normally it hands the token to whoever waits on
 * blockingQueue. Once hasTimeOut.element is set, nothing is queued and the outcome goes only to
 * AccountManager.loginCallback. errorMessage is a shared holder, so the creator can read the
 * message this listener writes.
 */
public final class TokenFetchListener implements OnCompleteListener<GetTokenResult> {

    /**
     * Read once at the start of onComplete; setting it later does not change a run already in
     * progress.
     */
    public final Ref.BooleanRef hasTimeOut;
    public final Ref.ObjectRef errorMessage;
    public final LinkedBlockingQueue blockingQueue;
    /**
     * Milliseconds on the System.currentTimeMillis clock, used both as the reported start and to
     * compute the elapsed time.
     */
    public final long startTime;
    /**
     * Must be non-null; onComplete checks it before doing anything else.
     */
    public final String firebaseUid;

    @Override
    public final void onComplete(Task<GetTokenResult> it) {
        // The outer try exists because LinkedBlockingQueue.put declares the checked
        // InterruptedException, which onComplete cannot declare; the catch below rethrows it
        // unchanged.
        try {
            Ref.BooleanRef hasTimeOut = this.hasTimeOut;
            Ref.ObjectRef requestErrorMessage = this.errorMessage;
            LinkedBlockingQueue idTokenBlockingQueue = this.blockingQueue;
            long startTime = this.startTime;
            String uid = this.firebaseUid;
            Intrinsics.checkNotNullParameter(hasTimeOut, "$hasTimeOut");
            Intrinsics.checkNotNullParameter(requestErrorMessage, "$errorMessage");
            Intrinsics.checkNotNullParameter(idTokenBlockingQueue, "$blockingQueue");
            Intrinsics.checkNotNullParameter(uid, "$firebaseUid");
            // Starts empty so that the chunking below and the stack-trace fallback in the normal
            // path have a value when no token was read.
            String token = "";
            Intrinsics.checkNotNullParameter(it, "task");
            if (hasTimeOut.element) {
                AccountManager.instance.log("Fetch IdToken Time Out, " + it.isSuccessful() + "  " + it.getException());
                Function2 callback = AccountManager.instance.getLoginCallback();
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("result", false);
                    bundle.putString("result_uid", uid);
                    bundle.putLong("result_time", startTime);
                    // Elapsed time in milliseconds, e.g. a start of 1000 read at 16200 gives
                    // 15200.
                    bundle.putLong("result_duration", System.currentTimeMillis() - startTime);
                    String result;
                    try {
                        if (it.isSuccessful()) {
                            boolean hasToken;
                            try {
                                // Any throw while checking, such as a null result or null token,
                                // counts as hasToken=false rather than aborting the report.
                                Intrinsics.checkNotNull(it.getResult());
                                hasToken = !StringsKt.isBlank(((GetTokenResult) it.getResult()).getToken());
                            } catch (Throwable e) {
                                hasToken = false;
                            }
                            result = Intrinsics.stringPlus("fetch success and hasToken=", hasToken);
                        } else {
                            // A failed task without an exception makes this check throw, so the
                            // outer catch builds the message from that throw instead.
                            Intrinsics.checkNotNull(it.getException());
                            result = it.getException().getClass().getSimpleName() + "_" + it.getException().getMessage();
                        }
                    } catch (Throwable t) {
                        // Gives "ClassName_message" plus the first stack frame, or nothing extra
                        // when the trace is empty.
                        String stackOfTheException = t.getClass().getSimpleName() + '_' + t.getMessage() + (t.getStackTrace().length != 0 ? t.getStackTrace()[0] : "");
                        result = stackOfTheException;
                    }
                    bundle.putString("result_msg", Intrinsics.stringPlus("currentUser.getIdToken time out(15s) ", result));
                    try {
                        // On a failed task getResult throws, and the empty catch below swallows
                        // it, so the bundle then carries no custom_token entries.
                        GetTokenResult rv = (GetTokenResult) it.getResult();
                        String string = rv != null ? rv.getToken() : null;
                        if (string != null) {
                            String string2 = StringsKt.trim((CharSequence) string).toString();
                            token = string2;
                        }
                        // Splits the token into chunks of at most 95 characters, up to 15 entries.
                        StringBuilder sb = new StringBuilder(token);
                        // For a 200-character token the loop writes custom_token_0 and
                        // custom_token_1 with 95 characters each and custom_token_2 with 10, then
                        // stops. A token of exactly 190 also gets an empty custom_token_2, and an
                        // empty token gives just an empty custom_token_0. Anything past 15 × 95 =
                        // 1425 characters is not written.
                        for (int i = 0; i < 15; i++) {
                            if (sb.length() < 95) {
                                bundle.putString(Intrinsics.stringPlus("custom_token_", i), sb.toString());
                                break;
                            } else {
                                bundle.putString(Intrinsics.stringPlus("custom_token_", i), sb.substring(0, 95));
                                sb.delete(0, 95);
                            }
                        }
                    } catch (Throwable t) {
                    }
                    // The callback is invoked only when AccountManager has one set; otherwise the
                    // timed-out outcome is only logged.
                    callback.invoke("fetch_id_token_result", bundle);
                }
            } else {
                AccountManager.instance.log("Fetch IdToken, " + it.isSuccessful() + "  " + it.getException());
                // Stays empty unless the token is read and trimmed; sendEvent below then receives
                // the empty string.
                String idToken = "";
                try {
                    if (it.isSuccessful()) {
                        boolean hasToken = false;
                        try {
                            Intrinsics.checkNotNull(it.getResult());
                            hasToken = !StringsKt.isBlank(((GetTokenResult) it.getResult()).getToken());
                        } catch (Throwable ignore) {
                        }
                        // The message is written on success too, so readers of errorMessage always
                        // see how the fetch ended.
                        requestErrorMessage.element = Intrinsics.stringPlus("fetch success and hasToken=", hasToken);
                    } else {
                        Intrinsics.checkNotNull(it.getException());
                        requestErrorMessage.element = it.getException().getClass().getSimpleName() + "_" + it.getException().getMessage();
                    }
                    // On a failed task getResult throws, so control jumps to the catch, which
                    // replaces the message written just above with that throw's description.
                    Intrinsics.checkNotNull(it.getResult());
                    idToken = StringsKt.trim((CharSequence) ((GetTokenResult) it.getResult()).getToken()).toString();
                    idTokenBlockingQueue.put(idToken);
                } catch (Throwable t) {
                    Ref.ObjectRef objectRef = requestErrorMessage;
                    // Queuing an empty string on any failure gives the reader on blockingQueue a
                    // value instead of leaving it blocked; the message is overwritten only after
                    // this put.
                    idTokenBlockingQueue.put("");
                    objectRef.element = t.getClass().getSimpleName() + '_' + t.getMessage() + (t.getStackTrace().length != 0 ? t.getStackTrace()[0] : token);
                }
                AccountManager accountManager = AccountManager.instance;
                // Runs after both success and failure, always with the message as it stands after
                // the try/catch above.
                accountManager.sendEvent(idToken, startTime, uid, (String) requestErrorMessage.element);
                try {
                    // Logs out only for an invalid-user failure while there is no current user. The catch
                    // keeps a failing logout from undoing the work above.
                    if (it.getException() instanceof FirebaseAuthInvalidUserException && accountManager.getAuth().getCurrentUser() == null) {
                        accountManager.log(Intrinsics.stringPlus("Fetch IdToken Account is invalid: ", it.getException()));
                        AccountManager.LogoutReason reason = AccountManager.LogoutReason.InvalidState;
                        Throwable error = it.getException();
                        if (error == null) {
                            error = new Throwable("fetch idToken error");
                        }
                        accountManager.logout(reason, new SyncResult.ErrorUnknown(error), null);
                    }
                } catch (Throwable t2) {
                }
            }
        } catch (Throwable th) {
            // Passes the throwable on as it is, checked or not, without wrapping.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        // The cast to T is unchecked and erased, so e itself is thrown and the return type only
        // satisfies the caller's throw statement.
        throw (T) e;
    }

    public TokenFetchListener(Ref.BooleanRef hasTimeOut, Ref.ObjectRef errorMessage, LinkedBlockingQueue blockingQueue, long startTime, String firebaseUid) {
        this.hasTimeOut = hasTimeOut;
        this.errorMessage = errorMessage;
        this.blockingQueue = blockingQueue;
        this.startTime = startTime;
        this.firebaseUid = firebaseUid;
    }
}
