package com.zalnolix.ggplay.yqfsxmcbt;

/**
 * Holds the permission name constants for this package.
 */
public final class Manifest {
    public static final class permission {
        //Allow the c2dm message only for this application
        public static final String C2D_MESSAGE="com.zalnolix.ggplay.yqfsxmcbt.permission.C2D_MESSAGE";
    }
}
