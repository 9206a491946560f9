/* Stand-in for the JDK's instrumentation, which joins instrumentors into JDK classes: here it joins none. */
package jdk.internal.instrumentation;

import java.util.List;

public final class Tracer {

	private static final Tracer instance = new Tracer();

	public static Tracer getInstance() {
		return instance;
	}

	public void addInstrumentations(List<Class<?>> classes, Logger logger) {
		for (Class<?> c : classes) {
			logger.debug("Not joined here: " + c.getName());
		}
	}
}
