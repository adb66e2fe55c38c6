/*
 * Returns a new list of the elements for which the predicate holds. The elements keep their order
 * and the input list is not changed.
 */
package com.norlevel.app.util;

import java.util.ArrayList;

public class SystemUtility {
    public static <T> ArrayList<T> filter(ArrayList<T> list, IPredicate<T> p)
    {
        ArrayList<T> ret = new ArrayList<T>();
        for(T elem: list)
        {
            if (p.apply(elem))
                ret.add(elem);
        }
        return ret;
    }

    /* Condition used by filter to select elements */
    public interface IPredicate<T>
    {
        boolean apply(T type);
    }
}
