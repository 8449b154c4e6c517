package com.zalvobex.tools;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
