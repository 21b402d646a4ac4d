package com.wb.ManOfSteel.Experience;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
