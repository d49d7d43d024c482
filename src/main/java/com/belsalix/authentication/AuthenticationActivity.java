/*
 * Collects a name and an email and registers the user in one POST, together with the team ids and
 * push id passed in by the previous screen. signUp builds the JSON body and sends it through the
 * shared Volley queue. On success it stores the server's user data and the login flag, then
 * replaces itself with MainActivity. Failures produce only toasts, for a missing connection, a 400
 * or a 403. Any other outcome leaves the form as it was, so the user can tap again.
 */
package com.belsalix.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belsalix.AppController;
import com.belsalix.MainActivity;
import com.belsalix.R;
import com.belsalix.common.Utilities;
import com.belsalix.common.async.AsyncHttpJSONRequest;
import com.belsalix.common.views.CustomButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of the first run. PickYourTeamActivity starts it with "ids" (a JSON array of the
 * ticked team ids, e.g. ["3","7"]) and "regId" (the push registration id). Sign Up registers the
 * user with both, keeps the returned UserModel and opens the main screen.
 */
public class AuthenticationActivity extends AppCompatActivity {
    private static final String TAG = AuthenticationActivity.class.getSimpleName();

    private Toolbar toolbar;
    private EditText name, email;
    private CustomButton signUpBtn;
    /**
     * Holds JSON array text that signUp parses again on each tap. If the text is malformed, signUp
     * throws JSONException and sends nothing.
     */
    private String ids;
    private String regId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Both extras are read once here, and every tap of Sign Up reuses the stored values.
        Bundle bundle = getIntent().getExtras();
        ids = bundle.getString("ids");
        regId = bundle.getString("regId");

        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        signUpBtn = (CustomButton) findViewById(R.id.signUpBtn);
        // No checks here: the server answers 400 for an empty name or email, shown as "In valid".
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp(name.getText().toString(), email.getText().toString());
            }
        });
    }

    /**
     * Posts {"name","email","registration_id","teams":[ids]} to users/register. The answer's
     * "data" ({"id","token"}) is kept as "UserModel" and "isLoggedInn" becomes "True", so the next
     * launch goes straight to the main screen.
     */
    public void signUp(String userName, String userEmail) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", userName);
            jsonObject.put("email", userEmail);
            jsonObject.put("registration_id", regId);
            // Reparsing ids sends the teams as a real JSON array rather than a quoted string. For
            // example, ids ["3","7"] gives "teams":["3","7"].
            jsonObject.put("teams", new JSONArray(ids));

            // base_url_post is used as a format string, with "users/register" as its argument.
            String url = getActivity().getResources().getString(R.string.base_url_post, "users/register");

            // false selects POST, and TAG becomes the request's Volley tag.
            AsyncHttpJSONRequest asyncHttpJSONRequest = new AsyncHttpJSONRequest(getActivity(), TAG, url, jsonObject, false, new AsyncHttpJSONRequest.HttpJSONResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Utilities.printJSON("Response", response);
                    try {
                        JSONObject data = response.getJSONObject("data");
                        // Saved before the login flag, so any launch that sees "True" also finds a
                        // UserModel to read.
                        Utilities.saveData(getActivity(), "UserModel", data.toString());
                        Utilities.saveData(getActivity(), "isLoggedInn", "True");

                        // No extras: MainActivity opens on Complete Schedule.
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        startActivity(i);
                        // Finishing keeps Back on the main screen from returning here.
                        // overridePendingTransition follows startActivity and finish so that it
                        // applies to this change.
                        finish();
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    } catch (JSONException e) {
                        // A reply without a "data" object ends here: nothing is saved and the form
                        // stays open.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A connection error gets its own toast. Having no HTTP reply, it then falls
                    // into the catch below.
                    if (error instanceof NoConnectionError) {
                        Utilities.toast(getActivity(), "No internet Access, Check your internet connection.");
                    }
                    error.printStackTrace();
                    try {
                        // networkResponse is null when no HTTP reply arrived; the catch absorbs
                        // that case.
                        switch (error.networkResponse.statusCode) {
                            case 400:
                                Utilities.toast(getActivity(), "In valid");
                                break;
                            case 403:
                                Utilities.toast(getActivity(), "In Active");
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Volley delivers both callbacks on the main thread, which the toasts and
            // startActivity rely on.
            AppController.getInstance().addToRequestQueue(asyncHttpJSONRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the anonymous listeners refer to this activity without the AuthenticationActivity.this
     * qualifier.
     */
    public FragmentActivity getActivity() {
        return AuthenticationActivity.this;
    }
}
