/*
 * Chunk file shared by recordings through a user count that starts at 1 for the creator; use adds
 * one, release drops one and deletes the file at zero.
 */
package oracle.jrockit.jfr;

import java.io.File;
import java.io.FileNotFoundException;

final class RepositoryChunk {

	private final Logger logger;
	private final File file;
	private int users = 1;

	RepositoryChunk(Logger logger, File file) {
		this.logger = logger;
		this.file = file;
	}

	void finish(long startNanos, long endNanos) throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		logger.debug("Chunk " + file + " spans " + (endNanos - startNanos) + " ns");
	}

	File getFile() {
		return file;
	}

	synchronized RepositoryChunk use() {
		users++;
		return this;
	}

	synchronized void release() {
		// E.g. the creator plus two recordings make 3; the file survives until the third release.
		if (--users == 0) {
			file.delete();
		}
	}
}
