package net.belrirel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
