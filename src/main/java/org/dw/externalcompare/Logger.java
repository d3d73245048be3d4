package org.dw.externalcompare;

import java.io.File;
import java.io.IOException;

public class Logger {

	/**
	 * Stays null unless the environment variable is set, and then logLine does nothing.
	 */
	File logFile = null;

	public Logger() {
		// for debugging the plugin
		// if this environment variable is set, the output will be send to a
		// debug file
		//
		// Example: org_dw_externalcompare_debugfile=c:\temp\ecp_debug.log
		String debugFilename = System.getenv("org_dw_externalcompare_debugfile");

		if (debugFilename != null) {
			logFile = new File(debugFilename);
		}
	}

	public void logLine(String line) {
		if (logFile != null) {
			try {
				// Write failures are swallowed so debug logging never interrupts the plugin.
				FileUtils.appendFile(logFile, line + "\n");
			} catch (final IOException ioe) {
			}
		}
	}
}
