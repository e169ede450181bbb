package com.brinelin.eduquiz.cat_gmat_aptitude;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
