/* Stand-in for the JDK's instrumentation, which joins instrumentors into JDK classes: here it joins none. */
package jdk.internal.instrumentation;

public @interface InstrumentationMethod {
}
