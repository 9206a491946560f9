/*
 * Per-process directory jfr_<pid> under java.io.tmpdir, created at construction; an existing
 * directory is accepted, e.g. pid 4242 gives jfr_4242.
 */
package oracle.jrockit.jfr;

import java.io.File;

final class Repository {

	private final File path;

	Repository(int pid) {
		path = new File(System.getProperty("java.io.tmpdir"), "jfr_" + pid);
		path.mkdirs();
	}

	File getPath() {
		return path;
	}
}
