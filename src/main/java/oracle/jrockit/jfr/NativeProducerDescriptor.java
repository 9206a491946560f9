/*
 * Producer descriptor with only an id: its control list is always empty and its descriptor bytes
 * stay the empty default.
 */
package oracle.jrockit.jfr;

import java.util.Collections;
import java.util.List;

import com.oracle.jrockit.jfr.EventToken;

final class NativeProducerDescriptor extends ProducerDescriptor {

	NativeProducerDescriptor(int id, VMJFR jfr) {
		super(id);
	}

	List<EventToken> controls() {
		return Collections.emptyList();
	}
}
