package oracle.jrockit.jfr;

final class DCmdStop extends DCmd {

	DCmdStop(JFRImpl jfr) {
		super(jfr);
	}

	void execute(String name, long id, boolean discard, String destination, boolean singleLine) throws DCmdException {
	}
}
