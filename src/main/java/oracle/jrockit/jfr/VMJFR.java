/*
 * Connects the JFR runtime to the VM's native recorder: the constructor initialises native state
 * and registers a built-in producer, and most operations are native methods. Event writers on each
 * thread borrow a native buffer through getThreadBuffer and must hand it back through
 * releaseThreadBuffer, which either advances the native write position or discards the write.
 * instrument() runs after construction: it rewrites Throwable and Error, registers the file,
 * socket and security event tokens, and then installs the bytecode instrumentors that read those
 * static tokens. Diagnostic-command helpers wrap dump, stop, start and check commands and return
 * their text result.
 */
package oracle.jrockit.jfr;

import com.oracle.jrockit.jfr.EventToken;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import jdk.internal.instrumentation.Tracer;
import jdk.jfr.events.FileReadEvent;
import jdk.jfr.events.FileWriteEvent;
import jdk.jfr.events.SecurityPropertyModificationEvent;
import jdk.jfr.events.SocketReadEvent;
import jdk.jfr.events.SocketWriteEvent;
import jdk.jfr.events.TLSHandshakeEvent;
import jdk.jfr.events.X509CertificateEvent;
import jdk.jfr.events.X509ValidationEvent;

import oracle.jrockit.jfr.jdkevents.ThrowableTracer;

/**
 * JFR implementation backed by the VM's native recorder.
 */
@Deprecated
public final class VMJFR extends JFRImpl {

	private final NativeProducerDescriptor vm;
	private final NativeJFRStats jfrStats;

	/**
	 * Each thread gets its own ThreadBuffer from bufferLocal, so no locking is needed between
	 * threads.
	 */
	@Override
	public ByteBuffer getThreadBuffer(int reserved) {
		return bufferLocal.get().ensure(reserved);
	}

	/**
	 * Must be passed the exact buffer returned by getThreadBuffer on the same thread, because
	 * finish compares by identity.
	 */
	@Override
	public void releaseThreadBuffer(ByteBuffer data, boolean commit) {
		bufferLocal.get().finish(data, commit);
	}

	private static native Options options();

	private native ByteBuffer init(String localeName, int timeZoneOffset, String repository);

	/**
	 * Throws when native init fails; any partial registration is undone by clear() before
	 * rethrowing.
	 */
	VMJFR() throws Throwable {
		super(options());
		assert isSupportedInVM();
		assert isCommercialFeaturesUnlocked();
		assert isEnabled();
		try {
			// Native init receives the locale string, the raw UTC offset in milliseconds and the
			// repository directory path, and returns a buffer holding native statistics.
			ByteBuffer stats = init(Locale.getDefault().toString(), TimeZone.getDefault().getRawOffset(), getRepository()
					.getPath().getPath());
			// The stats buffer is read in native byte order because native code writes it.
			jfrStats = new NativeJFRStats(stats.order(ByteOrder.nativeOrder()));
			// Producer id 1 is the built-in VM producer; add and remove below skip it, so it is
			// never sent to native add.
			vm = new NativeProducerDescriptor(1, this);
			addProducer(vm, vm.controls());
			logger.trace("VMJFR created.");
		} catch (Throwable t) {
			clear();
			throw t;
		}
	}

	/**
	 * Header layout of a native thread buffer: six address-sized fields, then the in-use flag and
	 * a reserved int, then event data. With 8-byte addresses START=16, POS=32, END=40, USED=48,
	 * RESERVED=52 and DATA=56.
	 */
	static final int PREV = 0;
	static final int NEXT = 1 * addressSize;
	static final int START = 2 * addressSize;
	static final int TOP = 3 * addressSize;
	static final int POS = 4 * addressSize;
	static final int END = 5 * addressSize;
	static final int USED = 6 * addressSize;
	static final int RESERVED = USED + 4;
	static final int DATA = RESERVED + 4;

	/**
	 * View over one native thread buffer: base addresses the header, buffer is a slice starting at
	 * DATA. POS and END hold absolute addresses, while the slice position is relative, so START
	 * converts between them.
	 */
	private final class ThreadBuffer {
		private final ByteBuffer base;
		private final ByteBuffer buffer;

