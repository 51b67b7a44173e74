/*
 * Opens the help view and checks that its browser loads the help page shipped in the bundle.
 */
package com.solrovex.spf.views;

import static org.junit.Assert.assertTrue;

import com.solrovex.spf.tests.Ui;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class HelpBrowserTest
{
	@Test
	public void showsTheShippedHelpPage()
	{
		Ui.display().syncExec(() -> {
			try
			{
				// showView must run on the UI thread; a PartInitException is rethrown unchecked to
				// fail the test.
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.showView("com.solrovex.spf.views.HelpBrowser");
			}
			catch (PartInitException ex)
			{
				throw new IllegalStateException(ex);
			}
		});
		Browser browser = Ui.find(Browser.class, b -> true);
		// Waits until the page text contains "/downloadFile/", taken here as the sign that the
		// help page has loaded.
		Ui.waitFor(() -> Ui.sync(() -> browser.getText().contains("/downloadFile/")));
		assertTrue(Ui.sync(() -> browser.getUrl()).endsWith("help/index.html"));
	}
}
