/*
 * Pair whose name and value are both strings.
 */
package com.norrovo.common.model;

public class dic extends namevalue<String> {
    public dic(String name, String value) {
        super(name, value);
    }
}
