/*
 * Entry point whose enable method has an empty body, so calling it changes nothing.
 */
package oracle.jrockit.jfr.jdkevents;

import com.oracle.jrockit.jfr.Producer;

import oracle.jrockit.jfr.JFRImpl;

public final class ThrowableTracer {

	public static void enable(JFRImpl jfr, Producer producer) {
	}
}
