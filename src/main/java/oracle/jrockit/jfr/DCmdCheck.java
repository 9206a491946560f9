package oracle.jrockit.jfr;

final class DCmdCheck extends DCmd {

	DCmdCheck(JFRImpl jfr) {
		super(jfr);
	}

	void execute(String name, long id, boolean singleLine) throws DCmdException {
	}
}
