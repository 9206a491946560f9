/*
 * No public fields here, so commit emits the 32-byte header with zero text bytes.
 */
package jdk.jfr.events;

import com.oracle.jrockit.jfr.EventToken;
import com.oracle.jrockit.jfr.InstantEvent;

public final class X509ValidationEvent extends InstantEvent {

	public X509ValidationEvent(EventToken token) {
		super(token);
	}
}
