package com.solrovex.spf.tests;

import com.solrovex.spf.intro.Application;
import com.solrovex.spf.server.DnsSdTest;
import com.solrovex.spf.server.HttpApiTest;
import com.solrovex.spf.views.ControlPanelTest;
import com.solrovex.spf.views.HelpBrowserTest;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the program through its own Application and runs the tests on another thread
 * once the window is open; then closes the workbench and exits non-zero on any failure.
 */
public class TestApplication implements IApplication
{
	/**
	 * JUnitCore runs the classes in this order, so HttpApiTest and DnsSdTest use the default
	 * credentials before ControlPanelTest changes them.
	 */
	private static final Class<?>[] TESTS = { ProgramTest.class, HttpApiTest.class, DnsSdTest.class,
			ControlPanelTest.class, HelpBrowserTest.class };

	private Result result;

	@Override
	public Object start(IApplicationContext context) throws Exception
	{
		new Thread(() -> {
			try
			{
				// The active window may only be read on the UI thread, hence the nested sync.
				Ui.waitFor(() -> PlatformUI.isWorkbenchRunning()
						&& Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null));
				result = new JUnitCore().run(TESTS);
				for (Failure failure : result.getFailures())
				{
					System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
				}
				System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, "
						+ result.getFailureCount() + " failed");
			}
			finally
			{
				// Closing the workbench makes Application.start below return, even when the tests
				// throw.
				Ui.display().syncExec(() -> PlatformUI.getWorkbench().close());
			}
		}).start();
		// Runs the UI on this thread and blocks until the test thread closes the workbench.
		new Application().start(context);
		// result is null if the test thread failed before JUnit finished, and that also exits with
		// 1.
		return result != null && result.wasSuccessful() ? EXIT_OK : Integer.valueOf(1);
	}

	@Override
	public void stop()
	{
	}
}