		public ThreadBuffer(ByteBuffer buffer) {
			this.base = buffer.order(ByteOrder.nativeOrder());
			buffer.position(DATA);
			this.buffer = buffer.slice();
		}

		/**
		 * Marks the buffer as in use by writing 1 at USED; release writes 0.
		 */
		public void acquire() {
			base.put(USED, (byte) 1);
		}

		public void release() {
			base.put(USED, (byte) 0);
		}

		public void finish(ByteBuffer data, boolean commit) {
			// A buffer that is not the slice came from the oversize path in ensure, which never
			// acquired the native buffer, so it is written directly and no release is needed.
			if (data != buffer && commit) {
				data.flip();
				VMJFR.this.write(data.array(), data.arrayOffset(), data.limit());
				return;
			}

			if (commit) {
				int position = buffer.position();
				if (addressSize == 8) {
					// Stores the absolute write address: with START=0x1000 and slice position 64,
					// POS becomes 0x1040.
					base.putLong(POS, base.getLong(START) + position);
				}
				if (addressSize == 4) {
					base.putInt(POS, base.getInt(START) + position);
				}
			}
			release();
		}

		/**
		 * Returns the thread's slice positioned at the current write point with at least reserved
		 * bytes free, acquiring it first.
		 */
		public ByteBuffer ensure(int reserved) {
			assert reserved != 0;
			// Requests that can never fit the slice get a separate heap buffer with 512 extra
			// bytes; reserved=1000 with capacity 800 yields a 1512-byte buffer.
			if (buffer.capacity() < reserved) {
				return ByteBuffer.allocate(reserved + 512);
			}
			for (;;) {
				acquire();
				if (addressSize == 8) {
					long end = base.getLong(END);
					long position = base.getLong(POS);
					// Too little room left: release, let native flush empty the buffer, then loop
					// and re-read POS and END.
					if (end - position < reserved) {
						release();
						VMJFR.this.flush();
						continue;
					}
					// Converts the absolute POS back to a slice offset, so events continue after
					// previously committed data.
					buffer.position((int) (position - base.getLong(START)));
					return buffer;
				}
				if (addressSize == 4) {
					int end = base.getInt(END);
					int position = base.getInt(POS);
					if (end - position < reserved) {
						release();
						VMJFR.this.flush();
						continue;
					}
					buffer.position(position - base.getInt(START));
					return buffer;
				}
			}
		}
	}

	/**
	 * Each thread lazily wraps its own native buffer the first time it writes an event.
	 */
	private final ThreadLocal<ThreadBuffer> bufferLocal = new ThreadLocal<ThreadBuffer>() {
		@Override
		protected ThreadBuffer initialValue() {
			return new ThreadBuffer(VMJFR.this.buffer());
		}
	};

	private native void addConstPool(ByteBuffer data, int id, boolean notificationForEmpty);

	private native void removeConstPool(int id);

	private native boolean storeConstPool(int id);

	/**
	 * Constant pools are identified on the native side by their constant index only.
	 */
	@Override
	protected void addConstpool(StringConstantPool pool) {
		addConstPool(pool.getConstantData(), pool.getConstantIndex(), pool.emptyOnRotation());
	}

	@Override
	protected void removeConstpool(StringConstantPool pool) {
		removeConstPool(pool.getConstantIndex());
	}

	@Override
	protected boolean storeConstpool(StringConstantPool pool) {
		return storeConstPool(pool.getConstantIndex());
	}

	@Override
	public long classID(Class<?> clazz) {
		// A null class maps to id 0 rather than reaching native code.
		if (clazz == null)
			return 0L;
		return classID0(clazz);
	}

	private native long classID0(Class<?> clazz);

	@Override
	public long counterTime() {
		return Timing.counterTime();
	}

	@Override
	public long nanoToCounter(long nanos) {
		return Timing.nanoToCounter(nanos);
	}

	@Override
	public native long stackTraceID(int skip);

	@Override
	public native int threadID();

	@Override
	public int getpid() {
		return Process.current.pid();
	}

	@Override
	public JFRStats getJFRStats() {
		return jfrStats;
	}

