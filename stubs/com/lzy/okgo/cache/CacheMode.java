// Stand-in for OkGo 3.x (com.lzy.okgo), which the registry does not serve: how a request uses the response cache.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** No cache read or written (the default). */
    NO_CACHE,
    /** Successful bodies are cached under the request's cache key; when the request fails, the cached body is delivered instead. */
    REQUEST_FAILED_READ_CACHE
}
