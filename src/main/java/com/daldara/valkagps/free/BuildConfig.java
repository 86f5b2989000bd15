package com.daldara.valkagps.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
