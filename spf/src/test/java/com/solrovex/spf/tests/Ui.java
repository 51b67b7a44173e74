/*
 * Helpers for tests that run off the UI thread: they run code on the display and wait for its
 * result, poll conditions with a timeout, find and click visible widgets, and send HTTP requests
 * with Basic credentials to the local API.
 */
package com.solrovex.spf.tests;

import static org.junit.Assert.fail;

import com.solrovex.spf.SpfUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/** What the tests share: the UI thread, the program's widgets, and HTTP calls to its API. */
public class Ui
{
	public static Display display()
	{
		return PlatformUI.getWorkbench().getDisplay();
	}

	/**
	 * Blocks until the supplier has run on the UI thread; the one-element array carries the value
	 * out of the lambda.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T sync(Supplier<T> supplier)
	{
		Object[] value = new Object[1];
		display().syncExec(() -> value[0] = supplier.get());
		return (T) value[0];
	}

	public static void waitFor(BooleanSupplier condition)
	{
		// Polls every 100 ms for up to 60000 ms, then fails the test with an AssertionError; an
		// interrupt becomes an IllegalStateException.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting");
			}
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException ex)
			{
				throw new IllegalStateException(ex);
			}
		}
	}

	/** Waits for a visible widget of that type, in any open shell, that the test accepts. */
	public static <T extends Control> T find(Class<T> type, Predicate<T> test)
	{
		Object[] found = new Object[1];
		// Every poll walks all open shells on the UI thread; found[0] carries the match out of the
		// lambdas.
		waitFor(() -> sync(() -> {
			for (Shell shell : display().getShells())
			{
				found[0] = find(shell, type, test);
				if (found[0] != null)
				{
					return true;
				}
			}
			return false;
		}));
		return type.cast(found[0]);
	}

	private static <T extends Control> T find(Control control, Class<T> type, Predicate<T> test)
	{
		// Depth first, each control before its children, so the first visible match in widget
		// order wins.
		if (type.isInstance(control) && control.isVisible() && test.test(type.cast(control)))
		{
			return type.cast(control);
		}
		if (control instanceof Composite)
		{
			for (Control child : ((Composite) control).getChildren())
			{
				T found = find(child, type, test);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** Presses the button as a user does, without waiting for what that opens. */
	public static void click(String text)
	{
		Button button = find(Button.class, b -> b.getText().equals(text));
		// asyncExec keeps the test thread free when the listener opens a modal dialog, which would
		// otherwise block it.
		display().asyncExec(() -> button.notifyListeners(SWT.Selection, new Event()));
	}

	/** Waits until the Control Panel shows that service status, such as "HTTPService: Running". */
	public static void waitForStatus(String status)
	{
		find(Label.class, l -> l.getText().equals(status));
	}

	public static String defaultCredential() throws IOException
	{
		// The same string serves as both user name and password; the two-argument http sends it as
		// both.
		return SpfUtils.CREDS_PREFIX + InetAddress.getLocalHost().getHostAddress();
	}

	public static HttpURLConnection http(String method, String path, String user, String password)
			throws IOException
	{
		// openConnection does not connect yet, so callers may still add headers such as Range
		// before reading the response.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:48080" + path).openConnection();
		conn.setRequestMethod(method);
		// A null user sends no Authorization header, which HttpApiTest uses to get a 401.
		if (user != null)
		{
			String creds = user + ":" + password;
			conn.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(creds.getBytes(StandardCharsets.UTF_8)));
		}
		return conn;
	}

	public static HttpURLConnection http(String method, String path) throws IOException
	{
		return http(method, path, defaultCredential(), defaultCredential());
	}

	public static String body(HttpURLConnection conn) throws IOException
	{
		// Codes of 400 and above are read from the error stream, which may be null; the body is
		// then the empty string.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null)
		{
			in.transferTo(out);
			in.close();
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	public static String get(String path) throws IOException
	{
		return body(http("GET", path));
	}

}
