/* Stand-in for the JDK's instrumentation, which joins instrumentors into JDK classes: here it joins none. */
package jdk.internal.instrumentation;

public interface Logger {

	void error(String msg);

	void warn(String msg);

	void info(String msg);

	void debug(String msg);

	void trace(String msg);

	void error(String msg, Throwable t);
}
