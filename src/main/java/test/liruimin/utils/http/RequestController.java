/*
 * Wraps OkGo GET, POST and multipart-upload requests and reports each request's lifecycle to one
 * RequestListener. Every callback is tagged with the caller-supplied id, so a single listener can
 * tell several requests apart. Each method builds a request from the url, optional params and an
 * optional token header. It then executes the request with an anonymous StringCallback that
 * forwards start, success and error to the listener.
 */
package test.liruimin.utils.http;

import android.content.Context;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.Map;

import test.liruimin.utils.utils.StringUtils;

public class RequestController {
	private RequestListener requestListener;
	private Context context;

	public RequestController(RequestListener requestListener, Context context){
		this.requestListener = requestListener;
		this.context = context;
	}

	//get请求
	public void get(Map<String, String> map, String url, String token, final int id){
		GetRequest<String> stringGetRequest = OkGo.get(url);
		// The url alone is the cache key, so GETs to the same url with different params share one
		// key.
		stringGetRequest.cacheKey(url);
		// The token header is added only when StringUtils.isEmpty reports the token as non-empty;
		// otherwise the request goes out without it.
		if (!StringUtils.isEmpty(token)) {
			stringGetRequest.headers("token", token);
		}
		if (map != null) {
			stringGetRequest.params(map);
		}
		stringGetRequest.execute(new StringCallback() {
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				requestListener.requestError(response.body(), id);
			}

			@Override
			public void onStart(Request<String, ? extends Request> request) {
				super.onStart(request);
				requestListener.requestStart(id);
			}

			@Override
			public void onSuccess(Response<String> response) {
				requestListener.requestSuccess(response.body(), id);
			}
		});
	}

	//post请求
	public void post(Map<String, String> map, String url, String token, final int id){
		PostRequest<String> post = OkGo.post(url);
		if(map != null){
			post.params(map);
		}
		if (!StringUtils.isEmpty(token)) {
			post.headers("token", token);
		}
		post.execute(new StringCallback() {
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				requestListener.requestError(response.body(), id);
				// Unlike get and uploadFile, post also shows a short network-check toast on error.
				// It uses the stored context, so that context must still be able to show a Toast
				// when the request fails.
				Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart(Request<String, ? extends Request> request) {
				super.onStart(request);
				requestListener.requestStart(id);
			}

			@Override
			public void onSuccess(Response<String> response) {
				requestListener.requestSuccess(response.body(), id);
			}
		});
	}

	//上传文件
	public void uploadFile(Map<String, String> map, String url, File file, String key, final int id){
		PostRequest<String> post = OkGo.post(url);
		// With a null file only the map params are sent, still as a multipart body.
		if (file != null) {
			post.params(key, file);
		}
		post.isMultipart(true);
		post.params(map);
		post.execute(new StringCallback() {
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

			@Override
			public void onStart(Request<String, ? extends Request> request) {
				super.onStart(request);
				requestListener.requestStart(id);
			}

			@Override
			public void onSuccess(Response<String> response) {
				requestListener.requestSuccess(response.body(), id);
			}
		});
	}

	/**
	 * Implemented by the owner of a RequestController. Each id is the value that was passed to
	 * get, post or uploadFile.
	 */
	public interface RequestListener {
		void requestStart(int id);//请求开始的类型标志
		void requestSuccess(String result, int id);//请求成功类型标志
		void requestError(String result, int id);//请求错误类型标志
	}
}
