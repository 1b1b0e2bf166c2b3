// Stand-in for OkGo 3.x (com.lzy.okgo), which the registry does not serve: the outcome of a request
// as callbacks see it (converted body, okhttp response, failure).
package com.lzy.okgo.model;

public final class Response<T> {
    private final T body;
    private final okhttp3.Response rawResponse;
    private final Throwable exception;

    public Response(T body, okhttp3.Response rawResponse, Throwable exception) {
        this.body = body;
        this.rawResponse = rawResponse;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    /** The HTTP status message, or the failure's message when no HTTP response came. */
    public String message() {
        if (rawResponse != null) {
            return rawResponse.message();
        }
        return exception == null ? null : exception.getMessage();
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }
}
