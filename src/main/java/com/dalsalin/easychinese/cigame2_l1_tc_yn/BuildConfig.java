package com.dalsalin.easychinese.cigame2_l1_tc_yn;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
