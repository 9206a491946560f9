/*
 * Base for recorded events: the counter time is taken at construction, and commit, only when the
 * token is enabled, writes one record holding a fixed header and the subclass's public fields as
 * name=value lines.
 */
package com.oracle.jrockit.jfr;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import oracle.jrockit.jfr.JFRImpl;

public abstract class InstantEvent {

	private final EventToken token;
	private final long time;

	protected InstantEvent(EventToken token) {
		this.token = token;
		this.time = token.producer.jfr.counterTime();
	}

	public boolean shouldWrite() {
		return token.isEnabled();
	}

	public void commit() {
		if (!shouldWrite()) {
			return;
		}
		JFRImpl jfr = token.producer.jfr;
		StringBuilder fields = new StringBuilder();
		try {
			for (Field field : getClass().getFields()) {
				Object value = field.get(this);
				fields.append(field.getName()).append('=')
						.append(value instanceof Class ? jfr.classID((Class<?>) value) : value).append('\n');
			}
		} catch (IllegalAccessException e) {
			throw new InternalError(e);
		}
		byte[] text = fields.toString().getBytes(StandardCharsets.UTF_8);
		// The header is 32 bytes: size, producer id, event id and thread id at 4 bytes each, plus
		// time and stack trace id at 8; 10 bytes of text give size 42.
		int size = 32 + text.length;
		ByteBuffer buffer = jfr.getThreadBuffer(size);
		buffer.putInt(size).putInt(token.producer.getId()).putInt(token.id).putLong(time).putInt(jfr.threadID())
				.putLong(jfr.stackTraceID(1)).put(text);
		jfr.releaseThreadBuffer(buffer, true);
	}
}
