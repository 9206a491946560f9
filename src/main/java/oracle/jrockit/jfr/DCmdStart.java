/*
 * Starts a recording and reports its id; a default recording passes null settings, which
 * JFRImpl.enable treats as enabling every token.
 */
package oracle.jrockit.jfr;

import oracle.jrockit.jfr.JFRImpl.Recording;

final class DCmdStart extends DCmd {

	DCmdStart(JFRImpl jfr) {
		super(jfr);
	}

	void execute(String name, String[] settings, boolean defaultRecording, long maxAge, long duration,
			String destination, boolean disk, long maxSize, long flush, boolean singleLine) throws DCmdException {
		Recording r = jfr.startRecording(name, defaultRecording ? null : settings, destination);
		print(singleLine, "Started recording " + r.id + ".");
	}
}
