/*
 * Stand-in for the unserved tracing utility of the host product: writes INFO entries to the platform
 * log when the system property com.ibm.ftt.trace is set to a level at least the trace level.
 */
package com.ibm.ftt.common.tracing;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;

public class Trace {

	public static void trace(Object source, String pluginId, int level, String message) {
		trace(source, pluginId, level, message, null);
	}

	public static void trace(Object source, String pluginId, int level, String message, Throwable exception) {
		if (level <= Integer.getInteger("com.ibm.ftt.trace", -1)) { //$NON-NLS-1$
			String from = source == null ? "" : (source instanceof Class ? ((Class<?>) source).getName() : source.getClass().getName()) + ": "; //$NON-NLS-1$ //$NON-NLS-2$
			ILog.of(Trace.class).log(new Status(IStatus.INFO, pluginId, from + message, exception));
		}
	}
}
