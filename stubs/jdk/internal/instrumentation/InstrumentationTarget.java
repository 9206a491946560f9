/* Stand-in for the JDK's instrumentation, which joins instrumentors into JDK classes: here it joins none. */
package jdk.internal.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InstrumentationTarget {

	String value();
}
