/*
 * Has no setters and no constructor arguments. Gson sets the private fields directly, so a missing
 * JSON key leaves its field null.
 */
package com.belsalix.inbox;

/**
 * A message row: an inbox message, a poke or a tweet (Gson fills the fields from the JSON keys of
 * the same names). picture is a full URL or empty.
 */
public class InboxModel {

    private String title;
    private String message;
    private String picture;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPicture() {
        return picture;
    }
}
