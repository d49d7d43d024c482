/*
 * An immutable pair of title text and icon drawable resource id, read by NavigationDrawerAdapter
 * for each row.
 */
package com.belsalix.drawer;

/**
 * One navigation drawer row: the title shown and the icon, a state-list drawable that follows
 * the row's activated state.
 */
public class NavigationDrawerModel {
    private String title;
    private int icon;

    public NavigationDrawerModel(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
