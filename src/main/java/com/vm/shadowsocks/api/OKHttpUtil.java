/*
 * Sends HTTP calls through one shared OkHttp client. Each public overload fills the parts it lacks
 * with null and hands off to request, which builds the URL with query parameters, copies the
 * headers, adds a token and enqueues the call. The OkHttp worker thread turns the response into a
 * result through the callback's onParseResponse. Both the result and any failure are then posted
 * to the main looper, so onResponse and onFailure run on the UI thread. A 203 answer also posts
 * event 1001 before parsing.
 */
package com.vm.shadowsocks.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vm.shadowsocks.bean.DataSynEvent;
import com.vm.shadowsocks.utils.RxLoginTool;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Every server call: params go in the query, the token in the header x-auth-token (the buyer's for
 * calls whose headers carry reqType: app, else the package account's), the answer to the main thread.
 */
public class OKHttpUtil {

    /**
     * One client for all calls shares its connection and thread pools. Connecting times out after
     * 10 s and reading after 20 s.
     */
    static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void okHttpGet(String url, CallBackUtil callBack) {
        okHttpGet(url, null, null, callBack);
    }

    public static void okHttpGet(String url, Map<String, ?> params, CallBackUtil callBack) {
        okHttpGet(url, params, null, callBack);
    }

    public static void okHttpGet(String url, Map<String, ?> params, Map<String, ?> headers, CallBackUtil callBack) {
        request("GET", url, params, headers, null, callBack);
    }

    public static void okHttpPut(String url, CallBackUtil callBack) {
        okHttpPut(url, null, null, callBack);
    }

    public static void okHttpPut(String url, Map<String, ?> params, CallBackUtil callBack) {
        okHttpPut(url, params, null, callBack);
    }

    public static void okHttpPut(String url, Map<String, ?> params, Map<String, ?> headers, CallBackUtil callBack) {
        // OkHttp rejects a PUT without a body, so an empty one is sent; params still go in the
        // query string.
        request("PUT", url, params, headers, RequestBody.create(new byte[0]), callBack);
    }

    public static void okHttpDelete(String url, Map<String, ?> params, Map<String, ?> headers, CallBackUtil callBack) {
        // OkHttp accepts a null body for DELETE, so none is built.
        request("DELETE", url, params, headers, null, callBack);
    }

    public static void okHttpPostJson(String url, String json, CallBackUtil callBack) {
        okHttpPostJson(url, json, null, callBack);
    }

    public static void okHttpPostJson(String url, String json, Map<String, ?> headers, CallBackUtil callBack) {
        // JSON posts take no query params; the string is sent as the body with the UTF-8 JSON
        // media type.
        request("POST", url, null, headers, RequestBody.create(json, JSON), callBack);
    }

    public static void okHttpPutJson(String url, String json, CallBackUtil callBack) {
        okHttpPutJson(url, json, null, callBack);
    }

    public static void okHttpPutJson(String url, String json, Map<String, ?> headers, CallBackUtil callBack) {
        request("PUT", url, null, headers, RequestBody.create(json, JSON), callBack);
    }

    @SuppressWarnings("unchecked")
    private static void request(String method, String url, Map<String, ?> params, Map<String, ?> headers,
                                RequestBody body, final CallBackUtil callBack) {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, on the caller's thread,
        // before any callback runs. A query already in the URL is kept, and params are appended
        // after it.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                // String.valueOf turns a null value into "null"; addQueryParameter encodes each
                // pair. For example, {page: 1} on ".../list" gives ".../list?page=1".
                urlBuilder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).method(method, body);
        if (headers != null) {
            for (Map.Entry<String, ?> header : headers.entrySet()) {
                // header replaces an earlier value of the same name. reqType is itself sent as a
                // header like any other entry.
                builder.header(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        // Null headers always take the RxLoginTool branch. reqType must equal "app" exactly, case
        // included, to select the saved user_token.
        String token = headers != null && "app".equals(headers.get("reqType"))
                ? RxSharedPreferencesUtil.getInstance().getString("user_token") : RxLoginTool.getToken();
        // A null or empty token adds no x-auth-token header at all.
        if (!TextUtils.isEmpty(token)) {
            builder.header("x-auth-token", token);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callBack.onFailure(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A 203 answer still goes on to parsing and onResponse; the event only tells
                    // listeners.
                    if (response.code() == 203) {
                        // the token has expired
                        EventBus.getDefault().post(new DataSynEvent(1001));
                    }
                    // The body is read here, off the main thread; a raw callback type lets any
                    // parsed object pass to onResponse.
                    Object result = callBack.onParseResponse(response);
                    mainHandler.post(() -> callBack.onResponse(result));
                } catch (Exception e) {
                    // A failure while parsing, such as a body read error, reaches onFailure with
                    // the same call.
                    mainHandler.post(() -> callBack.onFailure(call, e));
                } finally {
                    // Closing after parsing frees the connection. CallBackDefault copies the body
                    // into memory first, so its result stays readable after this.
                    response.close();
                }
            }
        });
    }
}
