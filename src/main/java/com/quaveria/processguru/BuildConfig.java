package com.quaveria.processguru;

/**
 * Written by hand: Gradle would generate this class, and this Maven build has no Gradle. This is
 * the lite build, so PRO is false.
 */
public final class BuildConfig {

    public static final boolean PRO = false;
}
