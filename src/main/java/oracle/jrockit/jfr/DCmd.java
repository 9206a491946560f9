package oracle.jrockit.jfr;

abstract class DCmd {

	protected final JFRImpl jfr;
	private String result;

	DCmd(JFRImpl jfr) {
		this.jfr = jfr;
	}

	String getResult() {
		return result;
	}
}
