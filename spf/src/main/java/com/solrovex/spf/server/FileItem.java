/*
 * Describes one file or folder as a bean whose getters carry its name, size, modification time,
 * type code, location code, URI and the serving host's address and configured name. The
 * constructor fills every field from a File and the local host, logging rather than throwing when
 * the URI or host address cannot be obtained, in which case that field stays null.
 */
package com.solrovex.spf.server;

import com.solrovex.spf.SpfLogger;
import com.solrovex.spf.SpfUtils;

import java.io.File;
import java.net.InetAddress;

public class FileItem
{
	/**
	 * Type codes are 2 for a folder and 1 for anything else; FILE_REMOTE is the location code the
	 * constructor assigns.
	 */
	private static final int FOLDER_TYPE = 2;
	private static final int FILE_TYPE = 1;
	private static final int FILE_REMOTE = 2;
	
	private String filename;
	private double lastModifiedDate;
	private String filepath;
	private int filetype;
	private long filesize;
	private int filelocation;
	private String hostAddr;
	private String hostName;
	
	public FileItem(File fl, FileItem parentItem)
	{
		setFilename(fl.getName());
		setFilesize(fl.length());
		// Milliseconds become fractional seconds, e.g. 1500 ms gives 1.5.
		setLastModifiedDate(fl.lastModified()/1000.0);
		if(fl.isDirectory())
		{
			setFiletype(FOLDER_TYPE);
		}
		else
		{
			setFiletype(FILE_TYPE);
		}
		try
		{
			// Stored as a URI string such as file:/home/u/a.txt, which the servlets accept back as
			// a URL path.
			filepath = fl.toURI().toString();
			SpfLogger.debug("Got filepath "+filepath);
		}
		catch(Exception ex)
		{
			SpfLogger.error("Error getting filepath ",ex);
		}
		setFilelocation(FILE_REMOTE);
		try
		{
			setHostAddr(InetAddress.getLocalHost().getHostAddress());
		}
		catch(Exception ex)
		{
			SpfLogger.error("Error getting local host address ",ex);
		}
		setHostName(SpfUtils.getAppConfig().getHostname());
	}

	public double getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(double lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public int getFiletype() {
		return filetype;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	public int getFilelocation() {
		return filelocation;
	}

	public void setFilelocation(int filelocation) {
		this.filelocation = filelocation;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getHostAddr() {
		return hostAddr;
	}

	public void setHostAddr(String hostAddr) {
		this.hostAddr = hostAddr;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
}
