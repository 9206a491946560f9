/*
 * Runs three scenarios against VMJFR through reflection: a certificate event recorded and written
 * to a file, many thread-buffer records surviving a dump, and a lookup of an unknown recording
 * failing with find's message. Each check counts a pass or throws AssertionError, so reaching the
 * end means none failed.
 */
package oracle.jrockit.jfr;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;

import sun.security.x509.X509CertImpl;

public final class VMJFRTest {

	private static int passed;
	private static VMJFR jfr;

	public static void main(String[] args) throws Throwable {
		check(VMJFR.create() == null, "create() made a recorder while commercial features are locked");
		jfr = new VMJFR();
		jfr.instrument();
		// Arguments follow DCmdStart.execute's order: name, settings, default flag, max age,
		// duration, destination, disk, max size, flush, single line.
		call("startRecording", "x509", null, true, 0L, 0L, "target/x509.jfr", false, 0L, 0L, true);
		KeyStore cacerts = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"),
				"changeit".toCharArray());
		X509CertImpl cert = (X509CertImpl) cacerts.getCertificate(cacerts.aliases().nextElement());
		Constructor<X509FactoryInstrumentor> instrumentor = X509FactoryInstrumentor.class.getDeclaredConstructor();
		Method recordEvent = X509FactoryInstrumentor.class.getDeclaredMethod("recordEvent", X509CertImpl.class);
		instrumentor.setAccessible(true);
		recordEvent.setAccessible(true);
		recordEvent.invoke(instrumentor.newInstance(), cert);
		String check = call("checkRecording", null, 0L, true);
		String stop = call("stopRecording", "x509", 0L, false, null, true);
		String data = read("target/x509.jfr");
		// Expects DCmdCheck's running line, DCmdStop's written line, the subject as a name=value
		// line from commit, and Producer's descriptor text for id 2.
		check(check.endsWith(": name=x509 (running)") && stop.endsWith("Written to target/x509.jfr")
				&& data.contains("\nsubject=" + cert.getSubjectDN().getName() + "\n")
				&& data.contains("2:[jdk.jfr.events.SocketReadEvent, "), "recording: " + check + ", " + stop);

		call("startRecording", "buffers", new String[0], false, 0L, 0L, null, false, 0L, 0L, true);
		put("@large@", 70_000);
		for (int i = 0; i < 3_000; i++) {
			put("@small@", 100);
		}
		call("dumpRecording", "buffers", 0L, "target/buffers.jfr", true);
		// Discard is true, so stopping writes nothing further.
		call("stopRecording", "buffers", 0L, true, null, true);
		data = read("target/buffers.jfr");
		// Splitting on a marker gives its occurrences plus one, since zero padding follows each
		// marker: one large and 3,000 small records.
		check(data.split("@large@").length == 2 && data.split("@small@").length == 3_001, "buffers lost records");

		String message = null;
		try {
			call("dumpRecording", "missing", 0L, null, true);
		} catch (DCmdException e) {
			message = e.getMessage();
		}
		check("Could not find recording missing".equals(message), "dump of a missing recording: " + message);
		System.out.println(passed + " passed, 0 failed");
	}

	private static void put(String marker, int size) {
		ByteBuffer buffer = jfr.getThreadBuffer(size);
		// Arrays.copyOf pads the marker with zeros to the given size, so each record holds one
		// marker.
		buffer.put(Arrays.copyOf(marker.getBytes(), size));
		jfr.releaseThreadBuffer(buffer, true);
	}

	private static String call(String name, Object... args) throws Throwable {
		Method method = Arrays.stream(VMJFR.class.getDeclaredMethods()).filter(m -> m.getName().equals(name))
				.findAny().get();
		method.setAccessible(true);
		try {
			return (String) method.invoke(jfr, args);
		} catch (InvocationTargetException e) {
			// Rethrows the cause so callers catch the DCmdException itself.
			throw e.getCause();
		}
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file)));
	}

	private static void check(boolean ok, String failure) {
		if (!ok) {
			throw new AssertionError(failure);
		}
		passed++;
	}
}
