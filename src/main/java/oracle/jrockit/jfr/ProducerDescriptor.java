/*
 * Producer id plus descriptor bytes, empty until a subclass such as Producer assigns the protected
 * field.
 */
package oracle.jrockit.jfr;

import java.nio.ByteBuffer;

public class ProducerDescriptor {

	private final int id;
	protected ByteBuffer binaryDescriptor = ByteBuffer.allocate(0);

	public ProducerDescriptor(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public ByteBuffer getBinaryDescriptor() {
		return binaryDescriptor;
	}
}
