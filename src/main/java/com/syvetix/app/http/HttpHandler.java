/*
 * Turns Retrofit's two callbacks into two hooks for subclasses: onSuccess for a usable body and
 * onFinish for every completed call. onResponse decides success itself, so an HTTP 200 whose body
 * has a nonzero ret still counts as a failure.
 */
package com.syvetix.app.http;

import android.support.annotation.NonNull;

import com.syvetix.app.http.response.BaseJsonResp;
import com.syvetix.app.util.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * retrofit 回调。成功：HTTP 成功且返回体 ret 为 0。
 * onSuccess 只在成功时调用，onFinish 总会调用（网络失败时 response 为 null）。
 */
public class HttpHandler<T extends BaseJsonResp> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A missing body counts as failure, so onSuccess never receives null.
        boolean success = response.isSuccessful() && response.body() != null && response.body().ret == 0;
        if (success) {
            onSuccess(call, response.body());
        }
        onFinish(success, call, response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        LogUtil.d(HttpHandler.class, call.request().url() + " " + t);
        onFinish(false, call, null);
    }

    public void onSuccess(Call<T> call, @NonNull T response) {
    }

    public void onFinish(boolean success, Call<T> call, Response<T> response) {
        LogUtil.d(HttpHandler.class, call.request().url() + " success=" + success);
    }
}
