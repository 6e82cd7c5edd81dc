/*
 * Holds one menu header: its display name and the drawable resource id of its icon. The adapter
 * uses instances as map keys, and without an equals override, lookups match by instance.
 */
package com.draledex.lib.ui.mainActivity.expandableListAdapter;

public class ExpandedMenuModel {

    String iconName = "";
    int iconImg = -1; // menu icon resource id

    public ExpandedMenuModel(String iconName, int iconImg) {
        this.iconName = iconName;
        this.iconImg = iconImg;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public int getIconImg() {
        return iconImg;
    }

    public void setIconImg(int iconImg) {
        this.iconImg = iconImg;
    }
}
