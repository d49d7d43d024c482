/*
 * Wraps StringRequest. Whether params is given chooses the method, and getParams hands params to
 * Volley, which form-encodes them as the POST body. Responses come back as raw strings for the
 * caller to parse, and the tag groups the request on the queue.
 */
package com.belsalix.common.async;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A Volley string request: a GET when params is null, otherwise a POST of params as a form. The
 * request carries tag as its Volley tag.
 */
public class AsyncHttpRequest extends StringRequest {

    private HashMap<String, String> params;

    public AsyncHttpRequest(Context context, String tag, String url, HashMap<String, String> params,
                            final HttpResponseListener listener, Response.ErrorListener errorListener) {
        // params is tested inside the super call, because no field can be set before super runs.
        // For example, null params give a GET with no body.
        super(params == null ? Method.GET : Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, errorListener);
        this.params = params;
        setTag(tag);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    public interface HttpResponseListener {
        void onResponse(String response);
    }
}
