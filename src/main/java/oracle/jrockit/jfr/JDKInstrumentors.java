/*
 * Declares ten empty package-private final classes named after file, socket, handshake, security
 * and certificate-path types.
 */
package oracle.jrockit.jfr;

final class FileInputStreamInstrumentor {
}

final class FileOutputStreamInstrumentor {
}

final class RandomAccessFileInstrumentor {
}

final class FileChannelImplInstrumentor {
}

final class SocketInputStreamInstrumentor {
}

final class SocketOutputStreamInstrumentor {
}

final class SocketChannelImplInstrumentor {
}

final class HandshakerInstrumentor {
}

final class SecurityInstrumentor {
}

final class PKIXCertPathValidatorInstrumentor {
}
