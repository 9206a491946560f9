/*
 * Stops a recording; discard passes a null destination so nothing is written, else the given or
 * the recording's own path is used, and a second line names the file.
 */
package oracle.jrockit.jfr;

import java.io.File;

import oracle.jrockit.jfr.JFRImpl.Recording;

final class DCmdStop extends DCmd {

	DCmdStop(JFRImpl jfr) {
		super(jfr);
	}

	void execute(String name, long id, boolean discard, String destination, boolean singleLine) throws DCmdException {
		Recording r = find(name, id);
		File file = jfr.stopRecording(r, discard ? null : destination != null ? destination : r.destination);
		String stopped = "Stopped recording " + r.id + ".";
		if (file == null) {
			print(singleLine, stopped);
		} else {
			print(singleLine, stopped, "Written to " + file);
		}
	}
}
