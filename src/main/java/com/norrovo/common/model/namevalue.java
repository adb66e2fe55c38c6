/*
 * Name-value pair with a string name and a value of any type.
 */
package com.norrovo.common.model;

public class namevalue<V> extends namevaluepair<String, V> {
    public namevalue(String name, V value) {
        super(name, value);
    }
}
