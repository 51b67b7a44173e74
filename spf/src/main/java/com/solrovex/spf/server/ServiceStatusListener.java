/*
 * Callback for service state changes, given the service name, its new status, and the exception
 * only for Error.
 */
package com.solrovex.spf.server;

public interface ServiceStatusListener {
	public enum ServiceStatus {
		Starting,
		Running,
		Stopped,
		Error;
	}
	public void statusUpdated(String serviceName, ServiceStatus status, Exception error);
}
