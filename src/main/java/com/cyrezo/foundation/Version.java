/*
 * Reports the foundation library version string through version().
 */
package com.cyrezo.foundation;

public class Version {
    public static String VERSION_FOUNDATION_V100 = "version_1.0.0";
    /**
     * Copied once at class initialization, so later reassigning VERSION_FOUNDATION_V100 does not
     * change version().
     */
    private static String currentVersion = VERSION_FOUNDATION_V100;

    public static String version() {
        return currentVersion;
    }
}
