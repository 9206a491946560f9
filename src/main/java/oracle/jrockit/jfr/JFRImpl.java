package oracle.jrockit.jfr;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.oracle.jrockit.jfr.EventToken;
import com.oracle.jrockit.jfr.Producer;

public abstract class JFRImpl extends JFR {

	static final int addressSize = Integer.getInteger("sun.arch.data.model") / 8;

	protected final Logger logger = new Logger();
	protected final Producer producer = new Producer(this, 2);
	private final Repository repository;
	private final Map<ProducerDescriptor, List<EventToken>> producers = new LinkedHashMap<>();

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

		Recording(long id) {
			this.id = id;
		}
	}

	Recording startRecording(String name, String[] settings, String destination) {
		return null;
	}

	void addChunk(RepositoryChunk chunk) {
	}

	void chunkDone() {
	}
}
