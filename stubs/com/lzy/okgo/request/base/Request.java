// Stand-in for OkGo 3.x (com.lzy.okgo), which the registry does not serve: the common part of a
// request (url, headers, params, cache key and mode). execute hands the call on to okhttp and
// delivers the outcome to the callback on the Android main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;

/**
 * Collects the url, headers, params and cache settings through chained calls; execute builds the
 * okhttp request, enqueues it, and posts onStart to the main thread, then onSuccess,
 * onCacheSuccess or onError, followed by onFinish.
 */
public abstract class Request<T, R extends Request> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String url;
    protected final Headers.Builder headers = new Headers.Builder();
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected String cacheKey;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        if (key != null && value != null) {
            headers.set(key, value);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheKey(String key) {
        this.cacheKey = key;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode mode) {
        this.cacheMode = mode;
        return (R) this;
    }

    /** The okhttp request this request stands for. */
    protected abstract okhttp3.Request buildRequest();

    /** The key its body is cached under: the one set, else the request's url. */
    protected String effectiveCacheKey(okhttp3.Request request) {
        return cacheKey != null ? cacheKey : request.url().toString();
    }

    public void execute(final Callback<T> callback) {
        MAIN.post(() -> callback.onStart(this));
        final okhttp3.Request request;
        try {
            request = buildRequest();
        } catch (RuntimeException e) {
            failed(callback, null, e, null);
            return;
        }
        final String key = effectiveCacheKey(request);
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(callback, null, e, key);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                int code = response.code();
                if (code == 404 || code >= 500) {
                    response.close();
                    failed(callback, response, new IOException("HTTP " + code + " " + response.message()), key);
                    return;
                }
                T body;
                try {
                    body = callback.convertResponse(response);
                } catch (Throwable e) {
                    failed(callback, response, e, key);
                    return;
                } finally {
                    response.close();
                }
                if (cacheMode != CacheMode.NO_CACHE && body != null) {
                    OkGo.getInstance().putCache(key, body);
                }
                Response<T> result = new Response<>(body, response, null);
                MAIN.post(() -> {
                    callback.onSuccess(result);
                    callback.onFinish();
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void failed(Callback<T> callback, okhttp3.Response raw, Throwable error, String key) {
        // This stub reads the cache only here, on failure under REQUEST_FAILED_READ_CACHE. OkGo
        // instead delivers a cached body before the request in IF_NONE_CACHE_REQUEST and
        // FIRST_CACHE_THEN_REQUEST.
        Object cached = key != null && cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE
                ? OkGo.getInstance().getCache(key) : null;
        MAIN.post(() -> {
            if (cached != null) {
                callback.onCacheSuccess(new Response<>((T) cached, null, null));
            } else {
                callback.onError(new Response<>(null, raw, error));
            }
            callback.onFinish();
        });
    }
}
