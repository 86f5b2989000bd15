package com.daldara.valkagps.free;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Generated from the manifest; this name must match the declared permission.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.daldara.valkagps.free.permission.C2D_MESSAGE"
        ;
    }
}
