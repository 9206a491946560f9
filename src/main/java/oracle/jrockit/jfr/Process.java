/*
 * Shared instance reporting the current process id, narrowed from long to int.
 */
package oracle.jrockit.jfr;

final class Process {

	static final Process current = new Process();

	int pid() {
		return (int) ProcessHandle.current().pid();
	}
}
