/*
 * Shows the help page shipped in the bundle in an SWT Browser.
 */
package com.solrovex.spf.views;

import com.solrovex.spf.Activator;
import com.solrovex.spf.SpfLogger;

import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class HelpBrowser extends ViewPart {

	private Browser browser;

	@Override
	public void createPartControl(Composite parent) {
		browser = new Browser(parent, SWT.NONE);
		try {
			// FileLocator.toFileURL turns the bundle entry into a file URL the browser can load.
			// On IOException the error is logged and the browser stays empty.
			browser.setUrl(FileLocator.toFileURL(Activator.getDefault()
					.getBundle().getEntry("help/index.html")).toString());
		} catch (IOException ioe) {
			SpfLogger.error("Error opening the help page", ioe);
		}
	}

	@Override
	public void setFocus() {
		browser.setFocus();
	}
}
