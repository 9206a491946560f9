/*
 * Maps producer descriptors to their event tokens, tracks running recordings and drives an
 * abstract VM layer through start, rotate and stop. Each rotation or stop waits until chunkDone
 * counts the finished chunk, and addChunk gives every running recording a counted reference to it.
 * State changes are synchronized on the instance.
 */
package oracle.jrockit.jfr;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.oracle.jrockit.jfr.EventToken;
import com.oracle.jrockit.jfr.Producer;

public abstract class JFRImpl extends JFR {

	/**
	 * Pointer size in bytes, e.g. a data model of 64 gives 8; the property must be present, as a
	 * missing value cannot be unboxed.
	 */
	static final int addressSize = Integer.getInteger("sun.arch.data.model") / 8;

	protected final Logger logger = new Logger();
	protected final Producer producer = new Producer(this, 2);
	private final Repository repository;
	/**
	 * Insertion-ordered, so describe and clear visit producers in registration order.
	 */
	private final Map<ProducerDescriptor, List<EventToken>> producers = new LinkedHashMap<>();
	final List<Recording> recordings = new ArrayList<>();
	private long lastId;
	private int chunksDone;

	JFRImpl(Options options) {
		repository = new Repository(getpid());
	}

	public abstract ByteBuffer getThreadBuffer(int reserved);

	public abstract void releaseThreadBuffer(ByteBuffer data, boolean commit);

	public abstract long classID(Class<?> clazz);

	public abstract long counterTime();

	public abstract long nanoToCounter(long nanos);

	public abstract long stackTraceID(int skip);

	public abstract int threadID();

	public abstract int getpid();

	public abstract JFRStats getJFRStats();

	protected abstract void addConstpool(StringConstantPool pool);

	protected abstract void removeConstpool(StringConstantPool pool);

	protected abstract boolean storeConstpool(StringConstantPool pool);

	protected abstract void rotate();

	protected abstract void shutdown();

	protected abstract void start(boolean lastTime);

	protected abstract void stop();

	protected abstract void add(ProducerDescriptor producerDescriptor);

	protected abstract void remove(ProducerDescriptor producerDescriptor);

	Repository getRepository() {
		return repository;
	}

	public synchronized void addProducer(ProducerDescriptor descriptor, List<EventToken> controls) {
		producers.put(descriptor, controls);
		add(descriptor);
	}

	synchronized void clear() {
		for (ProducerDescriptor descriptor : producers.keySet()) {
			remove(descriptor);
		}
		producers.clear();
		shutdown();
	}

	static final class Recording {
		final long id;
		final String name;
		final String destination;
		final List<RepositoryChunk> chunks = new ArrayList<>();

		Recording(long id, String name, String destination) {
			this.id = id;
			this.name = name != null ? name : "Recording " + id;
			this.destination = destination;
		}
	}

	synchronized Recording startRecording(String name, String[] settings, String destination) {
		// The first recording starts the VM layer and sends every descriptor; later ones end the
		// current chunk by rotation, keeping the layer running for recordings already active.
		if (recordings.isEmpty()) {
			start(false);
			describe();
		} else {
			endChunk(true);
		}
		enable(settings, true);
		// Added only after the rotation wait, so chunks handed out before now go to older
		// recordings only; ids start at 1.
		Recording r = new Recording(++lastId, name, destination);
		recordings.add(r);
		return r;
	}

	synchronized void addChunk(RepositoryChunk chunk) {
		for (Recording r : recordings) {
			// Each recording takes its own reference through use, so a chunk shared by two
			// recordings counts three users with the initial one.
			r.chunks.add(chunk.use());
		}
	}

	synchronized void chunkDone() {
		chunksDone++;
		notifyAll();
	}

	synchronized File stopRecording(Recording r, String destination) throws DCmdException {
		// Rotate if others still record, so their chunk stream continues; stop the VM layer if
		// this is the last.
		endChunk(recordings.size() > 1);
		recordings.remove(r);
		if (recordings.isEmpty()) {
			enable(null, false);
		}
		try {
			return destination == null ? null : write(r, destination);
		} finally {
			// Released even when writing fails, so chunk files can be deleted once no recording
			// holds them.
			for (RepositoryChunk chunk : r.chunks) {
				chunk.release();
			}
		}
	}

	synchronized File dump(Recording r, String destination) throws DCmdException {
		// Rotate first so data up to now sits in finished chunk files; the recording keeps
		// running.
		endChunk(true);
		return write(r, destination);
	}

	private File write(Recording r, String destination) throws DCmdException {
		try (FileOutputStream out = new FileOutputStream(destination)) {
			// Chunk files are concatenated in the order the recording received them; any failure
			// becomes a DCmdException naming the path.
			for (RepositoryChunk chunk : r.chunks) {
				Files.copy(chunk.getFile().toPath(), out);
			}
			return new File(destination);
		} catch (Exception e) {
			throw new DCmdException("Could not write to " + destination + ": " + e);
		}
	}

	// the VM may hand the chunk over on another thread
	private void endChunk(boolean rotation) {
		// The target is read before the end is triggered; wait releases the monitor, letting the
		// synchronized addChunk and chunkDone run meanwhile.
		int done = chunksDone + 1;
		if (rotation) {
			rotate();
			describe();
		} else {
			stop();
		}
		try {
			// Loops because notifyAll wakes every waiter, and another endChunk may have entered
			// while this one waited.
			while (chunksDone < done) {
				wait();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void describe() {
		for (ProducerDescriptor descriptor : producers.keySet()) {
			add(descriptor);
		}
	}

	private void enable(String[] settings, boolean enabled) {
		for (List<EventToken> controls : producers.values()) {
			for (EventToken token : controls) {
				// Null settings match every token and an empty array none; e.g.
				// {"jdk.jfr.events.X509CertificateEvent"} switches only that event.
				if (settings == null || Arrays.asList(settings).contains(token.getPath())) {
					token.setEnabled(enabled);
				}
			}
		}
	}
}
