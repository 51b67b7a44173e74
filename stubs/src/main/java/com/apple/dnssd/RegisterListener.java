// Stand-in for Apple's Bonjour Java API (com.apple.dnssd): the callbacks of DNSSD.register.
package com.apple.dnssd;

public interface RegisterListener
{
	void serviceRegistered(DNSSDRegistration registration, int flags, String serviceName, String regType, String domain);

	void operationFailed(DNSSDService service, int errorCode);
}
