package com.solrovex.spf.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrovex.spf.SpfUtils;
import com.solrovex.spf.tests.Ui;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** The HTTP API of the running program, with the default credentials and the home folder shared. */
public class HttpApiTest
{
	private static File share;

	@BeforeClass
	public static void waitForServiceAndShareFiles() throws IOException
	{
		Ui.waitForStatus("HTTPService: Running");
		// share lies inside the home folder, which is shared by default, so everything under it
		// can be reached.
		share = new File(System.getProperty("user.home"), "share");
		new File(share, "sub").mkdirs();
		Files.writeString(new File(share, "a.txt").toPath(), "hello world");
		Files.writeString(new File(share, ".hidden").toPath(), "h");
		Files.writeString(new File(share, "sub/b.png").toPath(), "png");
	}

	private static String url(File file)
	{
		return file.toURI().toString();
	}

	/**
	 * Collects the filename of every entry into a sorted set, so the order of the server's answer
	 * does not matter.
	 */
	private static Set<String> names(String json)
	{
		Set<String> names = new TreeSet<String>();
		JSONArray items = new JSONArray(json);
		for (int i = 0; i < items.length(); i++)
		{
			names.add(items.getJSONObject(i).getString("filename"));
		}
		return names;
	}

	@Test
	public void listsSharedFoldersAndFolderContents() throws IOException
	{
		JSONArray roots = new JSONArray(Ui.get("/fileList/"));
		assertEquals(1, roots.length());
		assertEquals(url(new File(System.getProperty("user.home"))), roots.getJSONObject(0).getString("filepath"));
		// The single root is the home folder, with a filetype of 2.
		assertEquals(2, roots.getJSONObject(0).getInt("filetype"));

		// By default the listing skips names starting with a dot and does not descend: sub
		// appears, b.png does not.
		assertEquals(Set.of("a.txt", "sub"), names(Ui.get("/fileList/" + url(share))));
		assertEquals(Set.of("a.txt", "sub", ".hidden"), names(Ui.get("/fileList/" + url(share) + "?showHidden=true")));
		// A recursive listing returns the files a.txt and sub/b.png but not the folder sub, and
		// still leaves out .hidden.
		assertEquals(Set.of("a.txt", "b.png"), names(Ui.get("/fileList/" + url(share) + "?isRecursive=true")));

		File accented = new File(System.getProperty("user.home"), "accented");
		accented.mkdir();
		// toURI percent-encodes the é, so this checks that the server decodes non-ASCII names in
		// the path.
		Files.writeString(new File(accented, "caf\u00e9.txt").toPath(), "c");
		assertEquals(Set.of("caf\u00e9.txt"), names(Ui.get("/fileList/" + url(accented))));
	}

	@Test
	public void downloadsWithTypeAndRange() throws IOException
	{
		HttpURLConnection conn = Ui.http("GET", "/downloadFile/" + url(new File(share, "a.txt")));
		assertEquals("hello world", Ui.body(conn));
		assertTrue(conn.getContentType().startsWith("text/plain"));
		conn = Ui.http("GET", "/downloadFile/" + url(new File(share, "sub/b.png")));
		assertEquals("image/png", conn.getContentType());

		conn = Ui.http("GET", "/downloadFile/" + url(new File(share, "a.txt")));
		// a.txt holds the 11 bytes "hello world", and "bytes=6", with no dash, is still served
		// from offset 6 to the end: "world" with 206.
		conn.setRequestProperty("Range", "bytes=6");
		assertEquals("world", Ui.body(conn));
		assertEquals(206, conn.getResponseCode());
		conn = Ui.http("GET", "/downloadFile/" + url(new File(share, "a.txt")));
		conn.setRequestProperty("Range", "bytes=6-");
		assertEquals("world", Ui.body(conn));
		// Bytes 6 to 10 of 11: the end is inclusive, and 11 is the total size.
		assertEquals("bytes 6-10/11", conn.getHeaderField("Content-Range"));

		File big = new File(System.getProperty("user.home"), "big.bin");
		try (RandomAccessFile file = new RandomAccessFile(big, "rw"))
		{
			// 4294967301 is 2^32 + 5, past the int range, so the Content-Length must be read as a
			// long.
			file.setLength(4294967301L);
		}
		conn = Ui.http("GET", "/downloadFile/" + url(big));
		assertEquals(4294967301L, conn.getContentLengthLong());
		// Only the headers are read; disconnect drops the connection before the body is fetched.
		conn.disconnect();
		big.delete();
	}

	@Test
	public void uploadWritesTheBodyToTheFile() throws IOException
	{
		File target = new File(share, "up.txt");
		HttpURLConnection conn = Ui.http("POST", "/uploadFile/" + url(target));
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream())
		{
			out.write("uploaded".getBytes());
		}
		assertEquals(200, conn.getResponseCode());
		assertEquals("uploaded", Files.readString(target.toPath()));
	}

	@Test
	public void hostInfoDescribesThisComputer() throws IOException
	{
		JSONObject info = new JSONObject(Ui.get("/hostInfo/"));
		assertEquals(SpfUtils.getAppConfig().getHostname(), info.getString("computerName"));
		assertEquals(Ui.defaultCredential(), info.getString("username"));
		assertTrue(info.getJSONArray("ipAddresses").toList().contains(InetAddress.getLocalHost().getHostAddress()));
	}

	@Test
	public void refusesPathsOutsideTheSharedFoldersAndMissingCredentials() throws IOException
	{
		// The second request climbs out of share with percent-encoded dot-dot segments; the third
		// tries to upload outside every shared folder.
		String[] refused = { "GET /fileList/file:/etc/", "GET /downloadFile/" + url(share) + "%2e%2e/%2e%2e/%2e%2e/etc/passwd",
				"POST /uploadFile/file:/tmp/refused.txt" };
		for (String request : refused)
		{
			String[] parts = request.split(" ");
			HttpURLConnection conn = Ui.http(parts[0], parts[1]);
			assertEquals(request, 500, conn.getResponseCode());
			assertEquals("Attempt to access a path that is not shared", conn.getHeaderField("examplespf.error"));
		}
		// The refused upload must not have created the file.
		assertTrue(!new File("/tmp/refused.txt").exists());

		// A request with no Authorization header and one with a wrong password are both answered
		// with 401.
		assertEquals(401, Ui.http("GET", "/fileList/", null, null).getResponseCode());
		assertEquals(401, Ui.http("GET", "/fileList/", Ui.defaultCredential(), "wrong").getResponseCode());
	}
}
