/*
 * Holds one settings row as fixed values set in the constructor; it has no setters.
 */
package com.belsalix.settings;

/**
 * One settings row: title, a one-line description and an icon.
 */
public class SettingsModel {
    private String title;
    private String description;
    /**
     * A drawable resource id, passed straight to ImageView.setImageResource by SettingsAdapter.
     */
    private int icon;

    /**
     * Every field is final in practice: nothing in the class changes it after construction.
     */
    public SettingsModel(String title, String description, int icon) {
        this.title = title;
        this.description = description;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIcon() {
        return icon;
    }
}
