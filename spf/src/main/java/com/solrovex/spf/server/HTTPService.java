/*
 * Runs an embedded Jetty web server that serves file listing, download, upload and host-info
 * servlets behind HTTP Basic authentication. `startService` builds the handler chain as security
 * handler, then servlet context, then `DefaultHandler`, and starts the server. `stopService` stops
 * it. Both methods report progress through a `ServiceStatusListener` stored in shared static
 * state. Starting again while a server exists first stops that server and then reconfigures the
 * same `Server` object.
 */
package com.solrovex.spf.server;

import com.solrovex.spf.AppConfig;
import com.solrovex.spf.SpfLogger;
import com.solrovex.spf.SpfUtils;
import com.solrovex.spf.server.ServiceStatusListener.ServiceStatus;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.thread.ThreadPool;

public class HTTPService {
	
	static int HTTP_PORT = 48080;
	private static Server httpServer;
	private static ServiceStatusListener statusListener;
	
	public static void startService(ServiceStatusListener listener) {
		// A restart stops the running instance but keeps the same `Server` object. Its connector
		// and handlers are replaced below on every call.
		if (httpServer != null) {
			try {
				httpServer.stop();
			} catch (Exception ex) {
				SpfLogger.error("Error Stopping HTTP Service", ex);
			}
		}
		statusListener = listener;
		// The listener is dereferenced directly, so passing null throws a `NullPointerException`
		// here.
		statusListener.statusUpdated("HTTPService", ServiceStatus.Starting, null);
		
		if (httpServer == null)
		{
			httpServer = new Server();
		}
		Connector connector=new SelectChannelConnector();
		AppConfig ac = SpfUtils.getAppConfig();
		// The port comes from the app config on each start.
		connector.setPort(ac.getHttpPortNumber());
		
		httpServer.setConnectors(new Connector[]{connector});
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		context.setContextPath("/");
		
		context.addServlet(new ServletHolder(new FileListServlet(new File[0])),"/fileList/*");
		context.addServlet(new ServletHolder(new FileDownloadServlet()),"/downloadFile/*");
        context.addServlet(new ServletHolder(new FileUploadServlet()),"/uploadFile/*");
        context.addServlet(new ServletHolder(new HostInfoServlet()),"/hostInfo/*");
        
       // Users and roles for the "SpfRealm" realm are read from the file at the path `SpfUtils`
       // returns.
       HashLoginService loginServ = new HashLoginService("SpfRealm",SpfUtils.getRealmFilepath());
       ConstraintSecurityHandler secHandler = new ConstraintSecurityHandler();
       Constraint constr = new Constraint();
       constr.setName("auth");
       constr.setAuthenticate(true);
       constr.setRoles(new String[] {"user","admin"});
       
       ConstraintMapping constrMap = new ConstraintMapping();
       constrMap.setPathSpec("/*");
       constrMap.setConstraint(constr);
       
       Set<String> knownRoles = new HashSet<String>();
       knownRoles.add("user");
       knownRoles.add("admin");
       
       ArrayList<ConstraintMapping> list = new ArrayList<ConstraintMapping>(1);
       list.add(constrMap);
       
       secHandler.setConstraintMappings(list,knownRoles);
       secHandler.setAuthenticator(new BasicAuthenticator());
       secHandler.setLoginService(loginServ);
       secHandler.setStrict(false);
       

       secHandler.setHandler(context);
       // `HandlerList` offers each request to the security-wrapped context first, and passes it to
       // `DefaultHandler` only if that leaves it unhandled.
       HandlerList handlers = new HandlerList();
       handlers.setHandlers(new Handler[] {secHandler,new DefaultHandler()});
       
       httpServer.setHandler(handlers);
       
       
       ThreadPool pool = httpServer.getThreadPool();
       SpfLogger.debug("Default Thread pool " + pool);
       
       // Default credentials are replaced with ones derived from the local address
       AppConfig appConfig = SpfUtils.getAppConfig();
       if (appConfig.getUsername().startsWith(SpfUtils.CREDS_PREFIX)) {
    	   
    	   try {
	    	   String ipAddr = InetAddress.getLocalHost().getHostAddress();
	    	   String usernameString = SpfUtils.CREDS_PREFIX + ipAddr;
	    	   String passwordString = SpfUtils.CREDS_PREFIX + ipAddr;
	    	   SpfUtils.updateCredentials(usernameString, passwordString);
    	   } catch (Exception ex) {
    		   SpfLogger.error("Error updating default creds", ex);
    	   }
       }
		try {
			// A start failure is reported to the listener as Error and is not rethrown to the
			// caller.
			httpServer.start();
			
			SpfLogger.debug("HTTP Service Started");
			statusListener.statusUpdated("HTTPService", ServiceStatus.Running, null);
			
			ThreadPool tpool = httpServer.getThreadPool();
			SpfLogger.debug("Default Thread pool " + tpool + "," + tpool.getThreads() + "," + tpool.getIdleThreads());
		} catch (Exception e) {
			SpfLogger.error("Error Starting HTTP Service", e);
			statusListener.statusUpdated("HTTPService", ServiceStatus.Error, e);
		}
	}
	
	/**
	 * Does nothing and reports nothing when no server exists.
	 */
	public static void stopService(ServiceStatusListener listener) {
		statusListener = listener;
		if (httpServer != null) {
			try {
				httpServer.stop();
				SpfLogger.debug("HTTP Service stopped");
				statusListener.statusUpdated("HTTPService", ServiceStatus.Stopped, null);
				// The field is cleared only after a successful stop. After a failed stop, the next
				// `startService` still finds the old instance and tries to stop it again.
				httpServer = null;
			} catch (Exception ex) {
				SpfLogger.error("Error stopping HTTP Service", ex);
				statusListener.statusUpdated("HTTPService", ServiceStatus.Error, ex);
			}
		}
	}

}
