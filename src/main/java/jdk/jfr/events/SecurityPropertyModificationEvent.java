/*
 * Event type with no public fields; its committed record is only the 32-byte header.
 */
package jdk.jfr.events;

import com.oracle.jrockit.jfr.EventToken;
import com.oracle.jrockit.jfr.InstantEvent;

public final class SecurityPropertyModificationEvent extends InstantEvent {

	public SecurityPropertyModificationEvent(EventToken token) {
		super(token);
	}
}
