/*
 * Holds one tree node: its own id, the id of the level it sits in, a display title and whether it
 * has children; NestingSearchAdapter picks a level's rows by matching the parent id.
 */
package com.norlevel.app.NestingList;

/**
 * An item of the nested tree.
 * The fields are parent_id, id, title, has_child.
 */
public class NestingItem {

    private String parent_id;
    private String id;
    private String title;
    private boolean has_child;

    public NestingItem(String parent_id, String id, String title, boolean has_child) {
        this.parent_id = parent_id;
        this.id = id;
        this.title = title;
        this.has_child = has_child;
    }

    public String getParentId() {
        return this.parent_id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void SetHasChild(boolean has_child) {
        this.has_child = has_child;
    }

    public boolean getHasChild() {
        return this.has_child;
    }

    @Override
    public String toString() {
        // Joins the two with no separator, e.g. id "12" and title "Tea" give "12Tea".
        return this.id + this.title;
    }
}
