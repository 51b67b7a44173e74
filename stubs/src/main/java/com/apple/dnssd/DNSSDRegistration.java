// Stand-in for Apple's Bonjour Java API (com.apple.dnssd): a registered service; stop unregisters it.
package com.apple.dnssd;

public interface DNSSDRegistration extends DNSSDService
{
}
