/*
 * Checked exception whose message is the text reported when a command fails.
 */
package oracle.jrockit.jfr;

public class DCmdException extends Exception {

	public DCmdException(String message) {
		super(message);
	}
}
