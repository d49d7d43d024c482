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
     * Reads the saved user. Before sign-up this is an empty model whose id and token are null.
     */
    public static UserModel getInstance(Context context) {
        String json = Utilities.getSaveData(context, "UserModel");
        return json == null ? new UserModel() : new Gson().fromJson(json, UserModel.class);
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
