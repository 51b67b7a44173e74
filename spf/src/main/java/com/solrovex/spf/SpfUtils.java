/*
 * Static helpers that manage the per-user data folder and what it holds: the XML settings file,
 * the credentials file and the log path. getAppConfig loads the settings once and caches them in a
 * static field, so later calls and storeAppConfig work on that one object. When no file could be
 * read, it builds defaults, but it saves them only when no file exists. isAllowedPath resolves dot
 * segments in a requested file URL and then checks it against the cached shared folders.
 */
package com.solrovex.spf;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jetty.util.security.UnixCrypt;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class SpfUtils {

	private static String APP_DATA_FOLDER_NAME = "spf-data";
	private static String APP_CONFIG_FILENAME = "spf-config.xml";
	private static String REALM_FILENAME = "spf-realm.properties";
	private static int HTTP_PORT = 48080;
	public static String CREDS_PREFIX= "spfgen-";
	/**
	 * Filled by getAppConfig and returned on every later call.
	 */
	static private AppConfig appConfig = null;

	public static String getAppDataFolder() {
		String userHome = System.getProperty("user.home");
		// Ensures a separator comes before the folder name. The returned path ends with a
		// separator, so callers can append file names directly.
		if(!userHome.endsWith(File.separator)) {
			userHome += (File.separator);
		}
		userHome += (File.separator + APP_DATA_FOLDER_NAME + File.separator);
		
		File fl = new File(userHome);
		// Creates the folder and any parents on each call. A failure is not reported here and only
		// shows up when a file inside it is opened.
		fl.mkdirs();
		
		return userHome;
	}
	
	public static String getAppConfigFilepath() {
		return getAppDataFolder() + APP_CONFIG_FILENAME;
	}
	
	public static AppConfig getAppConfig() {
		if(appConfig == null) {
			String appConfFile = getAppConfigFilepath();
			File fl = new File(appConfFile);
			AppConfig appC = null;
			
			boolean isWin = Platform.getOS().equals(Platform.OS_WIN32);
			boolean isMac = Platform.getOS().equals(Platform.OS_MACOSX);
			
			if(fl.exists()) {
				try (FileReader frdr = new FileReader(getAppConfigFilepath())) {
					XStream xstr = new XStream();
					xstr.addPermission(AnyTypePermission.ANY);
					appC = (AppConfig)xstr.fromXML(frdr);
					
					appConfig = appC;
					
				} catch (Exception ex) {
					// After a read failure appConfig stays null, so the block below builds
					// defaults for this session.
					SpfLogger.error("Error reading app configuration", ex);
					MessageDialog.openError(Display.getDefault().getActiveShell(),
							"App Configuration", "Error reading app configuration");
				}
			} 
			if(appConfig == null) {
				appC = new AppConfig();
				// Fallback name built from OS arch, OS version and user name. It is kept only if
				// the lookups below throw an IOException.
				String hostName = (isWin?"Windows-":"Mac-") + Platform.getOSArch()
						+ "-" + System.getProperty("os.version")
						+ "-" + System.getProperty("user.name");
				try {
					String hname = InetAddress.getLocalHost().getHostName();
					SpfLogger.debug("Got hostname " + hname);
					if(hname.equals(InetAddress.getLocalHost().getHostAddress())) {
						// name lookup only gave back the address, ask the OS instead
						Runtime run = Runtime.getRuntime();
						Process proc = run.exec("hostname");
						BufferedInputStream in = new BufferedInputStream(proc.getInputStream());
						// Reads one chunk of at most 512 bytes of the command output. len is -1
						// when nothing is read, and Math.max turns that into an empty string.
						byte b[] = new byte[512];
						int len = in.read(b);
						hostName = new String(b, 0, Math.max(len, 0)).trim();
						proc.destroy();
						System.out.println("Hostname from Process " +  hostName);
					} else {
						hostName = hname;
					}
				} catch (IOException ioe) {
					SpfLogger.error("Error Getting Hostname via Process", ioe);
				}
				appC.setHostname(hostName);
				
				
				try {
					// default username and password are both the prefix plus the host address
					String ipAddr = InetAddress.getLocalHost().getHostAddress();
					String un = CREDS_PREFIX + ipAddr;
					appC.setUsername(un);
					String pw = CREDS_PREFIX + ipAddr;
					// The realm file gets the plain password, hashed inside updateCredentials. The
					// config stores its own crypt hash made with a separate time-based salt.
					updateCredentials(un, pw);
					pw = UnixCrypt.crypt(pw, System.currentTimeMillis() + "");
					appC.setPassword(pw);
					appC.setHttpPortNumber(HTTP_PORT);
				} catch(Exception ex) {
					SpfLogger.error("Error setting default creds", ex);
				}

				
				
				String userHome = System.getProperty("user.home");
				// Home is always shared. Documents (My Documents on Windows) and Desktop are added
				// only when they exist as directories.
				appC.addFolder(userHome);
				
				if(!userHome.endsWith(File.separator)) {
					userHome += (File.separator);
				}
				
				String docsFldr = null;
				if(isWin) {
					docsFldr = userHome + "My Documents";
				} else if(isMac) {
					docsFldr = userHome + "Documents";
				}
				
				if(docsFldr != null) {
					File fldocs = new File(docsFldr);
					if(fldocs.exists() && fldocs.isDirectory()) {
						appC.addFolder(docsFldr);
					}
				}
				
				String desktopFldr = null;
				if(isWin) {
					desktopFldr = userHome + "Desktop";
				} else if(isMac) {
					desktopFldr = userHome + "Desktop";
				}
				
				if(desktopFldr != null) {
					File fld = new File(desktopFldr);
					if(fld.exists() && fld.isDirectory()) {
						appC.addFolder(desktopFldr);
					}
				}

				// Must be set before storeAppConfig, which writes only a non-null cache.
				appConfig = appC;

				// an unreadable file is left as it is, not written over with the defaults
				if(!fl.exists()) {
					storeAppConfig();
				}
			}
		}
		
		return appConfig;
	}
	
	public static void storeAppConfig() {
		try {
			if(appConfig != null) {
				String fpath = getAppConfigFilepath();
				// Replaces the whole file with the XML of the cached object. Errors show a dialog
				// and are not logged.
				FileWriter writer = new FileWriter(fpath);
				XStream xstr = new XStream();
				String xmlStr = xstr.toXML(appConfig);
				writer.write(xmlStr);
				writer.close();
			}
		} catch (Exception e) {
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					"App Configuration", "Error saving configuration");
		}
	}
	
	public static String getRealmFilepath() {
		String dfldr = getAppDataFolder();
		String realmPath = dfldr + REALM_FILENAME;
		
		File realmFl = new File(realmPath);
		// Creates an empty file on first use, so the returned path names an existing file unless
		// that write fails.
		if(!realmFl.exists()) {
			
			try {
				FileWriter fw = new FileWriter(realmFl);
				fw.write("");
				fw.close();
			} catch (IOException ioe) {
				SpfLogger.error("Error creating empty realm file", ioe);
			}
		}
		
		
		return realmPath;
	}
	
	public static void updateCredentials(String username, String password) {
		// Jetty's UnixCrypt takes the first two characters of the millisecond string as salt. The
		// password is trimmed first and must not be null, because this line is outside the try.
		String encr = UnixCrypt.crypt(password.trim(), System.currentTimeMillis()+"");
		
		try {
			// FileWriter without append replaces the file, so the realm holds just this one line,
			// e.g. spfgen-<address>:CRYPT:<hash>,user.
			FileWriter fw = new FileWriter(getRealmFilepath());
			String ln = username + ":" + "CRYPT:" + encr + ",user";
			
			fw.write(ln);
			fw.close();
		} catch(Exception ex) {
			SpfLogger.error("Error updating credentials", ex);
		}
		SpfLogger.debug("Just wrote new username password");
	}
	
	public static boolean isAllowedPath(String path) {
		try {
			SpfLogger.debug("Checking for path " + path);
			// Backslashes become slashes before dot segments are resolved, and a null result is
			// refused. Example: file:/home/u/a/../b.txt becomes file:/home/u/b.txt.
			String normalizedPath = removeDotSegments(path.replace('\\', '/'));
			if(normalizedPath == null) {
				return false;
			}
			String rootFolderPaths[] = 
				getAppConfig().getSharedFolders().toArray(new String[]{});
			
			for(int i=0;i<rootFolderPaths.length;i++) {
				// Turns the folder into its decoded file URL form so it can be compared with
				// URL-style requests. For example, /home/u gives file:/home/u/ when that directory
				// exists.
				String fldrPath = new File(rootFolderPaths[i]).toURI().toURL().toString();
				fldrPath = URLDecoder.decode(fldrPath, "utf-8");

				SpfLogger.debug("Shared fldrPath = " + fldrPath);
				if(fldrPath.endsWith(File.separator) || fldrPath.endsWith("/")) {
					fldrPath = fldrPath.substring(0,fldrPath.length()-1); // file:/blahblah/ to file:/blahblah
				}
				
				// Requiring either an exact match or the folder plus a slash keeps file:/home/user
				// from passing as inside file:/home/u.
				if(normalizedPath.equals(fldrPath) || normalizedPath.startsWith(fldrPath + "/"))  {
					return true;
				}
			}
		} catch(Exception e) {
			// Any exception, such as a folder path that cannot be decoded, makes the method return
			// false.
			SpfLogger.error("Error checking path " + path, e);
		}
		
		return false;
	}
	
	/**
	 * Splits on slashes and keeps empty parts, drops each "." and pops the previous part for each
	 * "..". It returns null when ".." would remove the first part or find nothing to remove.
	 * Example: file:/.. splits into [file:, ..] and gives null, while file:/a/./b becomes
	 * file:/a/b.
	 */
	private static String removeDotSegments(String path) {
		String parts[] = path.split("/", -1);
		ArrayList<String> out = new ArrayList<String>();
		for(int i=0;i<parts.length;i++) {
			String part = parts[i];
			if(part.equals(".")) {
				continue;
			}
			if(part.equals("..")) {
				if(out.size() <= 1) {
					return null;
				}
				out.remove(out.size() - 1);
				continue;
			}
			out.add(part);
		}
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<out.size();i++) {
			if(i > 0) {
				sb.append('/');
			}
			sb.append(out.get(i));
		}
		return sb.toString();
	}
	
	public static File getLogFile() {
		String fpath = getAppDataFolder();
		// Builds the path only; the file is not created or checked here.
		fpath += (".metadata" + File.separator + ".log");
		SpfLogger.debug("Log file path " + fpath);
				
		return new File(fpath);
	}
	
	public static File getUserDesktop() {
		String userHome = System.getProperty("user.home");
		if(!userHome.endsWith(File.separator)) {
			userHome += (File.separator);
		}
		
		String osName = System.getProperty("os.name");
		// This method tests os.name, where getAppConfig uses Platform. On systems other than
		// Windows and Mac, or when there is no Desktop folder, it returns null.
		boolean isWin = (osName.indexOf("Windows")!=-1);
		boolean isMac = (osName.indexOf("Mac")!=-1);
				
		String desktopFldr = null;
		if(isWin) {
			desktopFldr = userHome + "Desktop";
		} else if(isMac) {
			desktopFldr = userHome + "Desktop";
		}
		
		SpfLogger.debug("Desktop Folder path " + desktopFldr);
		if(desktopFldr != null) {
			File fl = new File(desktopFldr);
			if(fl.exists()) {
				return fl;
			}
		}
		
		return null;
	}
	
}
