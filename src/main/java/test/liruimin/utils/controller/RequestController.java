/*
 * Sends POST, GET and multipart upload requests through OkGo and passes each outcome to one
 * RequestListener, tagged with the caller's id so one listener can tell concurrent requests apart.
 * Each method builds a request and executes it with a StringCallback. The callback calls
 * requestStart first, then requestSuccess or requestError. POST and GET attach the token saved in
 * SPUtils as a header and fall back to a cached body when the network fails.
 */
package test.liruimin.utils.controller;

import android.content.Context;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.Map;

import com.blankj.utilcode.util.SPUtils;
import test.liruimin.utils.utils.StringUtils;

public class RequestController {

    /**
     * Shared by all requests; the id passed back is the only thing that tells callers which
     * request a callback belongs to.
     */
    private RequestListener requestListener;
    /**
     * Used only by post to show its error toast.
     */
    private Context context;

    public RequestController(RequestListener requestListener, Context context) {
        this.requestListener = requestListener;
        this.context = context;
    }

    public void post(Map<String, String> params, String url, final int id) {

        PostRequest request = OkGo.post(url);
        if (params != null) {
            request.params(params);
        }

        // The header is only added when a token is saved, so POSTs without a saved token go out
        // without it; get sends the header unconditionally.
        String token = SPUtils.getInstance().getString("token");
        if (!StringUtils.isEmpty(token)) {
            request.headers("token", token);
        }

        // Tries the network first and reads the cache only when that fails.
        request.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                requestListener.requestSuccess(response.body(), id);
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                requestListener.requestStart(id);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                // A cached body goes to requestSuccess just like a fresh one, so the listener
                // cannot tell stale data from new.
                requestListener.requestSuccess(response.body(), id);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                requestListener.requestError(response.body(), id);
                // Only post shows a toast on error; get and uploadFile leave error display to the
                // listener.
                Toast.makeText(context, "网络开小差了", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void get(Map<String, String> params, String url, final int id) {

        GetRequest request = OkGo.get(url);
        // The cache is keyed on the url and the params, so each set of params has its own cached body.
        request.cacheKey(params == null ? url : url + params.toString());
        request.headers("token", SPUtils.getInstance().getString("token"));
        if (params != null) {
            request.params(params);
        }

        request.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                requestListener.requestSuccess(response.body(), id);
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                requestListener.requestStart(id);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                requestListener.requestSuccess(response.body(), id);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                requestListener.requestError(response.body(), id);
            }
        });
    }

    /**
     * Sends params and an optional file as one multipart POST, with the file under fileKey; no
     * token header or cache mode is set here.
     */
    public void uploadFile(Map<String, String> params, String url, File file, String fileKey, final int id) {

        PostRequest request = OkGo.post(url);
        if (file != null) {
            request.params(fileKey, file);
        }
        request.isMultipart(true);
        request.params(params);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                requestListener.requestSuccess(response.body(), id);
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                requestListener.requestStart(id);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                requestListener.requestSuccess(response.body(), id);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                requestListener.requestError(response.body(), id);
            }
        });
    }

    /**
     * Callbacks arrive with the id given to post, get or uploadFile; requestStart comes before the
     * success or error call for that request.
     */
    public interface RequestListener {
        void requestSuccess(String body, int id);

        void requestError(String body, int id);

        void requestStart(int id);
    }
}
