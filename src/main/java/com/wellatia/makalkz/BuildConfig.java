package com.wellatia.makalkz;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
