package app.network;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

public class PerfResponseHandler<T> implements ResponseHandler<T> {

  // The underlying ResponseHandler to delegate to.
  public final ResponseHandler<? extends T> delegate;

  // A timer that keeps track of time elapsed to complete.
  public final xa.e_2 timer;

  // The metric builder used to gather information of the response received.
  public final ra.b_2 metrics;

  public PerfResponseHandler(
      final ResponseHandler<? extends T> delegate,
      final xa.e_2 timer,
      final ra.b_2 metrics) {
    this.delegate = delegate;
    this.timer = timer;
    this.metrics = metrics;
  }

  /**
   * Records the response code, content length and content type fields to update them in network
   * request metrics. Those fields are obtained from the HttpResponse.
   *
   * @param response the {@link HttpResponse} to read response code, content length from.
   */
  @Override
  public T handleResponse(final HttpResponse response) throws IOException {
    // The end time is stamped before the delegate runs, so the delegate's own processing is not
    // counted.
    metrics.i(timer.a());
    metrics.d(response.getStatusLine().getStatusCode());

    // Length and type are set only when h_2 returns non-null; otherwise they stay unset.
    Long contentLength = h_2.a(response);
    if (contentLength != null) {
      metrics.h(contentLength);
    }

    String contentType = h_2.b(response);
    if (contentType != null) {
      metrics.g(contentType);
    }

    // b() runs before delegating, so it has already run even if the delegate then throws.
    metrics.b();

    return delegate.handleResponse(response);
  }
}
