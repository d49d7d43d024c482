/*
 * Wraps JsonObjectRequest so callers choose the method with a boolean and supply a one-method
 * listener. The parsed answer is passed straight through, and the tag lets the queue group or
 * cancel one screen's requests.
 */
package com.belsalix.common.async;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A Volley JSON request: a GET when isGet is true, otherwise a POST of body as JSON. The answer
 * must be a JSON object. The request carries tag as its Volley tag.
 */
public class AsyncHttpJSONRequest extends JsonObjectRequest {

    public AsyncHttpJSONRequest(Context context, String tag, String url, JSONObject body, boolean isGet,
                                final HttpJSONResponseListener listener, Response.ErrorListener errorListener) {
        // JsonObjectRequest needs a Response.Listener, so this adapter exists only to forward the
        // parsed object to the caller's listener.
        super(isGet ? Method.GET : Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }
        }, errorListener);
        setTag(tag);
    }

    public interface HttpJSONResponseListener {
        void onResponse(JSONObject response);
    }
}
