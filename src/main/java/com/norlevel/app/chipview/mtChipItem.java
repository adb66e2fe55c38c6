/*
 * Holds one entry of a tree of items: its id, its parent's id, a title and whether it has
 * children; only the child flag can change after construction.
 */
package com.norlevel.app.chipview;

public class mtChipItem
{
    private int parent_id;
    private int id;
    private String title;
    private boolean has_child;

    public mtChipItem(int pid, int id, String title,boolean has_child) {
        this.parent_id = pid;
        this.id = id;
        this.title = title;
        this.has_child = has_child;
    }

    public int getParentId() {
        return parent_id;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void SetHasChild(boolean b) { this.has_child = b; }

    public boolean getHasChild() { return this.has_child; }

    public String toString(){
        // Concatenates without a separator: id 5 and title "Books" give "5Books".
        return this.id + this.title;
    }


}
