package oracle.jrockit.jfr;

final class DCmdDump extends DCmd {

	DCmdDump(JFRImpl jfr) {
		super(jfr);
	}

	void execute(String name, long id, String destination, boolean singleLine) throws DCmdException {
	}
}
