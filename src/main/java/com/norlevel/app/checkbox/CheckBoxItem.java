package com.norlevel.app.checkbox;

/**
 * An item of CheckBoxView's list. Items with the same id are equal, so the adapters' contains,
 * remove and indexOf find an item by its id.
 */
public class CheckBoxItem {
    private int id;
    private String title;

    public CheckBoxItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CheckBoxItem && ((CheckBoxItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
