/*
 * A plain stand-in for Google Play services' push service (Google Cloud Messaging), which is not
 * served, so the app's code can run. It is not Google's library: it holds only the members the app
 * calls. register hands out a fresh registration id without any network; getMessageType reads a
 * push intent's message type.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * register ignores the sender ids and never fails, unlike Google's, which gets the id from the
 * server and may throw IOException.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * The push intent's "message_type" extra; a plain message when the extra is absent.
     */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * Returns a new registration id, e.g. "reg-0f8fad5b-d9cb-469f-a165-70867728950e".
     */
    public String register(String... senderIds) throws IOException {
        return "reg-" + UUID.randomUUID().toString();
    }
}
