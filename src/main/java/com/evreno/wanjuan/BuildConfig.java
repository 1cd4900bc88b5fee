package com.evreno.wanjuan;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
