package com.vm.shadowsocks.api;

import okhttp3.Call;
import okhttp3.Response;

/**
 * What a call answers, handed to the main thread by {@link OKHttpUtil}.
 */
public abstract class CallBackUtil<T> {

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);

    /**
     * Runs on the call's thread; what it returns goes to {@link #onResponse}.
     */
    abstract T onParseResponse(Response response) throws Exception;

    /**
     * The body on HTTP 200, else the status code as text.
     */
    public abstract static class CallBackString extends CallBackUtil<String> {
        @Override
        String onParseResponse(Response response) throws Exception {
            return response.code() == 200 ? response.body().string() : String.valueOf(response.code());
        }
    }

    /**
     * The response itself, its body read into memory so that it can be read on the main thread.
     */
    public abstract static class CallBackDefault extends CallBackUtil<Response> {
        @Override
        Response onParseResponse(Response response) throws Exception {
            return response.newBuilder()
                    .body(okhttp3.ResponseBody.create(response.body().bytes(), response.body().contentType()))
                    .build();
        }
    }
}
