/*
 * Restores the user saved at sign-up by parsing the stored JSON with Gson. The field names id and
 * token must match the keys the server sent under "data".
 */
package com.belsalix.authentication;

import android.content.Context;

import com.belsalix.common.Utilities;
import com.google.gson.Gson;

/**
 * The signed-up user: the id and token the register call answered, kept as JSON under
 * "UserModel" in the app's saved data.
 */
public class UserModel {

    private String id;
    private String token;

    /**
     * Reads the saved user.
     */
    public static UserModel getInstance(Context context) {
        return new Gson().fromJson(Utilities.getSaveData(context, "UserModel"), UserModel.class);
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
