package com.norlaria.eorzeagatherer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
