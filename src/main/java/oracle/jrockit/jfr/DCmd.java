/*
 * Base for diagnostic commands: holds the recorder, looks recordings up, and keeps the text a
 * command produced for getResult.
 */
package oracle.jrockit.jfr;

import oracle.jrockit.jfr.JFRImpl.Recording;

abstract class DCmd {

	protected final JFRImpl jfr;
	private String result;

	DCmd(JFRImpl jfr) {
		this.jfr = jfr;
	}

	Recording find(String name, long id) throws DCmdException {
		for (Recording r : jfr.recordings) {
			// Matches by id or name, returning the first in start order; a null name can only
			// match by id.
			if (r.id == id || r.name.equals(name)) {
				return r;
			}
		}
		throw new DCmdException("Could not find recording " + (name != null ? name : id));
	}

	void print(boolean singleLine, String... lines) {
		result = String.join(singleLine ? " " : "\n", lines);
	}

	String getResult() {
		return result;
	}
}
