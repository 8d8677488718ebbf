/*
 * Holds the data for one drawer menu row: a display name or string resource id, an id, a row type
 * and an on/off flag. getLayoutResource maps the row type to its layout. The fields are public and
 * set only by the constructors. Any field a constructor leaves out keeps its default: null for
 * name, 0 for the ints, and true for optionOn.
 */
package com.quavomex.buttonview.menuitems;

import com.quavomex.buttonview.R;

public class DrawerMenuItem {
    public String name;
    public int stringId, id;
    public ListItemType listItemType;
    /**
     * Only the two constructors that take a boolean change this from true.
     */
    public boolean optionOn = true;

    /**
     * Leaves name null and both ints 0, as needed for rows with only a type, such as empty rows.
     */
    public DrawerMenuItem(ListItemType listItemType) {
        this.listItemType = listItemType;
    }

    public DrawerMenuItem(String name, int stringId, int id,
                          ListItemType listItemType, boolean optionOn) {
        this.optionOn = optionOn;
        this.id = id;
        this.name = name;
        this.stringId = stringId;
        this.listItemType = listItemType;
    }

    public DrawerMenuItem(String name, ListItemType listItemType,
                          boolean optionOn) {
        this.optionOn = optionOn;
        this.name = name;
        this.listItemType = listItemType;
    }

    public DrawerMenuItem(String name, int stringId, ListItemType listItemType) {
        this.name = name;
        this.stringId = stringId;
        this.listItemType = listItemType;
    }

    public DrawerMenuItem(String name, ListItemType listItemType) {
        this.name = name;
        this.listItemType = listItemType;
    }

    public DrawerMenuItem(int stringId, ListItemType listItemType) {
        this.stringId = stringId;
        this.listItemType = listItemType;
    }

    /**
     * The four constants each have their own case. A null listItemType makes the switch throw
     * NullPointerException before any case is reached.
     */
    public int getLayoutResource() {
        switch (listItemType) {
            case ITEM_EMPTY:
                return R.layout.adapter_empty_item;
            case ITEM_TOGGLE:
                return R.layout.adapter_toggle_item;
            case ITEM_TITLE:
                return R.layout.adapter_title_item;
            case ITEM_NORMAL:
                return R.layout.adapter_normal_item;
            default:
                return R.layout.adapter_item;
        }
    }

    /**
     * Each constant chooses one row layout in getLayoutResource.
     */
    public enum ListItemType {
        ITEM_TITLE,
        ITEM_EMPTY,
        ITEM_NORMAL,
        ITEM_TOGGLE
    }
}
