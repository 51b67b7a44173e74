/*
 * Answers GET and POST with a JSON array of FileItem entries. An empty path or / lists the
 * configured shared folders; any other path, after dropping its leading slash and passing the
 * shared-path check, is resolved as a file URL or plain path and listed one level deep or
 * recursively, according to isRecursive, with hidden entries dropped unless showHidden is true.
 * Errors are logged and returned as 500 with the message in the examplespf.error header.
 */
package com.solrovex.spf.server;

import com.solrovex.spf.SpfLogger;
import com.solrovex.spf.SpfUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

public class FileListServlet extends HttpServlet
{
	private File[] roots;
	
	public FileListServlet(File[] roots)
	{
		this.roots = roots;
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		SpfLogger.debug("doPost called");
		// POST shares the GET handling, so the same path and parameters work with either method.
		doGet(request,response);
	}
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			SpfLogger.debug("Path Info : "+request.getPathInfo());
			SpfLogger.debug("Context Info: "+request.getContextPath());
			response.setBufferSize(8192);
			String pathInfo = request.getPathInfo();
			FileItem[] files = new FileItem[0];
			if(pathInfo == null || pathInfo.length() == 0)
			{
				pathInfo = "/";
			}
			if(pathInfo.equals("/"))
			{
				files = getRootItems();
			}
			else
			{
				pathInfo = pathInfo.substring(1);
				
				SpfLogger.debug("pathInfo = "+pathInfo);
				if(!SpfUtils.isAllowedPath(pathInfo))
				{
					throw new Exception("Attempt to access a path that is not shared");
				}
				String showHiddenStr = request.getParameter("showHidden");
				// Boolean.valueOf is true only for the word true in any letter case, so values
				// such as yes or 1 leave hidden entries out.
				boolean showHidden = showHiddenStr != null && showHiddenStr.length()>0?Boolean.valueOf(showHiddenStr):false;
				String recursiveList = request.getParameter("isRecursive");
				boolean isRecursive = recursiveList != null && recursiveList.length()>0?Boolean.valueOf(recursiveList):false;
				if(!isRecursive)
				{
					files = getFileList(pathInfo,showHidden);
				}
				else
				{
					files = getFileListRecursive(pathInfo,showHidden);
				}
			}
			
			// org.json builds an object for each FileItem from its getters, giving keys such as
			// filename and filesize.
			JSONArray jarr = new JSONArray(files);
			String jsonStr = jarr.toString();
			SpfLogger.debug("Json String Length: "+jsonStr.length());
			response.setContentType("application/json;charset=utf-8");
			// The length is counted in UTF-8 bytes, not characters, because a name containing é
			// has one char there but two bytes.
			response.setContentLength(jsonStr.getBytes("utf-8").length);
			response.getWriter().write(jsonStr);
			response.getWriter().flush();
			response.setStatus(HttpServletResponse.SC_OK);
			SpfLogger.debug("Finished writing JSON string");
		}
		catch(Exception ex)
		{
			SpfLogger.error("Error generating file list " + ex.getMessage(),ex);
			response.setHeader("examplespf.error", ex.getMessage());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	private FileItem[] getRootItems()
	{
		if(roots == null || roots.length == 0)
		{
			String userHome = System.getProperty("user.home");
			File flUserHome = new File(userHome);
			File flUserHomeDup = new File(userHome);
			roots = new File[]{flUserHome,flUserHomeDup};
		}
		// Each configured shared folder becomes one root item, in the configured order; an empty
		// list yields an empty JSON array.
		String[] rootFldrsStr = SpfUtils.getAppConfig().getSharedFolders().toArray(new String[0]);
		FileItem[] fis = new FileItem[rootFldrsStr.length];
		for(int i=0;i<rootFldrsStr.length;i++)
		{
			File fl = new File(rootFldrsStr[i]);
			fis[i]= new FileItem(fl,null);
		}
		return fis;
	}
	
	private FileItem[] getFileList(String path,boolean showHidden)
	{
		File fl = null;
		try
		{
			fl = new File(new URL(path).toURI());
		}
		catch(Exception ex)
		{
			fl = new File(path);
		}
		
		SpfLogger.debug("File "+fl);
		// listFiles returns null when the path is not a directory or cannot be read, and that case
		// becomes an empty result below.
		File[] flist = fl.listFiles(new FileFilter(){
			@Override
			public boolean accept(File pn) {
				if(!showHidden)
				{
					if(pn.isHidden())
						return false;
					return true;
				}
				else
				{
					return true;
				}
			}});
		if(flist != null)
		{
			FileItem[] fitems = new FileItem[flist.length];
			for(int i=0;i<flist.length;i++)
			{
				fitems[i] = new FileItem(flist[i], null);
			}
			return fitems;
		}
		return new FileItem[0];
	}

	/**
	 * Walks the tree depth first and returns only non-directory entries, flattened into one array;
	 * folders themselves never appear. The hidden filter applies at every level, so when
	 * showHidden is false a hidden folder's contents are skipped as well.
	 */
	private FileItem[] getFileListRecursive(String path,boolean showHidden)
	{
		File fl = null;
		ArrayList<FileItem> fitems = new ArrayList<FileItem>();
		try
		{
			fl = new File(new URL(path).toURI());
		}
		catch(Exception ex)
		{
			fl = new File(path);
		}
		
		File[] flist = fl.listFiles(new FileFilter(){
			@Override
			public boolean accept(File pn) {
				if(!showHidden)
				{
					if(pn.isHidden())
						return false;
					return true;
				}
				else
				{
					return true;
				}
			}});
		if(flist == null)
		{
			return new FileItem[0];
		}
		for(int i=0;i<flist.length;i++)
		{
			if(flist[i].isDirectory())
			{
				// The child's absolute path has no URL scheme, so the recursive call's URL parse
				// fails and it falls back to new File.
				FileItem[] childItems = getFileListRecursive(flist[i].getAbsolutePath(),showHidden);
				fitems.addAll(Arrays.asList(childItems));
			}
			else
			{
				fitems.add(new FileItem(flist[i],null));
			}
		}
		return fitems.toArray(new FileItem[0]);
	}
}
