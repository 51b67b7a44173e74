/*
 * Standalone program that prints Unix crypt hashes of two sample passwords, each salted with the
 * reversed current millisecond time, and then dumps the system properties.
 */
package com.solrovex.spf.server;

import org.eclipse.jetty.util.security.UnixCrypt;

public class TestCrypt {

	public static void main(String[] args) {

		try {
			String password = "John1234$";
			StringBuffer bufSalt = new StringBuffer();
			bufSalt.append(System.currentTimeMillis());
			// Reversing the timestamp puts its fastest-changing digits first.
			String salt = bufSalt.reverse().toString();
			
			String val = UnixCrypt.crypt(password, salt);
			System.out.println("(" + password + "," + salt + ")" + " = " + val);
			
			// The 250 ms pause makes the second timestamp, and so the second salt, differ from the
			// first.
			Thread.sleep(250);
			password = "John1234b#";
			bufSalt = new StringBuffer();
			bufSalt.append(System.currentTimeMillis());
			salt = bufSalt.reverse().toString();
			
			val = UnixCrypt.crypt(password, salt);
			System.out.println("(" + password + "," + salt + ")" + " = " + val);
			
			System.out.println(System.getProperties());

		} catch (Exception ex) {
			ex.printStackTrace();
		}


	}

}
