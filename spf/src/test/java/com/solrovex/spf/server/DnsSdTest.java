/*
 * Checks through DNS-SD that the program announces its service while running and withdraws it
 * after Stop.
 */
package com.solrovex.spf.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solrovex.spf.SpfUtils;
import com.solrovex.spf.tests.Ui;

import java.io.IOException;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.Test;

public class DnsSdTest
{
	public static ServiceInfo browse(String name) throws IOException
	{
		// Creates a JmDNS instance on the local host address and closes it when the method
		// returns, lists the service type with a 6000 ms wait, and returns the first match or
		// null.
		try (JmDNS jmdns = JmDNS.create(InetAddress.getLocalHost()))
		{
			for (ServiceInfo info : jmdns.list("_examplespf._tcp.local.", 6000))
			{
				if (info.getName().equals(name))
				{
					return info;
				}
			}
			return null;
		}
	}

	@Test
	public void announcesTheServiceWhileRunningAndNotAfterStop() throws IOException
	{
		Ui.waitForStatus("BonjourService: Running");
		// The announced name is the host name, a slash and the local IP address, for example
		// "renamed-host/" plus the address in ControlPanelTest.
		String name = SpfUtils.getAppConfig().getHostname() + "/" + InetAddress.getLocalHost().getHostAddress();
		assertEquals(48080, browse(name).getPort());

		Ui.click("Stop");
		Ui.waitForStatus("BonjourService: Stopped");
		assertNull(browse(name));
		// Starts the services again so that later tests find them running.
		Ui.click("Start");
		Ui.waitForStatus("BonjourService: Running");
	}
}
