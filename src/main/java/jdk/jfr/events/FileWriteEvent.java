/*
 * Event type without public fields, so a committed record carries an empty text part.
 */
package jdk.jfr.events;

import com.oracle.jrockit.jfr.EventToken;
import com.oracle.jrockit.jfr.InstantEvent;

public final class FileWriteEvent extends InstantEvent {

	public FileWriteEvent(EventToken token) {
		super(token);
	}
}
