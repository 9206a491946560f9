/*
 * Contract for constant pools that JFRImpl adds, stores and removes through its abstract methods.
 */
package oracle.jrockit.jfr;

import java.nio.ByteBuffer;

abstract class StringConstantPool {

	abstract ByteBuffer getConstantData();

	abstract int getConstantIndex();

	abstract boolean emptyOnRotation();
}
