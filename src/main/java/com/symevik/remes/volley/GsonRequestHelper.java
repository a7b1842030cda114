/*
 * Sends GET or form POST requests through the app-wide Volley queue from RemesApp and turns each
 * JSON reply into an instance of the caller's class with Gson. sendPOSTRequest and sendGETRequest
 * both go through send, which may show a progress dialog and then enqueues an inner GsonRequest.
 * That request adds the token headers, parses the reply on Volley's worker thread, dismisses the
 * dialog and delivers success or error to the OnResponseListener. All requests from one helper
 * share the listener and the dialog field, so a later send replaces the dialog reference, and each
 * reply goes to whichever listener is set when it is delivered.
 */
package com.symevik.remes.volley;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.utils.SPHelper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 发送表单请求，并用Gson把返回的JSON解析成指定的实体类
 */
public class GsonRequestHelper {

    private final Context context;
    private OnResponseListener onResponseListener;
    private ProgressDialog progressDialog;

    public GsonRequestHelper(Context context) {
        this.context = context;
    }

    public void setOnResponseListener(OnResponseListener onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    public void sendPOSTRequest(String url, Class<?> clazz, Map<String, String> params, boolean showDialog, Object tag) {
        send(Request.Method.POST, url, clazz, params, showDialog, tag);
    }

    public void sendGETRequest(String url, Class<?> clazz, boolean showDialog, Object tag) {
        send(Request.Method.GET, url, clazz, null, showDialog, tag);
    }

    private void send(int method, String url, Class<?> clazz, Map<String, String> params, boolean showDialog, Object tag) {
        // A dialog needs an Activity window, so it is shown only when the context is an Activity
        // that is not finishing; otherwise the request goes out without one.
        if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            // The dialog is indeterminate and cancelable: back dismisses it but leaves the request
            // running.
            progressDialog = ProgressDialog.show(context, null, "加载中...", true, true);
        }
        GsonRequest request = new GsonRequest(method, url, clazz, params);
        // A tag lets the queue's cancelAll(tag) drop the request later; a null tag leaves the
        // request untagged.
        if (tag != null) {
            request.setTag(tag);
        }
        RemesApp.getQueue().add(request);
    }

    private void dismissDialog() {
        // Checked on delivery, because back may already have dismissed the dialog, or it was never
        // shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // 页面已关闭
            }
        }
    }

    /**
     * 请求回调
     */
    public interface OnResponseListener {
        void onSuccess(Object response);

        void onError(VolleyError error);
    }

    private class GsonRequest extends Request<Object> {
        private final Class<?> clazz;
        private final Map<String, String> params;

        GsonRequest(int method, String url, Class<?> clazz, Map<String, String> params) {
            // Network failures, and parse failures returned by parseNetworkResponse, arrive here
            // on the main thread.
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissDialog();
                    if (onResponseListener != null) {
                        onResponseListener.onError(error);
                    }
                }
            });
            this.clazz = clazz;
            this.params = params;
            // Caching is off, so every send reaches the server.
            setShouldCache(false);
        }

        @Override
        protected Map<String, String> getParams() {
            // Only POST puts these in the body; GET passes null, and Volley then sends no body.
            return params;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            // Read when the request is performed, so requests sent after a login carry the new
            // token.
            headers.put("Access-Token", SPHelper.getUid());
            headers.put("from", "android");
            return headers;
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                // The body is decoded as UTF-8, whatever charset the response headers name.
                String json = new String(response.data, StandardCharsets.UTF_8);
                return Response.success(new Gson().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
            } catch (RuntimeException e) {
                // Gson's JsonSyntaxException, like any other runtime error here, becomes a
                // ParseError that reaches onError.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(Object response) {
            // Runs on the main thread with the parsed object, which callers cast back to the class
            // they passed.
            dismissDialog();
            if (onResponseListener != null) {
                onResponseListener.onSuccess(response);
            }
        }
    }
}
