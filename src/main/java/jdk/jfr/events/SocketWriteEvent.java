/*
 * Event type whose commit writes the header alone, as it adds no public fields.
 */
package jdk.jfr.events;

import com.oracle.jrockit.jfr.EventToken;
import com.oracle.jrockit.jfr.InstantEvent;

public final class SocketWriteEvent extends InstantEvent {

	public SocketWriteEvent(EventToken token) {
		super(token);
	}
}
