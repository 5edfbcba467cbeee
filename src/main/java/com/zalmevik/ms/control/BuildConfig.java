package com.zalmevik.ms.control;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
