/*
 * Uses System.nanoTime as the counter, so converting nanoseconds is the identity.
 */
package oracle.jrockit.jfr;

final class Timing {

	static long counterTime() {
		return System.nanoTime();
	}

	static long nanoToCounter(long nanos) {
		return nanos;
	}
}
