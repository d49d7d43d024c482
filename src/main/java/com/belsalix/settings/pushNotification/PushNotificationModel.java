/*
 * Holds one push notification option: an id, a title, an icon resource and the on or off flag,
 * with only the flag changeable after construction.
 */
package com.belsalix.settings.pushNotification;

/**
 * One push notification option. Kept with Gson under "pushList", so the field names are the
 * stored JSON keys: id, title, icon, isChecked.
 */
public class PushNotificationModel {
    /**
     * Has no getter; it is kept so that it is written out with the other fields.
     */
    private String id;
    private String title;
    private int icon;
    private boolean isChecked;

    public PushNotificationModel(String id, String title, int icon, boolean isChecked) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.isChecked = isChecked;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * The only mutator; flipping it does not redraw rows, so the caller must notify the adapter.
     */
    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
