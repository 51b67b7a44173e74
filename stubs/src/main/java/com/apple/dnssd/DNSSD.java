// Stand-in for Apple's Bonjour Java API (com.apple.dnssd), which no registry serves: only what
// BroadcastService calls, handing the real work to JmDNS.
package com.apple.dnssd;

import java.io.IOException;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public abstract class DNSSD
{
	private static final int UNKNOWN_ERROR = -65537;

	/** Registers the service in the local domain, then calls the listener back. */
	public static DNSSDRegistration register(String serviceName, String regType, int port, RegisterListener listener)
	{
		Registration registration = new Registration();
		try
		{
			registration.jmdns = JmDNS.create(InetAddress.getLocalHost());
			ServiceInfo info = ServiceInfo.create(regType + ".local.", serviceName, port, "");
			registration.jmdns.registerService(info);
			listener.serviceRegistered(registration, 0, info.getName(), regType, "local.");
		}
		catch(IOException ex)
		{
			registration.stop();
			listener.operationFailed(registration, UNKNOWN_ERROR);
		}
		return registration;
	}

	private static class Registration implements DNSSDRegistration
	{
		private JmDNS jmdns;

		@Override
		public void stop()
		{
			if(jmdns != null)
			{
				try
				{
					jmdns.close();
				}
				catch(IOException ex)
				{
				}
				jmdns = null;
			}
		}
	}
}