	@Override
	protected native void rotate();

	@Override
	protected native void shutdown();

	@Override
	protected native void start(boolean lastTime);

	@Override
	protected native void stop();

	private native ByteBuffer buffer();

	private native void flush();

	private native void write(byte[] data, int offset, int size);

	private native void add(int descriptorId, byte[] descriptor, int descriptorOffset, int descriptorSize);

	private native void remove(int descriptorId);

	native void setThreshold(int id, long count);

	native void setPeriod(int id, long period);

	native long getPeriod(int descriptorId);

	native int descriptors(int descriptorId, ByteBuffer[] descriptor);

	@Override
	protected void add(ProducerDescriptor producerDescriptor) {
		// The VM's own producer is already known natively, so it is neither added nor removed
		// here.
		if (producerDescriptor == vm) { // don't install built in producer
			return;
		}
		ByteBuffer descriptor = producerDescriptor.getBinaryDescriptor();
		// The whole backing array of the descriptor is sent, sized by capacity, starting at
		// arrayOffset.
		add(producerDescriptor.getId(), descriptor.array(), descriptor.arrayOffset(), descriptor.capacity());
	}

	@Override
	protected void remove(ProducerDescriptor producerDescriptor) {
		if (producerDescriptor == vm) { // Built in producer we don't remove
			return;
		}
		remove(producerDescriptor.getId());
	}

	/**
	 * Wraps a finished chunk file, stamps its time range and adds it to the repository; errors are
	 * only logged. The finally block runs release and chunkDone even when finish or addChunk
	 * fails.
	 */
	private void finishChunk(String path, long startNanos, long endNanos, boolean rotation) {
		RepositoryChunk chunk = new RepositoryChunk(logger, new File(path));
		try {
			chunk.finish(startNanos, endNanos);
			addChunk(chunk);
		} catch (Exception e) {
			logger.warn("VMJFR.finishChunk ignored an exception", e);
		} finally {
			chunk.release();
			chunkDone();
		}
	}

	/**
	 * Each diagnostic-command helper builds a fresh command object, runs it and returns its text
	 * result; DCmdException propagates to the caller.
	 */
	private String dumpRecording(String filename, long id, String destinationInput, boolean singleLine)
			throws DCmdException {
		DCmdDump dump = new DCmdDump(this);
		dump.execute(filename, id, destinationInput, singleLine);
		return dump.getResult();
	}

	private String stopRecording(String filename, long id, boolean discard, String destinationInput,
			boolean singleLine) throws DCmdException {
		DCmdStop stop = new DCmdStop(this);
		stop.execute(filename, id, discard, destinationInput, singleLine);
		return stop.getResult();
	}

	private String startRecording(String filename, String settings[], boolean defaultRecording, long maxAge,
			long duration, String destinationInput, boolean disk, long maxSize, long flush, boolean singleLine)
			throws DCmdException {
		DCmdStart start = new DCmdStart(this);
		start.execute(filename, settings, defaultRecording, maxAge, duration, destinationInput, disk, maxSize, flush,
				singleLine);
		return start.getResult();
	}

	private String checkRecording(String filename, long id, boolean singleLine) throws DCmdException {
		DCmdCheck check = new DCmdCheck(this);
		check.execute(filename, id, singleLine);
		return check.getResult();
	}

	/**
	 * Create native JFR if commercial features are unlocked and JFR is enabled.
	 */
	static JFR create() throws Throwable {
		// Returns null instead of throwing when commercial features are locked or JFR is disabled.
		if (isCommercialFeaturesUnlocked() && isEnabled()) {
			return new VMJFR();
		}
		return null;
	}

	private static native boolean redefineClass0(Class<?> clazz, byte[] bytes);

	private static synchronized native void retransformClasses0(Class<?>[] classes);

