/*
 * One static call builds an ERROR status tagged with the bundle id and writes it to that bundle's
 * platform log.
 */
package com.bea.workshop.common.util.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Writes errors to the Eclipse log of a bundle.
 */
public final class LoggingService {

	private LoggingService() {
	}

	/**
	 * Logs an error status carrying the exception to the log of the bundle with the given id.
	 */
	public static void logException(String pluginId, Throwable exception) {
		// String.valueOf turns a null exception message into the text "null".
		Platform.getLog(Platform.getBundle(pluginId)).log(
				new Status(IStatus.ERROR, pluginId, String.valueOf(exception.getMessage()), exception));
	}

}
