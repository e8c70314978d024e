/*
 * Implements a dozen callback interfaces in one class. Each constructor stores one target and
 * fixes kind, and each interface method casts target to the type it needs and acts on it or its
 * input. apply, b, g, j and onViewTap branch on kind. a, c, d and onItemClick cast without
 * checking kind, so call them only on an instance built from the matching constructor. The work
 * includes a gzip-compressed POST and reading its status, grouping cursor rows into a map,
 * attaching future completers, deleting enqueued Crashlytics report files, releasing a latch and
 * forwarding UI taps.
 */
package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import app.share.ui.ShareRegistry;

import com.luck.picture.lib.PictureExternalPreviewActivity;
import com.luck.picture.lib.PictureSelectorPreviewWeChatStyleActivity;
import com.luck.picture.lib.adapter.PictureSimpleFragmentAdapter;
import com.luck.picture.lib.adapter.PictureWeChatPreviewGalleryAdapter;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.photoview.OnViewTapListener;
import com.fenreto.feature.youtube.YoutubePlayerActivity;
import com.fenreto.lib.common.share.CommonShareActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class MultiTaskHandler implements
        c0.b_2.c_2,
        n.a_2,
        c5.b_2.a_2,
        b5.n_2.d_2,
        b5.n_2.b_2,
        ca.a_2.a_3,
        w6.a_2,
        w6.h_2,
        OnViewTapListener,
        PictureWeChatPreviewGalleryAdapter.OnItemClickListener,
        com.google.android.youtube.player.c_2.b_2,
        androidx.activity.result.b_2 {

    /**
     * Stored as Object so every constructor can share it; the called method casts it back to the
     * type its kind implies.
     */
    public final Object target;
    /**
     * Fixed by the constructor; methods that branch on it send every value they do not test to
     * their last or default branch.
     */
    public final int kind;

    public MultiTaskHandler(a5.f_2 target) {
        kind = 7;
        this.target = target;
    }

    public MultiTaskHandler(a5.h_2 target) {
        kind = 9;
        this.target = target;
    }

    public MultiTaskHandler(SQLiteDatabase target) {
        kind = 11;
        this.target = target;
    }

    public MultiTaskHandler(b5.c_2 target) {
        kind = 8;
        this.target = target;
    }

    public MultiTaskHandler(b5.d_2 target) {
        kind = 6;
        this.target = target;
    }

    public MultiTaskHandler(b5.r_2 target) {
        kind = 10;
        this.target = target;
    }

    public MultiTaskHandler(com.google.firebase.remoteconfig.internal.a_2.a_3 target) {
        kind = 16;
        this.target = target;
    }

    public MultiTaskHandler(PictureExternalPreviewActivity.SimpleFragmentAdapter target) {
        kind = 17;
        this.target = target;
    }

    public MultiTaskHandler(PictureSelectorPreviewWeChatStyleActivity target) {
        kind = 18;
        this.target = target;
    }

    public MultiTaskHandler(PictureSimpleFragmentAdapter target) {
        kind = 19;
        this.target = target;
    }

    public MultiTaskHandler(YoutubePlayerActivity target) {
        kind = 20;
        this.target = target;
    }

    public MultiTaskHandler(CommonShareActivity target) {
        kind = 21;
        this.target = target;
    }

    public MultiTaskHandler(g9.b_2 target) {
        kind = 13;
        this.target = target;
    }

    public MultiTaskHandler(j9.i0_2 target) {
        kind = 14;
        this.target = target;
    }

    /**
     * Kind 12 is served by the default branch of apply, which fills this map from a cursor.
     */
    public MultiTaskHandler(Map target) {
        kind = 12;
        this.target = target;
    }

    public MultiTaskHandler(CountDownLatch target) {
        kind = 15;
        this.target = target;
    }

    public MultiTaskHandler(k8.a_2 target) {
        kind = 3;
        this.target = target;
    }

    public MultiTaskHandler(p.j_2 target) {
        kind = 2;
        this.target = target;
    }

    /**
     * Kind 5 is the only kind that apply sends down the HTTP branch.
     */
    public MultiTaskHandler(s4.c_2 target) {
        kind = 5;
        this.target = target;
    }

    @Override
    public Object apply(Object input) {
        // Every throwable, checked I/O exceptions included, leaves apply unchanged through
        // sneakyThrow, even though apply does not declare it.
        try {
            switch (kind) {
                case 5: {
                    s4.c_2 backend = (s4.c_2) this.target;
                    s4.c_2.a_2 request = (s4.c_2.a_2) input;
                    Objects.requireNonNull(backend);
                    z5.a_2.m("CctTransportBackend", "Making request to: %s", request.a);
                    HttpURLConnection connection = (HttpURLConnection) request.a.openConnection();
                    // The connect timeout is fixed at 30000 ms, while the read timeout comes from
                    // backend.g.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(backend.g);
                    connection.setDoOutput(true);
                    // Redirects are not followed here; a 301, 302 or 307 is returned with its
                    // Location so the caller decides where to resend.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.2"));
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    String apiKey = request.c;
                    // The API key header is sent only when the request carries one.
                    if (apiKey != null) {
                        connection.setRequestProperty("X-Goog-Api-Key", apiKey);
                    }
                    // The request body is written gzip-compressed
                    try (OutputStream outputStream = connection.getOutputStream();
                         OutputStream stream = new GZIPOutputStream(outputStream)) {
                        // Closing the gzip stream at the end of this block writes the gzip
                        // trailer, and that must happen before getResponseCode sends the request.
                        v9.a_2 encoder = backend.a;
                        t4.o_2 payload = request.b;
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
                        ((x9.d_2) encoder).a(payload, writer);
                    } catch (ConnectException | UnknownHostException e) {
                        z5.a_2.o("CctTransportBackend", "Couldn't open connection, returning with 500", e);
                        return new s4.c_2.b_2(500, null, 0L);
                    } catch (v9.c_2 | IOException e) {
                        z5.a_2.o("CctTransportBackend", "Couldn't encode request, returning with 400", e);
                        return new s4.c_2.b_2(400, null, 0L);
                    }
                    // Failures from here on are not caught locally; they propagate through
                    // sneakyThrow.
                    int responseCode = connection.getResponseCode();
                    z5.a_2.r("CctTransportBackend", "Status Code: " + responseCode);
                    z5.a_2.r("CctTransportBackend",
                            "Content-Type: " + connection.getHeaderField("Content-Type"));
                    z5.a_2.r("CctTransportBackend",
                            "Content-Encoding: " + connection.getHeaderField("Content-Encoding"));
                    if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                        String location = connection.getHeaderField("Location");
                        return new s4.c_2.b_2(responseCode, new URL(location), 0L);
                    }
                    // Any other non-200 status, such as 404, is returned with no URL and zero
                    // wait; the body is not read.
                    if (responseCode != 200) {
                        return new s4.c_2.b_2(responseCode, null, 0L);
                    }
                    // The body is decompressed only when the server labels it gzip; otherwise the
                    // raw stream is parsed.
                    try (InputStream inputStream = connection.getInputStream();
                         InputStream responseStream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                                 ? new GZIPInputStream(inputStream)
                                 : inputStream) {
                        // Field a of the parsed response becomes the wait value returned with the
                        // 200 status.
                        long nextRequestWait = ((t4.m_2) t4.s_2.a(
                                new BufferedReader(new InputStreamReader(responseStream)))).a;
                        return new s4.c_2.b_2(responseCode, null, nextRequestWait);
                    }
                }
                default: {
                    Map groups = (Map) this.target;
                    Cursor cursor = (Cursor) input;
                    r4.b_2 encoding = b5.n_2.u;
                    // Groups the (id, key, value) rows by id
                    while (cursor.moveToNext()) {
                        // Column 0 is the grouping id; columns 1 and 2 fill each entry. Rows
                        // (1,x,p), (1,y,q), (2,z,r) give map {1: two entries, 2: one entry}. The
                        // long is boxed to Long for both get and put, so lookups match earlier
                        // inserts.
                        long id = cursor.getLong(0);
                        Set set = (Set) groups.get(id);
                        if (set == null) {
                            set = new HashSet<>();
                            groups.put(id, set);
                        }
                        set.add(new b5.n_2.c_2(cursor.getString(1), cursor.getString(2), null));
                    }
                    // The map is filled in place; the cursor is neither closed nor rewound here.
                    return null;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Kinds 1 and 2 store the completer under the target's lock and return a fixed label; every
     * other kind passes the future and completer to s.f_2.d and returns a label naming the future.
     */
    @Override
    public Object b(c0.b_2.a_2 completer) {
        int i = this.kind;
        if (i == 1) {
            o.x0_2 reader = (o.x0_2) this.target;
            synchronized (reader.a) {
                reader.b = completer;
            }
            return "ProcessingImageReader-close";
        } else if (i == 2) {
            p.j_2 surface = (p.j_2) this.target;
            synchronized (surface.a) {
                surface.c = completer;
            }
            return "DeferrableSurface-termination(" + surface + ")";
        } else {
            k8.a_2 future = (k8.a_2) this.target;
            s.f_2.d(false, future, s.f_2.a, completer, r.d_2.h());
            return "nonCancellationPropagating[" + future + "]";
        }
    }

    /**
     * The activity is finished before the result is dispatched. If key is null, no result is
     * dispatched and the method ends by throwing.
     */
    @Override
    public void a(Object result) {
        CommonShareActivity commonShareActivity = (CommonShareActivity) this.target;
        androidx.activity.result.a_2 activityResult = (androidx.activity.result.a_2) result;
        int defaultValue = CommonShareActivity.DEFAULT_VALUE;
        r.i_2.h(commonShareActivity, "this$0");
        commonShareActivity.finish();
        ShareRegistry shareRegistry = ShareRegistry.INSTANCE;
        String key = commonShareActivity.key;
        if (key != null) {
            ShareRegistry.dispatchResult(shareRegistry, key, ShareRegistry.Result.Finished.INSTANCE,
                    commonShareActivity.shareItem, false, 8);
        } else {
            r.i_2.p("mKey");
            throw null;
        }
    }

    @Override
    public void c(ca.b_2 provider) {
        g9.b_2 nativeComponent = (g9.b_2) this.target;
        Objects.requireNonNull(nativeComponent);
        // Level 3 is Log.DEBUG, so the message is written only when debug logging is enabled for
        // this tag.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null);
        }
        // Whatever provider.get() returns is cast to g9.a_2 and stored in the component's b
        // reference.
        nativeComponent.b.set((g9.a_2) provider.get());
    }

    /**
     * The input and the loaded table are not used; the returned task depends only on the stored
     * response.
     */
    @Override
    public w6.i_2 d(Object input) {
        com.google.firebase.remoteconfig.internal.a_2.a_3 response =
                (com.google.firebase.remoteconfig.internal.a_2.a_3) this.target;
        bb.e_2 value = (bb.e_2) input;

        int[] table = com.google.firebase.remoteconfig.internal.a_2.j_4;

        return w6.l_2.e(response);
    }

    @Override
    public Object g() {
        // Kinds 6 and 8 return their target's result, kind 7 returns null after calling i.b(), and
        // any other kind returns null after the loop in the default branch.
        switch (kind) {
            case 6:
                return ((b5.d_2) this.target).w();
            case 7:
                ((a5.f_2) this.target).i.b();
                return null;
            case 8:
                return ((b5.c_2) this.target).d();
            default: {
                a5.h_2 work = (a5.h_2) this.target;
                // Each context listed by work.b.N() is passed to work.c.b with 1 as its second
                // argument.
                for (u4.r_2 context : work.b.N()) {
                    work.c.b(context, 1);
                }
                return null;
            }
        }
    }

    @Override
    public Object j(w6.i_2 task) {
        switch (kind) {
            case 14: {
                Objects.requireNonNull((j9.i0_2) this.target);
                boolean enqueued = false;
                // On success the report file is deleted and true is returned, even if the delete
                // fails, which is only logged. On failure the task's exception is logged and false
                // is returned.
                if (task.m()) {
                    j9.a0_2 report = (j9.a0_2) task.i();
                    g9.d_2 logger = g9.d_2.a;
                    logger.b(android.support.v4.media.c_2.a("Crashlytics report successfully enqueued to DataTransport: ")
                            .append(report.c()).toString());
                    File reportFile = report.b();
                    if (reportFile.delete()) {
                        logger.b(android.support.v4.media.c_2.a("Deleted report file: ").append(reportFile.getPath())
                                .toString());
                    } else {
                        logger.e(android.support.v4.media.c_2.a("Crashlytics could not delete report file: ")
                                .append(reportFile.getPath()).toString());
                    }
                    enqueued = true;
                    return enqueued;
                }
                Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.h());
                return enqueued;
            }
            default: {
                CountDownLatch latch = (CountDownLatch) this.target;
                ExecutorService executorService = j9.l0_2.a;
                // Releases one count of the latch whatever the task's outcome; the task itself is
                // not inspected.
                latch.countDown();
                return null;
            }
        }
    }

    @Override
    public void onItemClick(int position, LocalMedia media, View view) {
        // Forwards the click unchanged to the activity's static C0 handler.
        PictureSelectorPreviewWeChatStyleActivity.C0((PictureSelectorPreviewWeChatStyleActivity) target, position,
                media, view);
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // Kind 17 goes to the external preview adapter; every other kind is treated as the kind 19
        // adapter.
        switch (kind) {
            case 17:
                PictureExternalPreviewActivity.SimpleFragmentAdapter.a(
                        (PictureExternalPreviewActivity.SimpleFragmentAdapter) target, view, x, y);
                return;
            default:
                PictureSimpleFragmentAdapter.c((PictureSimpleFragmentAdapter) this.target, view, x, y);
                return;
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so callers need no throws clause.
        // The declared return type only lets callers write throw sneakyThrow(...); the method
        // never returns.
        throw (T) thrown;
    }
}
