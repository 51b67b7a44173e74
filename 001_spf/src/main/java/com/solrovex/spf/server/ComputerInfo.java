package com.solrovex.spf.server;

import java.util.List;

public class ComputerInfo
{
	private String computerName;
	private List<String> ipAddresses;
	private String username;
}
