/*
 * Stand-in for the unserved logging utility of the host product: writes to the platform log.
 */
package com.ibm.ftt.common.logging;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;

public class LogUtil {

	public static void log(int severity, String message, String pluginId) {
		log(severity, message, pluginId, null);
	}

	public static void log(int severity, String message, String pluginId, Throwable exception) {
		ILog.of(LogUtil.class).log(new Status(severity, pluginId, message, exception));
	}
}
