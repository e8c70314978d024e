// Stand-in for the Zendesk SDK's callback (com.zendesk.service.ZendeskCallback, not on Maven Central): each
// call of the Zendesk stand-in answers one of the two, once, on the main thread.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
