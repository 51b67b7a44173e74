/*
 * Provides the same three version strings, full, jdk and release, as a key-value resource bundle.
 */
package com.sun.tools.jdeps.resources;

public final class version extends java.util.ListResourceBundle
{
    @Override
    protected final Object[][] getContents() {
        // A lookup of a key missing from this list throws MissingResourceException.
        return new Object[][] {
            { "full", "17.0.2+8-LTS-86" },
            { "jdk", "17.0.2" },
            { "release", "17.0.2" },
        };
    }
}
