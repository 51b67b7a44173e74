/*
 * Drives the Control Panel as a user does, through clicks and field edits done by Ui, and checks
 * the effects on the open port, the HTTP API, DNS-SD and the stored XML config. The methods share
 * the live program's state, so each one leaves the services running for the next.
 */
package com.solrovex.spf.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrovex.spf.SpfUtils;
import com.solrovex.spf.server.DnsSdTest;
import com.solrovex.spf.tests.Ui;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The Control Panel as a user drives it; the credentials test runs last, as it changes them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ControlPanelTest
{
	/**
	 * A refused connection means closed; any other IOException is thrown to the test.
	 */
	private static boolean portOpen() throws IOException
	{
		try (Socket socket = new Socket("127.0.0.1", 48080))
		{
			return true;
		}
		catch (ConnectException ex)
		{
			return false;
		}
	}

	private static String config() throws IOException
	{
		return Files.readString(Paths.get(SpfUtils.getAppConfigFilepath()));
	}

	@Test
	public void a_stopAndStartTheServices() throws IOException
	{
		Ui.click("Stop");
		Ui.waitForStatus("HTTPService: Stopped");
		Ui.waitForStatus("BonjourService: Stopped");
		// After both services report Stopped, nothing accepts connections on port 48080.
		assertFalse(portOpen());

		Ui.click("Start");
		Ui.waitForStatus("HTTPService: Running");
		Ui.waitForStatus("BonjourService: Running");
		assertTrue(portOpen());
	}

	@Test
	public void b_addedFolderIsSharedUntilRemoved() throws IOException
	{
		File folder = Files.createTempDirectory("spf-shared").toFile();
		String folderUrl = folder.toURI().toString();
		ControlPanel panel = Ui.sync(() -> (ControlPanel) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().findView("com.solrovex.spf.views.ControlPanel"));
		// Calls addFolder directly on the UI thread, skipping the directory dialog that Add opens.
		Ui.display().syncExec(() -> panel.addFolder(folder.getPath()));
		// The new folder shows in the API listing without a restart.
		assertTrue(Ui.get("/fileList/").contains(folderUrl));
		assertTrue(config().contains("<string>" + folder.getPath() + "</string>"));

		// Accepts the first visible List, which the Control Panel's folder list is expected to be.
		List list = Ui.find(List.class, l -> true);
		// Selecting in code sends no selection event, but Remove reads the list's selection
		// itself.
		Ui.display().syncExec(() -> list.setSelection(new String[] { folder.getPath() }));
		Ui.click("Remove");
		// Clicks run asynchronously, so the test waits until the folder has left the list.
		Ui.waitFor(() -> Ui.sync(() -> list.indexOf(folder.getPath())) == -1);
		assertFalse(Ui.get("/fileList/").contains(folderUrl));
		assertFalse(config().contains(folder.getPath()));
	}

	@Test
	public void c_newHostNameIsStoredAndBroadcastWithTheDefaultCredentials() throws IOException
	{
		String hostname = SpfUtils.getAppConfig().getHostname();
		Ui.click("Update Information");
		// The host name field is found by its current value.
		Text txtHostname = Ui.find(Text.class, t -> t.getText().equals(hostname));
		Ui.display().syncExec(() -> txtHostname.setText("renamed-host"));
		Ui.click("Save");
		String name = "renamed-host/" + InetAddress.getLocalHost().getHostAddress();
		// Each browse waits about 6 s, and the test polls until the restarted service announces
		// the new name.
		Ui.waitFor(() -> {
			try
			{
				return DnsSdTest.browse(name) != null;
			}
			catch (IOException ex)
			{
				return false;
			}
		});
		assertTrue(config().contains("<hostname>renamed-host</hostname>"));
	}

	@Test
	public void d_newCredentialsTakeEffectAfterTheRestart() throws IOException
	{
		String defaultCredential = Ui.defaultCredential();
		Ui.click("Update Information");
		// The user name and password fields are found only once visible, after Show Advanced.
		Ui.click("Show Advanced");
		Text username = Ui.find(Text.class, t -> t.getText().equals(defaultCredential));
		Text password = Ui.find(Text.class, t -> (t.getStyle() & SWT.PASSWORD) != 0);
		Ui.display().syncExec(() -> username.setText("alice"));
		Ui.click("Save");
		Ui.click("OK");
		// After this first Save, the default credentials are still accepted with 200.
		assertEquals(200, Ui.http("GET", "/fileList/").getResponseCode());

		// The second Save uses the same fields found above.
		Ui.display().syncExec(() -> password.setText("secret7"));
		Ui.click("Save");
		// Polls until the restarted service accepts the new user name and password.
		Ui.waitFor(() -> {
			try
			{
				return Ui.http("GET", "/fileList/", "alice", "secret7").getResponseCode() == 200;
			}
			catch (IOException ex)
			{
				return false;
			}
		});
		// Once they apply, the default credentials are refused with 401.
		assertEquals(401, Ui.http("GET", "/fileList/").getResponseCode());
		assertTrue(config().contains("<username>alice</username>"));
	}
}
