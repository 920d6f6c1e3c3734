/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.melnevex.photoeditor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melnevex.photoeditor.permission.C2D_MESSAGE";
    }
}
