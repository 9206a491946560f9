/*
 * Prints messages at or above the level named by the jfr.log property, default warn, to standard
 * error with a level tag, plus any throwable's stack trace.
 */
package oracle.jrockit.jfr;

import java.util.Arrays;
import java.util.List;

final class Logger {

	private static final List<String> levels = Arrays.asList("trace", "debug", "info", "warn", "error");

	/**
	 * An unknown name yields -1, so every message prints; e.g. info gives 2 and drops trace and
	 * debug.
	 */
	private final int level = levels.indexOf(System.getProperty("jfr.log", "warn"));

	void trace(String msg) {
		log(0, msg, null);
	}

	void debug(String msg) {
		log(1, msg, null);
	}

	void info(String msg) {
		log(2, msg, null);
	}

	void warn(String msg) {
		log(3, msg, null);
	}

	void error(String msg) {
		log(4, msg, null);
	}

	void warn(String msg, Throwable t) {
		log(3, msg, t);
	}

	void error(String msg, Throwable t) {
		log(4, msg, t);
	}

	private void log(int at, String msg, Throwable t) {
		if (at >= level) {
			System.err.println("[jfr][" + levels.get(at) + "] " + msg);
			if (t != null) {
				t.printStackTrace();
			}
		}
	}
}
