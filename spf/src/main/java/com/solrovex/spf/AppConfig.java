/*
 * Holds the settings that are saved to and loaded from XML: host name, login name and password,
 * HTTP port and the set of shared folder paths. The credential getters replace an empty value, or
 * one that starts with CREDS_PREFIX, with a fresh prefix-plus-local-address string on each read.
 * The folder set is created on first use, so adding and removing never meet null.
 */
package com.solrovex.spf;

import java.net.InetAddress;
import java.util.HashSet;

public class AppConfig {
	
	String hostname;
	String username;
	String password;
	/**
	 * Default port. getAppConfig also sets it explicitly when it builds new defaults.
	 */
	int httpPortNumber = 48080;
	
	HashSet<String> sharedFolders;
	
	public String getHostname() {
		return hostname;
	}
	
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	
	public String getUsername() {
		// A value starting with CREDS_PREFIX counts as generated, so it is rebuilt on every call
		// and follows the current local address. If the address lookup fails, the old value is
		// returned, which may be null.
		if(username == null || username.length() == 0 ||
				username.startsWith(SpfUtils.CREDS_PREFIX)) {
			try {
				username = SpfUtils.CREDS_PREFIX + InetAddress.getLocalHost().getHostAddress();
			} catch(Exception ex) {
				SpfLogger.error("Error obtaining IP Addr for un", ex);
			}
		}
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getPassword() {
		if(password == null || password.length() == 0 || 
				password.startsWith(SpfUtils.CREDS_PREFIX)) {
			try {
				password = SpfUtils.CREDS_PREFIX + InetAddress.getLocalHost().getHostAddress();
			} catch(Exception ex) {
				SpfLogger.error("Error obtaining IP addr ", ex);
			}
		}
		
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public HashSet<String> getSharedFolders() {
		if(sharedFolders == null) {
			sharedFolders = new HashSet<String>();
		}
		return sharedFolders;
	}
	
	public void setSharedFolders(HashSet<String> sharedFolders) {
		this.sharedFolders = sharedFolders;
	}
	
	/**
	 * HashSet ignores a path that is added twice, and removing an absent path does nothing.
	 */
	public void addFolder(String folderPath) {
		getSharedFolders().add(folderPath);
	}
	
	public void removeFolder(String folderPath) {
		getSharedFolders().remove(folderPath);
	}
	
	public int getHttpPortNumber() {
		return httpPortNumber;
	}
	public void setHttpPortNumber(int httpPortNumber) {
		this.httpPortNumber = httpPortNumber;
	}

}
