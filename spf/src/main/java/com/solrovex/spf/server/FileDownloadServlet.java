/*
 * Serves one shared file over HTTP GET, with support for resuming from a byte offset. The path
 * info, minus its leading slash, is checked against the shared paths, read as a file URL or else
 * as a plain path, and streamed with a content type from MimeTypes. A Range header moves the start
 * and turns the reply into 206 Partial Content; a missing file gets 404, and any exception becomes
 * 500 with its message in the examplespf.error header.
 */
package com.solrovex.spf.server;

import com.solrovex.spf.SpfLogger;
import com.solrovex.spf.SpfUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileDownloadServlet extends HttpServlet
{
	private static String  HEADER_ERROR = "examplespf.error";
	private static int BUF_SIZE_LARGE = 1024*1024;
	private static int BUF_SIZE_SMALL = 32 * 1024;
	private static int FILE_SIZE_SMALL = 1024 * 1024;
	private static int BUF_THRESHOLD = 4*1024*1024;
	private static int DEFAULT_BUF_SIZE = 32*1024;
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		for(Enumeration<String> enumHdr = request.getHeaderNames();enumHdr.hasMoreElements();)
		{
			String hname = enumHdr.nextElement();
			String val = request.getHeader(hname);
			SpfLogger.debug(hname+"="+val);
		}
		String pathInfo = request.getPathInfo();
		RandomAccessFile randFl = null;
		BufferedInputStream inStream = null;
		
		try
		{
			SpfLogger.debug("Context "+request.getContextPath());
			SpfLogger.debug("Path Info "+pathInfo);
			//strip off the leading slash; the rest is a file URL or a file path
			pathInfo = pathInfo.substring(1);
			// The check runs before any file access, so a path outside the shared folders is
			// refused with 500 and the error header.
			if(!SpfUtils.isAllowedPath(pathInfo))
			{
				throw new Exception("Attempt to access a path that is not shared");
			}
			
			File fl = null;
			try
			{
				// A value such as file:/home/u/a.txt parses as a URL; anything that fails to parse
				// or convert is taken as a plain file system path instead.
				fl = new File(new URL(pathInfo).toURI());
			}
			catch(Exception ex)
			{
				fl = new File(pathInfo);
			}
			
			SpfLogger.debug("Got File "+fl.getAbsolutePath()+","+fl.exists()+","+fl.isFile());
			if(fl.exists() && fl.isFile())
			{
				SpfLogger.debug("Servlet Buffer Size " + response.getBufferSize());
				String mtype = MimeTypes.getMimeTypeForFile(fl);
				SpfLogger.debug("Mime Type "+mtype);
				response.setContentType(mtype);
				long byteOffset = 0;
				String strRange = request.getHeader("Range");
				if(strRange != null && strRange.length() > 0)
				{
					// Only the start of the range is read: for bytes=100-200 the offset is 100 and
					// the end is ignored, so the reply runs to the end of the file.
					int indxEquals = strRange.indexOf('=');
					if(indxEquals != -1)
					{
						int indxDash = strRange.indexOf('-', indxEquals);
						byteOffset = Long.valueOf(strRange.substring(indxEquals + 1, indxDash != -1 ? indxDash : strRange.length()).trim());
					}
				}
				// With a 1000-byte file and offset 100 this sends Content-Length 900 and, below,
				// Content-Range bytes 100-999/1000.
				response.setHeader("Content-Length", String.valueOf(fl.length() - byteOffset));
				if(byteOffset == 0)
					response.setStatus(HttpServletResponse.SC_OK);
				else
				{
					response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
					response.setHeader("Content-Range", "bytes " + byteOffset + "-" + (fl.length() - 1) + "/" + fl.length());
				}
				FileInputStream fin = new FileInputStream(fl);
				inStream = new BufferedInputStream(fin);
				if(byteOffset > 0)
				{
					fin.skip(byteOffset);
				}
				ServletOutputStream outputStream = response.getOutputStream();
				SpfLogger.debug("OutputStream class "+outputStream);
				
				byte[] buf = null;
				// Files under 4 MiB are read with a buffer of their own size, e.g. a 10240-byte
				// file gets a 10240-byte buffer; larger files go out in 4 MiB chunks.
				if(fl.length() < BUF_THRESHOLD)
				{
					//at least one byte, so reading an empty file still reaches the end of stream
					buf = new byte[(int)Math.max(fl.length(), 1)];
				}
				else
				{
					buf = new byte[BUF_THRESHOLD];
				}
				SpfLogger.debug("Servlet Buffer Size " + response.getBufferSize());
				
				int readCnt = 0;
				while( (readCnt = fin.read(buf)) != -1)
				{
					outputStream.write(buf,0,readCnt);
				}
				outputStream.flush();
			}
			else
			{
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}
		}
		catch(Exception ex)
		{
			SpfLogger.error("Error sending file",ex);
			response.setHeader(HEADER_ERROR, ex.getMessage());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		finally
		{
			if(randFl != null)
			{
				try
				{
					randFl.close();
				}
				catch(Exception ex){}
			}
			// Close failures are ignored so they cannot replace the status already set.
			if(inStream != null)
			{
				try
				{
					inStream.close();
				}
				catch(Exception ex){}
			}
		}
	}
}
