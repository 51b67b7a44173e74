/*
 * Serves three fixed version strings through the standard ListResourceBundle lookup, keyed by
 * name.
 */
package com.sun.tools.javap.resources;

public final class version extends java.util.ListResourceBundle
{
    @Override
    protected final Object[][] getContents() {
        // Each inner array pairs a key with its string value, as ListResourceBundle requires.
        return new Object[][] {
            { "full", "17.0.2+8-LTS-86" },
            { "jdk", "17.0.2" },
            { "release", "17.0.2" },
        };
    }
}
