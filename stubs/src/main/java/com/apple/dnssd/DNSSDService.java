// Stand-in for Apple's Bonjour Java API (com.apple.dnssd): a running DNS-SD operation.
package com.apple.dnssd;

public interface DNSSDService
{
	void stop();
}
