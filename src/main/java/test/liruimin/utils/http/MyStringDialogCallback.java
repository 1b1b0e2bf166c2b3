/*
 * Adapts OkGo's StringCallback into two simpler abstract hooks that take only strings: a
 * successful or cached response hands its body to onSuccess(String), and a failed one logs the raw
 * response and hands the response message to onError(String). Subclasses implement just those two
 * hooks.
 */
package test.liruimin.utils.http;

import android.content.Context;
import android.util.Log;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 *  在StringCallback的基础上延伸
 */
public abstract class MyStringDialogCallback extends StringCallback {
    private boolean dialog = true;
    private Context context;

    public MyStringDialogCallback(Context context) {
        this.context = context;
    }

    public MyStringDialogCallback(Context context, boolean dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    public void initProgressDialog() {

    }

    protected abstract void onSuccess(String s) ;

    protected abstract void onError(String s) ;

    @Override
    public void onStart(Request<String, ? extends Request> request) {
        super.onStart(request);
    }

    @Override
    public void onCacheSuccess(Response<String> response) {
        super.onCacheSuccess(response);
        // Cached bodies reach the same onSuccess(String) hook as network bodies, so a subclass
        // cannot tell them apart.
        onSuccess(response.body());
    }

    @Override
    public void onSuccess(Response<String> response) {
        onSuccess(response.body());
    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);
        Log.e("test", String.valueOf(response.getRawResponse()));
        // The error hook receives the response message, not the body.
        onError(response.message());
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

}