	/**
	 * Supplies rewritten bytecode for Throwable and Error only and returns null for any other
	 * class; a transformation failure is logged and rethrown.
	 */
	private byte[] retransformCallback(Class<?> theClass, byte[] originalBytes) throws Throwable {
		byte[] result = null;
		try {
			if (Throwable.class == theClass) {
				logger.trace("instrumenting java.lang.Throwable");
				result = ThrowableInstrumentor.generateThrowableAsm(originalBytes);
			} else if (Error.class == theClass) {
				logger.trace("instrumenting java.lang.Error");
				result = ThrowableInstrumentor.generateErrorAsm(originalBytes);
			}
		} catch (Throwable t) {
			logger.error("Failure during class transformation:", t);
			throw t;
		}
		return result;
	}

	void instrument() throws Exception {
		// Tracing is enabled before Throwable and Error are retransformed.
		ThrowableTracer.enable(this, producer);
		ArrayList<Class<?>> list = new ArrayList<>();
		list.add(Throwable.class);
		list.add(Error.class);
		retransformClasses0(list.toArray(new Class<?>[list.size()]));
		// The static tokens are set before the instrumentors are installed, because instrumented
		// methods such as the X509 one read them.
		socketReadToken = producer.addEvent(SocketReadEvent.class);
		socketWriteToken = producer.addEvent(SocketWriteEvent.class);
		fileReadToken = producer.addEvent(FileReadEvent.class);
		fileWriteToken = producer.addEvent(FileWriteEvent.class);
		securityPropertyToken = producer.addEvent(SecurityPropertyModificationEvent.class);
		tlsHandshakeToken = producer.addEvent(TLSHandshakeEvent.class);
		x509CertificateToken = producer.addEvent(X509CertificateEvent.class);
		x509ValidationToken = producer.addEvent(X509ValidationEvent.class);
		Tracer.getInstance().addInstrumentations(Arrays.asList(instrumentationClasses), new JILogAdapter());
	}

	/**
	 * Forwards each instrumentation log level to the same level of this recorder's logger.
	 */
	class JILogAdapter implements jdk.internal.instrumentation.Logger {

		@Override
		public void error(String msg) {
			logger.error(msg);
		}

		@Override
		public void warn(String msg) {
			logger.warn(msg);
		}

		@Override
		public void info(String msg) {
			logger.info(msg);
		}

		@Override
		public void debug(String msg) {
			logger.debug(msg);
		}

		@Override
		public void trace(String msg) {
			logger.trace(msg);
		}

		@Override
		public void error(String msg, Throwable t) {
			logger.error(msg, t);
		}

	}

	/**
	 * Instrumentor classes handed to Tracer in instrument(), each annotated with the platform
	 * class it rewrites.
	 */
	private final Class<?>[] instrumentationClasses = new Class<?>[] { FileInputStreamInstrumentor.class,
			FileOutputStreamInstrumentor.class, RandomAccessFileInstrumentor.class, FileChannelImplInstrumentor.class,
			SocketInputStreamInstrumentor.class, SocketOutputStreamInstrumentor.class,
			SocketChannelImplInstrumentor.class, HandshakerInstrumentor.class, SecurityInstrumentor.class,
			X509FactoryInstrumentor.class, PKIXCertPathValidatorInstrumentor.class };

	/**
	 * Creates an unstarted thread named for the buffer thread in the given group and loader; the
	 * privileged block asserts only the three listed thread permissions.
	 */
	private static Thread createJavaLangThreadForBufferthread(final ThreadGroup group,
			final ClassLoader contextClassLoader) {
		RuntimePermission[] perms = { new RuntimePermission("setContextClassLoader"),
				new RuntimePermission("modifyThread"), new RuntimePermission("modifyThreadGroup") };

		return AccessController.doPrivileged(new PrivilegedAction<Thread>() {
			@Override
			public Thread run() {
				Thread t = new Thread(group, "VM JFR Buffer Thread");
				t.setContextClassLoader(contextClassLoader);
				return t;
			}
		}, null, perms);
	}

	/**
	 * Null until instrument() assigns them.
	 */
	public static EventToken socketReadToken;
	public static EventToken socketWriteToken;
	public static EventToken fileReadToken;
	public static EventToken fileWriteToken;
	public static EventToken securityPropertyToken;
	public static EventToken tlsHandshakeToken;
	public static EventToken x509CertificateToken;
	public static EventToken x509ValidationToken;
}
