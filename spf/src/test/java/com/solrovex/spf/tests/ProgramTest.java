/*
 * Checks the program as a whole: the window's perspective and views, that logged errors reach the
 * log file, that the XML config is written, reread and kept when unreadable, and what TestCrypt
 * prints.
 */
package com.solrovex.spf.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solrovex.spf.AppConfig;
import com.solrovex.spf.SpfLogger;
import com.solrovex.spf.SpfUtils;
import com.solrovex.spf.server.TestCrypt;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.util.security.UnixCrypt;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class ProgramTest
{
	private static final String CONTROL_PANEL = "com.solrovex.spf.views.ControlPanel";
	private static final String HELP_BROWSER = "com.solrovex.spf.views.HelpBrowser";

	/**
	 * Workbench pages must be used on the UI thread, so every call goes through Ui.sync.
	 */
	private static IWorkbenchPage page()
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@Test
	public void windowOpensWithThePerspectiveAndBothViews()
	{
		assertEquals("com.solrovex.spf.intro.Perspective", Ui.sync(() -> page().getPerspective().getId()));
		assertNotNull(Ui.sync(() -> page().findView(CONTROL_PANEL)));
		// The help view only has to be part of the page, so a reference is enough; it need not
		// have been created.
		assertNotNull(Ui.sync(() -> page().findViewReference(HELP_BROWSER)));
	}

	@Test
	public void loggedErrorsGoToTheLogFileThatViewLogOpens()
	{
		SpfLogger.error("log probe", new Exception("probe"));
		// The entry may reach the file after error returns, so the test polls, and a failed read
		// counts as not yet written.
		Ui.waitFor(() -> {
			try
			{
				return Files.readString(SpfUtils.getLogFile().toPath()).contains("log probe");
			}
			catch (Exception ex)
			{
				return false;
			}
		});
	}

	@Test
	public void configIsCreatedOnFirstStartAndReadBack() throws Exception
	{
		String home = System.getProperty("user.home");
		String xml = Files.readString(Paths.get(SpfUtils.getAppConfigFilepath()));
		// On first start the default credential is stored as the user name, and the home folder as
		// a shared folder.
		assertTrue(xml, xml.contains("<username>" + Ui.defaultCredential() + "</username>"));
		assertTrue(xml, xml.contains("<string>" + home + "</string>"));

		AppConfig running = SpfUtils.getAppConfig();
		// Clears SpfUtils' cached static appConfig through reflection, so the next getAppConfig
		// reads the file again.
		Field loaded = SpfUtils.class.getDeclaredField("appConfig");
		loaded.setAccessible(true);
		loaded.set(null, null);
		AppConfig readBack = SpfUtils.getAppConfig();
		assertTrue(xml, xml.contains("<hostname>" + readBack.getHostname() + "</hostname>"));
		assertEquals(running.getHostname(), readBack.getHostname());
		assertEquals(running.getSharedFolders(), readBack.getSharedFolders());

		// an unreadable file is reported and left as it is
		Files.writeString(Paths.get(SpfUtils.getAppConfigFilepath()), "<unreadable");
		loaded.set(null, null);
		AppConfig[] defaults = new AppConfig[1];
		// Loading the unreadable file shows a dialog, so the load runs asynchronously on the UI
		// thread while this thread clicks OK, then waits for the result.
		Ui.display().asyncExec(() -> defaults[0] = SpfUtils.getAppConfig());
		Ui.click("OK");
		Ui.waitFor(() -> defaults[0] != null);
		assertEquals("<unreadable", Files.readString(Paths.get(SpfUtils.getAppConfigFilepath())));
		// Puts back the running config and writes it, so later tests find a valid file.
		loaded.set(null, running);
		SpfUtils.storeAppConfig();
	}

	@Test
	public void testCryptPrintsCryptValuesOfTwoPasswords()
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			TestCrypt.main(new String[0]);
		}
		finally
		{
			System.setOut(stdout);
		}
		// Each match holds a password starting with the given prefix, a numeric salt and the
		// printed crypt value, which must equal Jetty's UnixCrypt of the same password and salt.
		Matcher m = Pattern.compile("\\((John1234.*?),(\\d+)\\) = (\\S+)").matcher(out.toString());
		int count = 0;
		while (m.find())
		{
			assertEquals(UnixCrypt.crypt(m.group(1), m.group(2)), m.group(3));
			count++;
		}
		assertEquals(2, count);
	}
}
