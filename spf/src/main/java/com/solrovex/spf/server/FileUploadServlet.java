/*
 * Writes the raw body of a POST to a shared file, creating it or overwriting its contents. The
 * path info, minus its leading slash, must pass the shared-path check and is read as a file URL or
 * else as a plain path; the body is copied in 16 KiB chunks. A missing path or / alone gets 404,
 * while a refused path or an I/O failure gets 500, and both carry a message in the
 * examplespf.error header.
 */
package com.solrovex.spf.server;

import com.solrovex.spf.SpfLogger;
import com.solrovex.spf.SpfUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileUploadServlet extends HttpServlet
{
	private static final int BUF_SIZE = 16*1024;
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		FileOutputStream fout = null;
		try
		{
			
			String path = request.getPathInfo();
			SpfLogger.debug("Upload path info "+path);
			// A trimmed length above 1 means something follows the slash; / alone fails this test.
			if(path != null && path.trim().length() > 1)
			{
				path = path.substring(1);
				if(SpfUtils.isAllowedPath(path))
				{
					File fl = null;
					try
					{
						fl = new File(new URL(path).toURI());
					}
					catch(Exception ex)
					{
						SpfLogger.debug("Error converting URI to File "+ex);
						fl = new File(path);
					}
					SpfLogger.debug("Got file path "+fl.getAbsolutePath());
					fout = new FileOutputStream(fl);
					byte[] buf = new byte[BUF_SIZE];
					ServletInputStream inputStream = request.getInputStream();
					int readCnt = 0;
					while( (readCnt = inputStream.read(buf)) != -1)
					{
						fout.write(buf,0,readCnt);
					}
					fout.close();
					response.setStatus(HttpServletResponse.SC_OK);
					SpfLogger.debug("Finished writing http body data");
				}
				else
				{
					throw new Exception("Attempt to access a path that is not shared");
				}
			}
			else
			{
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				response.setHeader("examplespf.error", "Incorrect file path specified");
			}
		}
		catch(Exception ex)
		{
			SpfLogger.error("Error writing file", ex);
			response.setHeader("examplespf.error", ex.getMessage());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		finally
		{
			if(fout != null)
				fout.close();
		}
	}
}
