/*
 * Static logging helpers. debug writes only the message to standard output. error also prints the
 * stack trace and records an ERROR status under the plug-in id in the platform log taken from
 * Activator.getDefault().
 */
package com.solrovex.spf;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SpfLogger {

	public static void debug(Object obj) {
		System.out.println(obj);
	}
	public static void debug(Object obj, Exception ex) {
		System.out.println(obj);
	}
	
	public static void error(Object obj, Exception ex) {
		System.out.println(obj);
		ex.printStackTrace();
		
		ILog logger = Activator.getDefault().getLog();
		IStatus status = new Status(IStatus.ERROR, "com.solrovex.spf", obj.toString(), ex);
		logger.log(status);
	}
	/**
	 * Chosen over the Object overload for String messages, and passes the text unchanged into the
	 * status.
	 */
	public static void error(String obj, Exception ex) {
		System.out.println(obj);
		ex.printStackTrace();
		
		ILog logger = Activator.getDefault().getLog();
		IStatus status = new Status(IStatus.ERROR, "com.solrovex.spf", obj, ex);
		logger.log(status);
	}
}
