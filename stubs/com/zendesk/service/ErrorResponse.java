// Stand-in for the Zendesk SDK's error (com.zendesk.service.ErrorResponse): an HTTP-like status and a reason.
package com.zendesk.service;

public interface ErrorResponse {
    String getReason();

    int getStatus();

    boolean isNetworkError();
}
