/*
 * A process-wide cache of Fragments keyed by title. Its static fields track the last page returned
 * and a page level.
 */
package com.norlevel.app.util;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class SystemPagesUtility {

    public static Fragment LastRetrived=null;
    public static int LastPageId;
    public static int CurrentPageLevel;
    private static Map<String, Fragment> PageList = new HashMap<String, Fragment>();
    public static void StorePage(String title, Fragment object)
    {
        PageList.put(title, object);
    }
    public static Fragment GetStoredPage(String title , Fragment DefaultObject)
    {
        // The default is stored only when the title is absent, so later calls return the first
        // Fragment cached even if they pass a different default.
        if(!PageList.containsKey(title))
            StorePage(title,DefaultObject);
        LastRetrived = PageList.get(title);
        return LastRetrived;
    }
    public static void ClearCache()
    {
        // LastPageId is not reset here.
        PageList.clear();
        CurrentPageLevel=0;
        LastRetrived=null;
    }

}
