/*
 * Advertises the app's HTTP port over DNS-SD and reports progress to a ServiceStatusListener.
 * startService stores the listener, reports Starting and asks DNSSD to register; the outcome
 * arrives later through serviceRegistered or operationFailed on a fresh instance, so the listener
 * and the registration live in static fields shared by every instance. startService has to run
 * before those callbacks, because they call the stored listener. stopService stops the current
 * registration and reports Stopped only when one exists.
 */
package com.solrovex.spf.server;

import com.solrovex.spf.SpfLogger;
import com.solrovex.spf.SpfUtils;
import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDRegistration;
import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.RegisterListener;

import java.net.InetAddress;

public class BroadcastService implements RegisterListener
{
	private static final String	SERVICE_TYPE	= "_examplespf._tcp";
	private static ServiceStatusListener statusListener;
	private static DNSSDRegistration registrationRecord;
	private static DNSSD bonjourService;
	
	
	@Override
	public void operationFailed(DNSSDService sdServ, int iFlags) {
		SpfLogger.debug("Service Registration Failed");
		statusListener.statusUpdated("BonjourService", ServiceStatusListener.ServiceStatus.Error, new Exception("Error Registering Service"));
	}

	@Override
	public void serviceRegistered(DNSSDRegistration registration, int iFlags, String servname,
			String regType, String domain) {
		SpfLogger.debug("Service registration complete: " + servname);
		// A newer registration replaces an older one, so the old one is stopped first and only one
		// stays advertised.
		if(registrationRecord != null)
			registrationRecord.stop();
		registrationRecord = registration;
		statusListener.statusUpdated("BonjourService", ServiceStatusListener.ServiceStatus.Running, null);
	}
	
	public static void startService(ServiceStatusListener sl) throws Exception
	{
		statusListener = sl;
		statusListener.statusUpdated("BonjourService", ServiceStatusListener.ServiceStatus.Starting, null);
		// A configured hostname H on local address A gives the service name H/A.
		String serviceName = SpfUtils.getAppConfig().getHostname()+"/"+InetAddress.getLocalHost().getHostAddress();
		SpfLogger.debug("Service Name " + serviceName);
		DNSSD.register(serviceName, SERVICE_TYPE, SpfUtils.getAppConfig().getHttpPortNumber(), new BroadcastService());
	}
	
	public static void stopService(ServiceStatusListener sl)
	{
		statusListener = sl;
		if(registrationRecord != null)
		{
			registrationRecord.stop();
			statusListener.statusUpdated("BonjourService", ServiceStatusListener.ServiceStatus.Stopped, null);
			SpfLogger.debug("Registration service stopped");
		}
	}
}
