/*
 * Small helpers: a null-or-empty string test, and a blocking read of a URL's whole body into
 * bytes.
 */
package com.jaldevex.youxiangw.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Util {
	public static boolean isEmpty(String s) {
		// Only null or zero length counts, so a string of one space is not empty.
		return s == null || s.length() == 0;
	}

	/** Reads the whole body at url; used for images, off the main thread. */
	public static byte[] download(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
