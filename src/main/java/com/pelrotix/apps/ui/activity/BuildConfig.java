package com.pelrotix.apps.ui.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
