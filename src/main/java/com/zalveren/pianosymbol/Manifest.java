/*
 * Holds the full name of the C2D_MESSAGE permission as a constant.
 */
package com.zalveren.pianosymbol;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.zalveren.pianosymbol.permission.C2D_MESSAGE";
    }
}
