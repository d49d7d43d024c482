package com.belsalix;

/**
 * Holds the C2D_MESSAGE permission name, scoped to the com.belsalix package.
 */
public final class Manifest {
    public final static class permission{
        public static final String C2D_MESSAGE="com.belsalix.permission.C2D_MESSAGE";
    }
}
