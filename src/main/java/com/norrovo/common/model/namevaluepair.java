/*
 * Mutable holder that pairs a name and a value through two public fields.
 */
package com.norrovo.common.model;

public class namevaluepair<T, V> {
    public namevaluepair(T name, V value) {
        this.name = name;
        this.value = value;
    }

    public T name;
    public V value;
}
