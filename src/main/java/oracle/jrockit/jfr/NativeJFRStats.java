/*
 * JFRStats value that keeps the ByteBuffer it is given.
 */
package oracle.jrockit.jfr;

import java.nio.ByteBuffer;

final class NativeJFRStats implements JFRStats {

	private final ByteBuffer buffer;

	NativeJFRStats(ByteBuffer buffer) {
		this.buffer = buffer;
	}
}
