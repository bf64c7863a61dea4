package com.torralia.android.app.model;

/**
 * One item of the home grid. The key tells HomeActivity where the item leads.
 */
public class NavItem {

    private final String title;
    private final int iconResId;
    private final String key;

    public NavItem(String title, int iconResId, String key) {
        this.title = title;
        this.iconResId = iconResId;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getKey() {
        return key;
    }
}
