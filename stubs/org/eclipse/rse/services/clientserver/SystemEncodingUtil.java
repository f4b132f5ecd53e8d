/*
 * Stand-in for RSE's encoding utility: the default encoding of this machine.
 */
package org.eclipse.rse.services.clientserver;

import java.nio.charset.Charset;

public class SystemEncodingUtil {

	private static final SystemEncodingUtil instance = new SystemEncodingUtil();

	public static SystemEncodingUtil getInstance() {
		return instance;
	}

	public String getLocalDefaultEncoding() {
		return Charset.defaultCharset().name();
	}
}
