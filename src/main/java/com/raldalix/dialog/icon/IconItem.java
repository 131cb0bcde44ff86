/*
 * Holds one grid entry's title and icon resource id, which IconGridDialog copies into adapter
 * rows. The position field defaults to 0.
 */
package com.raldalix.dialog.icon;

public class IconItem {

    public int position;
    public String title;
    public int icon;

    public IconItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "Item{" +
                "position=" + position +
                ", title='" + title + '\'' +
                ", icon=" + icon +
                '}';
    }
}
