/*
 * Declares no public fields, so commit serializes nothing after the 32-byte header.
 */
package jdk.jfr.events;

import com.oracle.jrockit.jfr.EventToken;
import com.oracle.jrockit.jfr.InstantEvent;

public final class SocketReadEvent extends InstantEvent {

	public SocketReadEvent(EventToken token) {
		super(token);
	}
}
