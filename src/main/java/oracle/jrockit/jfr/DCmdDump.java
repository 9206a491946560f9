/*
 * Dumps a recording to the given path or its own destination and reports the written file's size,
 * e.g. "Dumped recording 1, 512 bytes written to out.jfr".
 */
package oracle.jrockit.jfr;

import java.io.File;

import oracle.jrockit.jfr.JFRImpl.Recording;

final class DCmdDump extends DCmd {

	DCmdDump(JFRImpl jfr) {
		super(jfr);
	}

	void execute(String name, long id, String destination, boolean singleLine) throws DCmdException {
		Recording r = find(name, id);
		File file = jfr.dump(r, destination != null ? destination : r.destination);
		print(singleLine, "Dumped recording " + r.id + ",", file.length() + " bytes written to", file.getPath());
	}
}
