/*
 * Reports recordings as running: all of them when neither a name nor a positive id is given,
 * otherwise the one find returns, which throws if absent.
 */
package oracle.jrockit.jfr;

import java.util.ArrayList;
import java.util.List;

import oracle.jrockit.jfr.JFRImpl.Recording;

final class DCmdCheck extends DCmd {

	DCmdCheck(JFRImpl jfr) {
		super(jfr);
	}

	void execute(String name, long id, boolean singleLine) throws DCmdException {
		List<String> lines = new ArrayList<>();
		for (Recording r : name == null && id <= 0 ? jfr.recordings : List.of(find(name, id))) {
			lines.add("Recording " + r.id + ": name=" + r.name + " (running)");
		}
		// Only reachable with no recordings at all, since a lookup either finds one or throws.
		if (lines.isEmpty()) {
			lines.add("No available recordings.");
		}
		print(singleLine, lines.toArray(new String[0]));
	}
}
