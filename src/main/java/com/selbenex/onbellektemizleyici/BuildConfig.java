package com.selbenex.onbellektemizleyici;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
