package account.auth;

import app.auth.google.MainThreadRunner;
import com.fenreto.lib.account.AccountManager;
import com.fenreto.lib.account.google.TaskResultCallback;

/**
 * One listener class serves several task kinds, selected by caseIndex. Only case 0 inspects the
 * task result itself.
 */
public final class TaskCallbackListener implements w6.d_2 {

    // Selects which of the task handlers below this listener runs.
    public final int caseIndex;
    public final ai.l_2 callback;

    /**
     * Case 0 and case 2 post to the main thread. Case 1, case 3 and any unknown index call the
     * callback directly on the thread that completed the task.
     */
    @Override
    public final void l(w6.i_2 it) {
        switch (this.caseIndex) {
            case 0: {
                ai.l_2 callback = this.callback;
                r.i_2.h(callback, "$callback");
                r.i_2.h(it, "authTask");
                if (it.m()) {
                    AccountManager accountManager = AccountManager.instance;
                    // A successful task with currentUser().a false is still reported as an error,
                    // through SignInNoUserError.
                    if (accountManager.currentUser().a) {
                        accountManager.log("Firebase.signInWithFirebaseCustomToken(customToken) success");
                        AppExecutors.runOnMain(new SignInCustomTokenSuccess(callback));
                    } else {
                        accountManager.log("Firebase.signInWithFirebaseCustomToken(customToken) success but currentUser is null");
                        AppExecutors.runOnMain(new SignInNoUserError(callback));
                    }
                } else {
                    AccountManager.instance.log(r.i_2.n("Firebase.signInWithFirebaseCustomToken(customToken) error ", it.h()));
                    Exception error = it.h();
                    // A null error is replaced, so the callback always gets a non-null exception
                    // inside the result.
                    if (error == null) {
                        error = new v8.e_2("signInWithFirebaseCustomToken firebase unknown error");
                    }
                    AuthResult result;
                    // Checks run in this order, so an error matching several types takes the first
                    // branch. Anything unmatched becomes ErrorUnknown.
                    if (error instanceof v8.b_2) {
                        result = new AuthResult.ErrorNoService(error);
                    } else if (error instanceof b9.j_2) {
                        result = new AuthResult.ErrorInvalidUser(error);
                    } else if (error instanceof b9.i_2) {
                        result = new AuthResult.ErrorInvalidCredential(error);
                    } else if (error instanceof v8.f_2) {
                        result = new AuthResult.ErrorNetwork(error);
                    } else if (error instanceof v8.h_2) {
                        result = new AuthResult.ErrorTooManyRequest(error);
                    } else {
                        result = new AuthResult.ErrorUnknown(error);
                    }
                    AppExecutors.runOnMain(new PostResult(callback, result));
                }
                return;
            }
            case 1: {
                ai.l_2 function = this.callback;
                r.i_2.h(function, "$tmp0");
                r.i_2.h(it, "p0");
                function.d(it);
                return;
            }
            case 2: {
                ai.l_2 callback = this.callback;
                r.i_2.h(callback, "$callback");
                r.i_2.h(it, "outTask");
                MainThreadRunner.runOnMainThread(new TaskResultCallback(callback, it));
                return;
            }
            case 3: {
                ai.l_2 function = this.callback;
                r.i_2.h(function, "$tmp0");
                r.i_2.h(it, "p0");
                function.d(it);
                return;
            }
            default: {
                ai.l_2 function = this.callback;
                r.i_2.h(function, "$tmp0");
                r.i_2.h(it, "p0");
                function.d(it);
                return;
            }
        }
    }

    /**
     * caseIndex is not validated. Every branch stores the same callback, and indices other than 0
     * to 3 fall to the default handler.
     */
    public TaskCallbackListener(ai.l_2 callback, int caseIndex) {
        this.caseIndex = caseIndex;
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
