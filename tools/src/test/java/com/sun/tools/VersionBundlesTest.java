/*
 * Runs javap and jdeps in-process and checks that each reports the same fixed version strings for
 * -version and -fullversion.
 */
package com.sun.tools;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.spi.ToolProvider;

import org.junit.Test;

/** javap and jdeps, with this module's classes patched into jdk.jdeps (surefire's argLine). */
public class VersionBundlesTest
{
    /**
     * Sends both output and error text to one buffer; get() throws if no tool has that name.
     */
    private static String run(String tool, String option)
    {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        ToolProvider.findFirst(tool).get().run(writer, writer, option);
        // Without the flush, buffered text might not reach the StringWriter; trim drops the
        // trailing newline.
        writer.flush();
        return out.toString().trim();
    }

    @Test
    public void javapAndJdepsPrintTheBundlesVersions()
    {
        for (String tool : new String[] { "javap", "jdeps" })
        {
            assertEquals("17.0.2", run(tool, "-version"));
            assertEquals("17.0.2+8-LTS-86", run(tool, "-fullversion"));
        }
    }
}
