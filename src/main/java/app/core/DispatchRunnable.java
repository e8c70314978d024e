/*
 * Wraps one of several deferred actions as a Runnable. Each constructor stores a target and an
 * argument as plain Objects and fixes kind, and run uses kind to pick a branch that casts both
 * back and acts on them. The branches mark a processor closed and close its writer, hand a
 * captured image to a saver on an executor, move a saved temporary file into place and report the
 * outcome, forward a surface request, finish a scheduled job, deliver an event to a map entry's
 * key, add a timer reading to a collector's list, or launch a sign-in intent. Each constructor
 * pairs its kind with the types that branch casts to, so instances built through them always pass
 * their casts.
 */
package app.core;

import android.app.Activity;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.camera.view.PreviewView$a;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.fenreto.lib.account.google.GoogleImp;
import com.fenreto.lib.account.google.GoogleLoginActivity;

import java.io.File;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.RejectedExecutionException;

public final class DispatchRunnable implements Runnable {

    /**
     * Held as Object so one class can carry every pairing; run casts it back according to kind.
     */
    public final Object target;
    public final Object argument;
    /**
     * Selects the branch in run; only the constructors set it, each to its own value.
     */
    public final int kind;

    /**
     * Kind 4 forwards the surface request to the preview's w_3 when run.
     */
    public DispatchRunnable(PreviewView$a target, o.h1_2 argument) {
        kind = 4;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 5 reports the job as finished when run.
     */
    public DispatchRunnable(JobInfoSchedulerService target, JobParameters argument) {
        kind = 5;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 9 falls into the final else branch of run, which starts the sign-in intent.
     */
    public DispatchRunnable(GoogleLoginActivity target, k5.a_2 argument) {
        kind = 9;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 6 delivers the event to the entry's key.
     */
    public DispatchRunnable(Map.Entry target, z9.a_2 argument) {
        kind = 6;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 2 moves the temporary file to the saver's output file.
     */
    public DispatchRunnable(o.r0_2 target, File argument) {
        kind = 2;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 7 and kind 8 (below) run the same steps against two collector types and add to
     * different lists.
     */
    public DispatchRunnable(va.a_2 target, xa.e_2 argument) {
        kind = 7;
        this.target = target;
        this.argument = argument;
    }

    public DispatchRunnable(va.e_2 target, xa.e_2 argument) {
        kind = 8;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Any kind not matched by an earlier test, including 9, reaches the final else branch.
        int i = kind;
        if (i == 0) {
            t.h_2 processor = (t.h_2) target;
            o.v_2 image = (o.v_2) argument;
            // Below API 26 this branch does nothing at all.
            if (Build.VERSION.SDK_INT >= 26) {
                // Holding processor.a makes the test and set of b atomic, so the close logic
                // inside runs at most once per processor.
                synchronized (processor.a) {
                    if (!processor.b) {
                        processor.b = true;
                        // With c at zero and d present, d is closed here; otherwise only a message
                        // is logged and d stays open.
                        if (processor.c == 0 && processor.d != null) {
                            o.t0_2.a("YuvToJpegProcessor", "No processing in progress. Closing immediately.");
                            processor.d.close();
                        } else {
                            o.t0_2.a("YuvToJpegProcessor",
                                    "close() called while processing. Will close after completion.");
                        }
                    }
                }
                // The writer is closed after the synchronized block, and only when image.c is
                // non-null.
                p.p_2 imageWriter = image.c;
                if (imageWriter != null) {
                    imageWriter.d();
                    image.c.close();
                }
            }
        } else if (i == 1) {
            o.k0_2.e_2 captureRequest = (o.k0_2.e_2) target;
            o.p0_2 capturedImage = (o.p0_2) argument;
            o.k0_2$b callback = (o.k0_2$b) captureRequest.e;
            // The arguments, including capturedImage.o0().b(), are gathered on the current thread;
            // only the new o.r0_2 runs on executor j.
            callback.this$0.j.execute(new o.r0_2(capturedImage, callback.val$a, capturedImage.o0().b(),
                    callback.val$b, callback.val$c, callback.this$0.A, callback.val$d));
        } else if (i == 2) {
            // Moves the temporary file to the requested output file and reports the result
            o.r0_2 saver = (o.r0_2) target;
            File tempFile = (File) argument;
            Objects.requireNonNull(saver);
            // Starts as FILE_IO_FAILED and keeps that value when the IllegalArgumentException path
            // is taken, because that catch never resets it.
            o.r0_2.b_2 saveError = o.r0_2.b_2.FILE_IO_FAILED;
            Objects.requireNonNull(tempFile);
            String message;
            Uri uri;
            Exception exception = null;
            try {
                // A null saver.s throws NullPointerException, which the catch below does not
                // handle; the finally block still deletes the temporary file.
                Objects.requireNonNull(saver.s);
                Objects.requireNonNull(saver.s);
                File outputFile = saver.s.a;
                // Without an output file nothing is moved: both error and uri end up null, so the
                // success path reports a null uri.
                if (outputFile != null) {
                    // The old file is removed first so the rename does not collide with it; the
                    // result of delete is ignored, and a failed delete shows up as a failed
                    // rename.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    o.r0_2.b_2 renameError;
                    if (!tempFile.renameTo(outputFile)) {
                        message = "Failed to rename file.";
                        renameError = saveError;
                    } else {
                        message = null;
                        renameError = null;
                    }
                    // Computed even when the rename failed, but then unused, because saveError is
                    // set and the failure path is taken.
                    uri = Uri.fromFile(outputFile);
                    saveError = renameError;
                } else {
                    message = null;
                    uri = null;
                    saveError = null;
                }
            } catch (IllegalArgumentException e) {
                exception = e;
                message = "Failed to write destination file.";
                uri = null;
            } finally {
                // After a successful rename the temporary path no longer exists, so this delete
                // only matters on failure or when there is no output file.
                tempFile.delete();
            }
            if (saveError != null) {
                // exception is non-null only for the IllegalArgumentException case; the rename
                // failure passes a message alone.
                saver.b(saveError, message, exception);
            } else {
                try {
                    // Success is posted to saver.t; a rejected post is logged and the callback is
                    // dropped, not retried.
                    saver.t.execute(new androidx.browser.trusted.c_2(saver, uri));
                } catch (RejectedExecutionException e) {
                    o.t0_2.b("ImageSaver",
                            "Application executor rejected executing OnImageSavedCallback.onImageSaved callback. Skipping.");
                }
            }
        } else if (i == 3) {
            o.w0_2.c_2 surfaceProvider = (o.w0_2.c_2) target;
            o.h1_2 surfaceRequest = (o.h1_2) argument;
            o.w0_2.b_2 defaults = o.w0_2.k;
            // Hands the surface request to the provider's a method unchanged.
            surfaceProvider.a(surfaceRequest);
        } else if (i == 4) {
            PreviewView$a previewView$a = (PreviewView$a) target;
            o.h1_2 surfaceRequest = (o.h1_2) argument;
            previewView$a.this$0.w_3.a(surfaceRequest);
        } else if (i == 5) {
            JobService jobService = (JobInfoSchedulerService) target;
            JobParameters jobParameters = (JobParameters) argument;
            int jobFlag = JobInfoSchedulerService.f;
            // wantsReschedule is false, so the job is reported as done and is not scheduled again.
            jobService.jobFinished(jobParameters, false);
        } else if (i == 6) {
            Map.Entry entry = (Map.Entry) target;
            z9.a_2 event = (z9.a_2) argument;
            ((z9.b_2) entry.getKey()).a(event);
        } else if (i == 7) {
            va.a_2 collector = (va.a_2) target;
            xa.e_2 timer = (xa.e_2) argument;
            qa.a_2 logger = va.a_2.g;
            // Null readings are skipped, so collector.a only ever gains non-null entries.
            ya.e_2 reading = collector.b(timer);
            if (reading != null) {
                collector.a.add(reading);
            }
        } else if (i == 8) {
            va.e_2 collector = (va.e_2) this.target;
            xa.e_2 timer = (xa.e_2) this.argument;

            qa.a_2 logger = va.e_2.f;
            // Same pattern as kind 7, but the reading goes into collector.b.
            ya.b_2 reading = collector.b(timer);
            if (reading != null) {
                collector.b.add(reading);
            }

        } else {
            Activity googleLoginActivity = (GoogleLoginActivity) target;
            k5.a_2 client = (k5.a_2) argument;
            int requestCode = GoogleLoginActivity.requestCode;
            r.i_2.h(googleLoginActivity, "this$0");
            r.i_2.h(client, "$client");

            GoogleImp.Companion.log("start GoogleSignInOptions");

            Context context = client.a;
            // e() is taken as a 1-based choice: for example, 3 gives index 2 and the fallback
            // intent with the APPAUTH_SIGN_IN action, 4 gives index 3 and the plain intent, and
            // other nonzero values give the NO_IMPL action; 0 ends in an exception.
            int implementation = client.e();
            int implementationIndex = implementation - 1;
            if (implementation == 0) {
                throw null;
            }
            Intent intent;
            if (implementationIndex != 2) {
                if (implementationIndex != 3) {
                    GoogleSignInOptions signInOptions = client.d;
                    l5.l_2.a.a("getNoImplementationSignInIntent()");
                    intent = l5.l_2.a(context, signInOptions);
                    intent.setAction("com.google.android.gms.auth.NO_IMPL");
                } else {
                    intent = l5.l_2.a(context, client.d);
                }
            } else {
                GoogleSignInOptions signInOptions = client.d;
                l5.l_2.a.a("getFallbackSignInIntent()");
                intent = l5.l_2.a(context, signInOptions);
                intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
            }
            // The result comes back to the activity's onActivityResult tagged with request code
            // 1001.
            googleLoginActivity.startActivityForResult(intent, 1001);
        }
    }
}
