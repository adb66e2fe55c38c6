/*
 * Holds the data for one navigation drawer row: a title, an icon resource, an optional tag, a
 * position and a badge count. The list adapter reads these values through the getters when it
 * binds each row. getCounter and getCounterVisibility decide whether a badge is shown, and
 * getCount supplies the text the badge displays.
 */
package com.norlevel.app.slidingmenu;

import android.content.Context;
import android.text.TextUtils;

import com.norlevel.app.util.FormatHelper;

public class NavDrawerItem {
	/**
	 * Only the six-argument constructor sets this field, so items built any other way leave it
	 * null.
	 */
	public String TagValue;
    private String title;
	private int icon;
    /**
     * Defaults to 0, which hides the badge until a positive count is set through the constructor
     * or setCount.
     */
    private int count = 0;
    private Integer Position;

    private Context ctx;

    public NavDrawerItem(){}

	public NavDrawerItem(Context ctx,Integer Position,String title, int icon) {
		this.ctx = ctx;
        this.Position = Position;
        this.title = title;
		this.icon = icon;
	}

    public NavDrawerItem(Context ctx,Integer Position,String title, int icon, int count, String Tag) {
        this.ctx = ctx;
        this.Position = Position;
        this.title = title;
        this.icon = icon;
        this.count = count;
        this.TagValue =  Tag;
    }

    public String getTitle() {
        return this.title;
    }

    public int getIcon() {
        return this.icon;
    }

    /**
     * Returns null for zero or negative counts so that the TextUtils.isEmpty check below treats
     * them as "no badge". For example, a count of 3 gives "3" and a count of 0 gives null.
     */
    public String getCounter(){
        return count>0 ? String.valueOf(count) : null;
    }
    /**
     * Unlike getCounter, this always returns text, including for 0. The digits are passed through
     * FormatHelper.toPersianNumber before display.
     */
    public String getCount(){
        return FormatHelper.toPersianNumber(String.valueOf(count));
    }

    /**
     * True only when count is greater than 0, because getCounter returns null otherwise.
     */
    public boolean getCounterVisibility(){
        return !TextUtils.isEmpty(getCounter());
    }

    public void setTitle(String newTitle){
        this.title = newTitle;
    }

    public void setIcon(int icon) { this.icon = icon; }

    public void setCount(int count) { this.count = count; }
}
