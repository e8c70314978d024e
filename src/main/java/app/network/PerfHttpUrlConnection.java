/*
 * Wraps an HttpURLConnection, forwarding each call to it while feeding the metrics object and
 * timer given at construction. Methods that read the response first run initMetrics, which stores
 * the connect start once and reports the request method, and then report the response code. Stream
 * results are wrapped in a_2 or b_2 together with metrics and timer. Other content has its type,
 * its length and timer.a() reported, and metrics.b() is called at once. Each IOException from the
 * connection passes timer.a() to metrics.i and metrics to h_2.c before it is rethrown.
 */
package app.network;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.Permission;

public class PerfHttpUrlConnection {

  public static final qa.a_2 logger = qa.a_2.d();

  public final HttpURLConnection connection;
  public final ra.b_2 metrics;
  public final xa.e_2 timer;
  /**
   * -1 means unset. connect or initMetrics fills it once from timer.f after calling timer.c(), and
   * later calls leave it alone.
   */
  public long connectStart = -1;
  /**
   * -1 means unset. Whichever of getResponseCode or getResponseMessage runs first stores timer.a()
   * here, and later calls keep that value.
   */
  public long responseStart = -1;

  public PerfHttpUrlConnection(
      final HttpURLConnection connection,
      final xa.e_2 timer,
      final ra.b_2 metrics) {
    this.connection = connection;
    this.metrics = metrics;
    this.timer = timer;

    // The URL string is handed to metrics.k at once, before any connect.
    metrics.k(connection.getURL().toString());
  }

  public int getResponseCode() throws IOException {
    initMetrics();

    if (responseStart == -1) {
      // Records the response start time.
      responseStart = timer.a();
      metrics.j(responseStart);
    }

    try {
      int httpResonseCode = connection.getResponseCode();
      metrics.d(httpResonseCode);
      return httpResonseCode;
    } catch (IOException e) {
      metrics.i(timer.a());
      h_2.c(metrics);
      throw e;
    }
  }

  public Object getContent() throws IOException {
    initMetrics();
    // This read sits outside the try, so an IOException here propagates without the metrics.i and
    // h_2.c steps.
    metrics.d(connection.getResponseCode());
    Object content;
    try {
      content = connection.getContent();
    } catch (IOException e) {
      metrics.i(timer.a());
      h_2.c(metrics);
      throw e;
    }

    if (content instanceof InputStream) {
      metrics.g(connection.getContentType());
      content = new a_2((InputStream) content, metrics, timer);
    } else {
      metrics.g(connection.getContentType());
      metrics.h(connection.getContentLength());
      metrics.i(timer.a());
      metrics.b();
    }

    return content;
  }

  public Object getContent(@SuppressWarnings("rawtypes") final Class[] types) throws IOException {
    initMetrics();
    metrics.d(connection.getResponseCode());
    Object content;
    try {
      content = connection.getContent(types);
    } catch (IOException e) {
      metrics.i(timer.a());
      h_2.c(metrics);
      throw e;
    }

    if (content instanceof InputStream) {
      metrics.g(connection.getContentType());
      content = new a_2((InputStream) content, metrics, timer);
    } else {
      metrics.g(connection.getContentType());
      metrics.h(connection.getContentLength());
      metrics.i(timer.a());
      metrics.b();
    }

    return content;
  }

  public boolean getDoOutput() {
    return connection.getDoOutput();
  }

  public InputStream getErrorStream() {
    initMetrics();
    // Unlike the other readers, this method swallows a failure to get the response code and logs
    // it only when logger.b is set.
    try {
      metrics.d(connection.getResponseCode());
    } catch (IOException e) {
      if (logger.b) {
        Log.d("FirebasePerformance", "IOException thrown trying to obtain the response code");
      }
    }
    InputStream errorStream = connection.getErrorStream();
    // A null error stream is returned as it is rather than wrapped.
    if (errorStream != null) {
      return new a_2(errorStream, metrics, timer);
    } else {
      return errorStream;
    }
  }

  @Override
  public boolean equals(final Object object) {
    return connection.equals(object);
  }

  public InputStream getInputStream() throws IOException {
    initMetrics();
    // Code and content type are read before the try, so an IOException from either skips the
    // metrics.i and h_2.c steps.
    metrics.d(connection.getResponseCode());
    metrics.g(connection.getContentType());
    try {
      InputStream inputStream = connection.getInputStream();
      return new a_2(inputStream, metrics, timer);
    } catch (IOException e) {
      metrics.i(timer.a());
      h_2.c(metrics);
      throw e;
    }
  }

  /**
   * Does not call initMetrics, so neither the connect start nor the request method is reported
   * here.
   */
  public OutputStream getOutputStream() throws IOException {
    try {
      OutputStream outputStream = connection.getOutputStream();
      return new b_2(outputStream, metrics, timer);
    } catch (IOException e) {
      metrics.i(timer.a());
      h_2.c(metrics);
      throw e;
    }
  }

  public Permission getPermission() throws IOException {
    try {
      Permission permission = connection.getPermission();
      return permission;
    } catch (IOException e) {
      metrics.i(timer.a());
      h_2.c(metrics);
      throw e;
    }
  }

  @Override
  public int hashCode() {
    return connection.hashCode();
  }

  public String getRequestMethod() {
    return connection.getRequestMethod();
  }

  public void connect() throws IOException {
    if (connectStart == -1) {
      timer.c();
      connectStart = timer.f;
      metrics.f(connectStart);
    }

    try {
      connection.connect();
    } catch (IOException e) {
      metrics.i(timer.a());
      h_2.c(metrics);
      throw e;
    }
  }

  public String getResponseMessage() throws IOException {
    initMetrics();
    if (responseStart == -1) {
      // Records the response start time.
      responseStart = timer.a();
      metrics.j(responseStart);
    }

    try {
      String message = connection.getResponseMessage();
      metrics.d(connection.getResponseCode());
      return message;
    } catch (IOException e) {
      metrics.i(timer.a());
      h_2.c(metrics);
      throw e;
    }
  }

  // Records the connect start time if not yet set, and the request method.
  public final void initMetrics() {
    if (connectStart == -1) {
      timer.c();
      connectStart = timer.f;
      metrics.f(connectStart);
    }

    // Example: a null method with doOutput true reports POST, and a null method with doOutput
    // false reports GET. Any non-null method is reported as it is.
    String requestMethod = getRequestMethod();
    if (requestMethod != null) {
      metrics.c(requestMethod);
    } else if (getDoOutput()) {
      metrics.c("POST");
    } else {
      metrics.c("GET");
    }
  }

  @Override
  public String toString() {
    return connection.toString();
  }
}
