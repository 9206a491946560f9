/*
 * Registers event classes for one producer id, giving each a token whose id is its list position,
 * then rebuilds the descriptor text and re-registers with the recorder.
 */
package com.oracle.jrockit.jfr;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import oracle.jrockit.jfr.JFRImpl;
import oracle.jrockit.jfr.ProducerDescriptor;

public class Producer extends ProducerDescriptor {

	final JFRImpl jfr;
	private final List<EventToken> tokens = new ArrayList<>();
	private final List<String> paths = new ArrayList<>();

	public Producer(JFRImpl jfr, int id) {
		super(id);
		this.jfr = jfr;
	}

	public synchronized EventToken addEvent(Class<? extends InstantEvent> event) {
		EventToken token = new EventToken(this, tokens.size(), event.getName());
		tokens.add(token);
		paths.add(token.getPath());
		// For id 2 with one event the text is "2:[jdk.jfr.events.SocketReadEvent]\n".
		binaryDescriptor = ByteBuffer.wrap((getId() + ":" + paths + "\n").getBytes(StandardCharsets.UTF_8));
		// The live tokens list is passed, so the recorder's map sees later additions.
		jfr.addProducer(this, tokens);
		return token;
	}
}
