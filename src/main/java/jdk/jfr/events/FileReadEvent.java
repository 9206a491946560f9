/*
 * Fieldless event type; commit writes just the 32-byte header and no text.
 */
package jdk.jfr.events;

import com.oracle.jrockit.jfr.EventToken;
import com.oracle.jrockit.jfr.InstantEvent;

public final class FileReadEvent extends InstantEvent {

	public FileReadEvent(EventToken token) {
		super(token);
	}
}
