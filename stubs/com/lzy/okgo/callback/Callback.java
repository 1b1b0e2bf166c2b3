// Stand-in for OkGo 3.x (com.lzy.okgo), which the registry does not serve: the callback of a request.
// All methods but convertResponse are called on the Android main thread, in the order
// onStart, then onSuccess / onCacheSuccess / onError, then onFinish.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onCacheSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    /** Turns the okhttp response into the body type; runs on the network thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
