/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant under Manifest.permission.
 */
package com.norrarel.segen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norrarel.segen.permission.C2D_MESSAGE";
    }
}
