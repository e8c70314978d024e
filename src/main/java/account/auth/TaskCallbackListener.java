/*
 * Adapts Play services task completion into Kotlin function callbacks, with caseIndex choosing the
 * handling style once, at construction. Case 0 turns a custom-token sign-in task into one outcome:
 * a success object, a no-user error, or an AuthResult error picked by exception type. Each case-0
 * outcome is posted through AppExecutors.runOnMain. Case 2 wraps the task in a TaskResultCallback
 * posted through MainThreadRunner. Cases 1, 3 and any other index hand the task straight to the
 * callback on the thread that calls onComplete.
 */
package account.auth;

import app.auth.google.MainThreadRunner;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApiNotAvailableException;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.fenreto.lib.account.AccountManager;
import com.fenreto.lib.account.google.TaskResultCallback;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TaskCallbackListener<T> implements OnCompleteListener<T> {

    // Selects which of the task handlers below this listener runs.
    public final int caseIndex;
    /**
     * Used by every case: invoked with the task in cases 1, 3 and the default, and passed into the
     * posted object in cases 0 and 2.
     */
    public final Function1 callback;

    @Override
    public final void onComplete(Task<T> it) {
        // Indexes outside 0 to 3, such as -1 or 7, fall to the default branch and behave exactly
        // like cases 1 and 3.
        switch (this.caseIndex) {
            case 0: {
                Function1 callback = this.callback;
                // These checks throw at once if the callback or the task is null, before any
                // logging or posting happens.
                Intrinsics.checkNotNullParameter(callback, "$callback");
                Intrinsics.checkNotNullParameter(it, "authTask");
                if (it.isSuccessful()) {
                    AccountManager accountManager = AccountManager.instance;
                    // A successful task is not enough on its own: the AccountManager user must
                    // also report a login, or the caller gets SignInNoUserError instead of
                    // success.
                    if (accountManager.currentUser().getHasLogin()) {
                        accountManager.log("Firebase.signInWithFirebaseCustomToken(customToken) success");
                        AppExecutors.runOnMain(new SignInCustomTokenSuccess(callback));
                    } else {
                        accountManager.log("Firebase.signInWithFirebaseCustomToken(customToken) success but currentUser is null");
                        AppExecutors.runOnMain(new SignInNoUserError(callback));
                    }
                } else {
                    AccountManager.instance.log(Intrinsics.stringPlus("Firebase.signInWithFirebaseCustomToken(customToken) error ", it.getException()));
                    Exception error = it.getException();
                    // A failed task with no exception still yields an error result: it gets a new
                    // FirebaseException, which matches none of the types below and so ends as
                    // ErrorUnknown.
                    if (error == null) {
                        error = new FirebaseException("signInWithFirebaseCustomToken firebase unknown error");
                    }
                    AuthResult result;
                    // Each listed Firebase exception type maps to its own AuthResult subclass; any
                    // other exception, a plain FirebaseException included, falls through to
                    // ErrorUnknown.
                    if (error instanceof FirebaseApiNotAvailableException) {
                        result = new AuthResult.ErrorNoService(error);
                    } else if (error instanceof FirebaseAuthInvalidUserException) {
                        result = new AuthResult.ErrorInvalidUser(error);
                    } else if (error instanceof FirebaseAuthInvalidCredentialsException) {
                        result = new AuthResult.ErrorInvalidCredential(error);
                    } else if (error instanceof FirebaseNetworkException) {
                        result = new AuthResult.ErrorNetwork(error);
                    } else if (error instanceof FirebaseTooManyRequestsException) {
                        result = new AuthResult.ErrorTooManyRequest(error);
                    } else {
                        result = new AuthResult.ErrorUnknown(error);
                    }
                    // Errors leave the same way as both success-path outcomes, posted through
                    // AppExecutors.runOnMain rather than invoked on the completing thread.
                    AppExecutors.runOnMain(new PostResult(callback, result));
                }
                return;
            }
            case 1: {
                Function1 function = this.callback;
                Intrinsics.checkNotNullParameter(function, "$tmp0");
                Intrinsics.checkNotNullParameter(it, "p0");
                function.invoke(it);
                return;
            }
            case 2: {
                Function1 callback = this.callback;
                Intrinsics.checkNotNullParameter(callback, "$callback");
                Intrinsics.checkNotNullParameter(it, "outTask");
                // Unlike case 0, the task is not inspected here; TaskResultCallback receives both
                // the task and the callback.
                MainThreadRunner.runOnMainThread(new TaskResultCallback(callback, it));
                return;
            }
            case 3: {
                Function1 function = this.callback;
                Intrinsics.checkNotNullParameter(function, "$tmp0");
                Intrinsics.checkNotNullParameter(it, "p0");
                function.invoke(it);
                return;
            }
            default: {
                Function1 function = this.callback;
                Intrinsics.checkNotNullParameter(function, "$tmp0");
                Intrinsics.checkNotNullParameter(it, "p0");
                function.invoke(it);
                return;
            }
        }
    }

    public TaskCallbackListener(Function1 callback, int caseIndex) {
        this.caseIndex = caseIndex;
        // Every branch stores the same callback, so caseIndex changes behaviour only through the
        // switch in onComplete.
        if (caseIndex != 1) {
            if (caseIndex != 2) {
                if (caseIndex != 3) {
                    this.callback = callback;
                    return;
                }
                this.callback = callback;
                return;
            }
            this.callback = callback;
            return;
        }
        this.callback = callback;
    }
}
