/*
 * Groups many small callbacks in one class, where the mode fixed at construction picks the
 * behaviour, and the shared KIND_n instances carry modes 0 to 11. Each interface method reads mode
 * on its own, so a value with no matching case takes that method's default branch. As a
 * transformer it turns a database open failure into a storage exception, or turns a cursor into
 * delivery contexts or a has-next flag. As a JSON parser it reads report entries, records or file
 * payloads. It also reads version data from a Context and handles account refresh results.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.util.Base64;
import android.util.JsonReader;

import com.google.firebase.FirebaseCommonRegistrar;
import com.fenreto.lib.account.AccountManager;

import account.auth.AppExecutors;
import account.auth.RefreshFinish;
import account.auth.SyncResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class DispatchAdapter implements function.Transformer,
        persistence.EventStore.Operation, platform.VersionComponent.Extractor,
        events.EventSource.Listener, reportjson.ReportJsonTransform.Parser, tasks.ResultContinuation, tasks.CompletionListener {
    public static final DispatchAdapter KIND_0 = new DispatchAdapter(0);
    public static final DispatchAdapter KIND_1 = new DispatchAdapter(1);
    public static final DispatchAdapter KIND_2 = new DispatchAdapter(2);
    public static final DispatchAdapter KIND_3 = new DispatchAdapter(3);
    public static final DispatchAdapter KIND_4 = new DispatchAdapter(4);
    public static final DispatchAdapter KIND_5 = new DispatchAdapter(5);
    public static final DispatchAdapter KIND_6 = new DispatchAdapter(6);
    public static final DispatchAdapter KIND_7 = new DispatchAdapter(7);
    public static final DispatchAdapter KIND_8 = new DispatchAdapter(8);
    public static final DispatchAdapter KIND_9 = new DispatchAdapter(9);
    public static final DispatchAdapter KIND_10 = new DispatchAdapter(10);
    public static final DispatchAdapter KIND_11 = new DispatchAdapter(11);
    public final int mode;

    public DispatchAdapter(int mode) {
        this.mode = mode;
    }

    @Override
    public Object apply(Object o) {
        // Only 0, 1 and 2 have cases, so every other mode, KIND_3 through KIND_11 included,
        // advances the cursor in the default branch.
        switch (mode) {
            case 0:
                List list = (List) o;
                StillCapture.Defaults defaults = StillCapture.DEFAULTS;
                return null;
            case 1:
                final Throwable ex = (Throwable) o;
                final transport.PayloadEncoding encoding = persistence.EventStore.ENCODING;
                // Always throws, keeping the original failure as the cause, so this mode never
                // returns a value.
                throw new storage.StorageUnavailableException("Timed out while trying to open db.", ex);
            case 2:
                final Cursor cursor = (Cursor) o;
                final transport.PayloadEncoding storeEncoding = persistence.EventStore.ENCODING;
                final ArrayList arrayList = new ArrayList();
                // Columns 1, 2 and 3 hold name, priority code and Base64 extras; for example a row
                // ("upload", 1, null) gives a context named "upload" with the priority for code 1
                // and null extras.
                while (cursor.moveToNext()) {
                    final runtime.DeliveryContext.Builder builder = runtime.DeliveryContext.builder();
                    builder.setName(cursor.getString(1));
                    builder.setPriority(scheduling.Priorities.fromCode(cursor.getInt(2)));
                    final String string = cursor.getString(3);
                    // Assumes builder() returns the implementation builder; any other builder type
                    // fails here with ClassCastException.
                    final runtime.DeliveryContextImpl.Builder implBuilder = (runtime.DeliveryContextImpl.Builder) builder;
                    // Flag 0 is Base64.DEFAULT, and a null column stays null instead of becoming
                    // an empty array.
                    implBuilder.extras = string == null ? null : Base64.decode(string, 0);
                    arrayList.add(implBuilder.build());
                }
                return arrayList;
            default:
                final Cursor cursor2 = (Cursor) o;
                // Moves one row forward and returns true only if that row exists, so an empty
                // cursor gives false.
                return cursor2.moveToNext();
        }
    }

    @Override
    public Object readFrom(JsonReader parser) throws IOException {
        // Mode 7 parses an entry, mode 8 a file payload, and every other mode a record.
        switch (mode) {
            case 7:
               return reportjson.ReportJsonTransform.parseEntry(parser);
            case 8:
                String str;
                encoding.ObjectEncoder encoder = reportjson.ReportJsonTransform.ENCODER;
                parser.beginObject();
                String filename = null;
                byte[] contents = null;
                // Unknown keys are skipped, and a repeated key overwrites the earlier value.
                while (parser.hasNext()) {
                    str = parser.nextName();
                    Objects.requireNonNull(str);
                    if (str.equals("filename")) {
                        filename = parser.nextString();
                        Objects.requireNonNull(filename, "Null filename");
                    } else if (str.equals("contents")) {
                        // Flag 2 is Base64.NO_WRAP, matching contents written without line breaks.
                        contents = Base64.decode(parser.nextString(), 2);
                        Objects.requireNonNull(contents, "Null contents");
                    } else {
                        parser.skipValue();
                    }
                }
                parser.endObject();
                // Collects the names of all missing fields so one exception can list them; with
                // both absent the message is "Missing required properties: filename contents".
                str = "";
                if (filename == null) {
                    str = " filename";
                }
                if (contents == null) {
                    str = util.Strings.concat(str, " contents");
                }
                if (!str.isEmpty()) {
                    throw new IllegalStateException(util.Strings.concat("Missing required properties:", str));
                }
                return new report.FilePayload(filename, contents, null);
            default:
               return reportjson.ReportJsonTransform.parseRecord(parser);
        }
    }

    @Override
    public tasks.AsyncResult toTask(Object o) {
        // Ignores its input and always hands back an already completed task holding null.
        return tasks.AsyncResults.completed(null);
    }

    @Override
    public String extract(Object o) {
        int mode = this.mode;
        // Mode 4 reports the target SDK as text, for example "33", or "" when the Context has no
        // application info; every other mode reports the installer package.
        if (mode == 4) {
            Context context = (Context) o;
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
        }else {
            
            final Context context2 = (Context) o;
            final String installerPackageName = context2.getPackageManager().getInstallerPackageName(context2.getPackageName());
            // The package manager returns null when no installer is recorded for this package, and
            // that case yields an empty string.
            if (installerPackageName != null) {
                return FirebaseCommonRegistrar.safeValue(installerPackageName);
            }
            return "";
        }

    }

    @Override
    public void onRefreshComplete(tasks.AsyncResult task) {
        final AccountManager instance = AccountManager.instance;
        instance.log("Refresh account " + task.isSuccessful() + "  " + task.getException());
        // The finish event is posted to the main thread before the logout check, so it is sent
        // even when a logout follows.
        AppExecutors.runOnMain(new RefreshFinish(task.isSuccessful(), task.getException()));
        try {
            // Logout happens only when the failure is a ServiceException and the current state has
            // no user; other failures just end after logging.
            if (task.getException() instanceof errors.ServiceException) {
                if (instance.getState().user == null) {
                    instance.log("Refresh account error " + task.getException());
                    AccountManager.logout$default(instance, AccountManager.LogoutReason.InvalidState, new SyncResult.ErrorUnknown((task.getException() == null ? new Throwable("refresh account error") : task.getException())), null, 4);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onEvent(events.Event obj) {
        int level = config.Settings.level;
    }
}
