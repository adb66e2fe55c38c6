/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package com.norlevel.app;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.norlevel.app.permission.C2D_MESSAGE";
        public static final String READ = "com.norlevel.app.fileprovider.READ";
        public static final String WRITE = "com.norlevel.app.fileprovider.WRITE";
    }
}
