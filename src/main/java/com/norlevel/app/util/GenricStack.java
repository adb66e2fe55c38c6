/*
 * A last-in, first-out stack kept in an ArrayList whose last element is the top.
 */
package com.norlevel.app.util;

import java.util.ArrayList;

public class GenricStack<T> {

    private ArrayList<T> HistoryStack;

    public GenricStack()
    {
        HistoryStack = new ArrayList<T>();
    }

    public void push(T Value)
    {
        HistoryStack.add(Value);
    }
    public T pop()
    {
        // Returns null on an empty stack, so a caller cannot tell an empty stack from a pushed
        // null; peek works the same way but leaves the element in place.
        T value = null;
        if(HistoryStack.size() != 0) {
            value = HistoryStack.get(HistoryStack.size() - 1);
            HistoryStack.remove(HistoryStack.size() - 1);
        }
        return value;
    }
    public T peek()
    {
        T value = null;
        if(HistoryStack.size() != 0)
            value = HistoryStack.get(HistoryStack.size() - 1);
        return  value;
    }
    public boolean IsEmpty()
    {
        return HistoryStack.isEmpty();
    }
}
