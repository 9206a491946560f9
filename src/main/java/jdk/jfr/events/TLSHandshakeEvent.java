/*
 * Adds no public fields; a committed record therefore holds just the fixed header.
 */
package jdk.jfr.events;

import com.oracle.jrockit.jfr.EventToken;
import com.oracle.jrockit.jfr.InstantEvent;

public final class TLSHandshakeEvent extends InstantEvent {

	public TLSHandshakeEvent(EventToken token) {
		super(token);
	}
}
