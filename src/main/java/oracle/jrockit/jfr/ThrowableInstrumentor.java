/*
 * Both generators return null for any input bytes.
 */
package oracle.jrockit.jfr;

final class ThrowableInstrumentor {

	static byte[] generateThrowableAsm(byte[] bytes) {
		return null;
	}

	static byte[] generateErrorAsm(byte[] bytes) {
		return null;
	}
}
