/*
 * Answers a GET with a JSON description of this computer: the host name and user name from the
 * stored AppConfig, plus the text address of every network interface.
 */
package com.solrovex.spf.server;

import com.solrovex.spf.AppConfig;
import com.solrovex.spf.SpfLogger;
import com.solrovex.spf.SpfUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HostInfoServlet extends HttpServlet
{
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			ArrayList<String> ipAddresses = new ArrayList<String>();
			// Lists the addresses of all interfaces, loopback ones included; HttpApiTest only
			// requires that the local host address is among them.
			for(NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for(InetAddress addr : Collections.list(ni.getInetAddresses()))
				{
					ipAddresses.add(addr.getHostAddress());
				}
			}
			AppConfig ac = SpfUtils.getAppConfig();
			ComputerInfo info = new ComputerInfo(ac.getHostname(), ipAddresses, ac.getUsername());
			// JSONObject builds the object from ComputerInfo's getters, and HttpApiTest reads its
			// keys computerName, username and ipAddresses.
			String jsonStr = new JSONObject(info).toString();
			response.setContentType("application/json;charset=utf-8");
			response.getWriter().write(jsonStr);
			response.getWriter().flush();
			response.setStatus(HttpServletResponse.SC_OK);
		}
		catch(Exception ex)
		{
			SpfLogger.error("Error generating host info " + ex.getMessage(),ex);
			// Any failure is answered with 500 and puts the exception message in the
			// examplespf.error header, the header the tests read for refused paths.
			response.setHeader("examplespf.error", ex.getMessage());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
