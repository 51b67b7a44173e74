/*
 * Holds a computer name, its list of IP address strings and a user name, all set once in the
 * constructor and read back through getters; the list is kept as passed.
 */
package com.solrovex.spf.server;

import java.util.List;

public class ComputerInfo
{
	private String computerName;
	private List<String> ipAddresses;
	private String username;

	public ComputerInfo(String computerName, List<String> ipAddresses, String username)
	{
		this.computerName = computerName;
		this.ipAddresses = ipAddresses;
		this.username = username;
	}

	public String getComputerName() {
		return computerName;
	}

	public List<String> getIpAddresses() {
		return ipAddresses;
	}

	public String getUsername() {
		return username;
	}
}
