/*
 * Wraps another zi.g_2 callback for one call, with its own metrics object built from perfConfig.
 * On failure it reports the request's b field (via k()) and its c field, then requestStartTime and
 * timer.a(), passes metrics to h_2.c, and forwards the error. On a response it hands the response,
 * metrics and both times to FirebasePerfOkHttpClient.a before forwarding.
 */
package app.network;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;

import zi.d0_2;
import zi.i0_2;
import zi.x_2;

/**
 * A callback which captures the network info for the request it executed.
 */
public class PerfOkHttpCallback implements zi.g_2 {

  public final zi.g_2 delegate;

  public final ra.b_2 metrics;

  public final long requestStartTime;

  public final xa.e_2 timer;

  public PerfOkHttpCallback(
      zi.g_2 delegate,
      wa.e_2 perfConfig,
      xa.e_2 timer,
      long requestStartTime) {
    this.delegate = delegate;
    this.metrics = new ra.b_2(perfConfig);

    this.requestStartTime = requestStartTime;
    this.timer = timer;
  }

  @Override
  public void onFailure(zi.f_2 call, IOException e) {
    d0_2 request = call.h();
    if (request != null) {
      x_2 url = request.b;
      if (url != null) {
        metrics.k(url.k().toString());
      }
      if (request.c != null) {
        metrics.c(request.c);
      }
    }
    metrics.f(requestStartTime);
    metrics.i(timer.a());
    h_2.c(metrics);
    delegate.onFailure(call, e);
  }

  @Override
  public void onResponse(zi.f_2 call, i0_2 response)
      throws IOException {
    // Taken before the delegate is called.
    long responseTime = timer.a();
    FirebasePerfOkHttpClient.a(response, metrics, requestStartTime, responseTime);
    delegate.onResponse(call, response);
  }
}
