/*
 * Handle tying one event class's producer, index and class-name path to an enabled flag that
 * JFRImpl.enable sets and InstantEvent.shouldWrite reads.
 */
package com.oracle.jrockit.jfr;

public final class EventToken {

	final Producer producer;
	final int id;
	private final String path;
	private volatile boolean enabled;

	EventToken(Producer producer, int id, String path) {
		this.producer = producer;
		this.id = id;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
