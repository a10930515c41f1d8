package com.dalsalix.euask;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
