/*
 * Reads the Implementation-Version from the manifest of the jar holding this class, or returns
 * null when unavailable.
 */
package com.solrilia.yst.enhancement.common;

import org.springframework.lang.Nullable;

public class YstVersion {

    private YstVersion() {
    }

    @Nullable
    public static String getVersion() {
        final Package pkg = YstVersion.class.getPackage();
        return (pkg != null ? pkg.getImplementationVersion() : null);
    }
}
