/*
 * Runs as the body of an instrumented certificate-recording method in the platform X509 factory
 * and reports each certificate as a JFR event, a security log entry, or both. The certificate's
 * details are extracted once and shared between the two outputs, and only when at least one of
 * them is active.
 */
package oracle.jrockit.jfr;

import java.security.PublicKey;

import jdk.internal.event.EventHelper;
import jdk.internal.instrumentation.InstrumentationMethod;
import jdk.internal.instrumentation.InstrumentationTarget;
import jdk.jfr.events.X509CertificateEvent;

import sun.security.util.KeyUtil;
import sun.security.x509.X509CertImpl;

@InstrumentationTarget("sun.security.provider.X509Factory")
final class X509FactoryInstrumentor {

	private X509FactoryInstrumentor() {
	}

	@InstrumentationMethod
	private void recordEvent(X509CertImpl impl) {
		// With the token disabled it delegates to recordEvent(impl) and returns without building
		// an event.
		if (!VMJFR.x509CertificateToken.isEnabled()) {
			recordEvent(impl);
			return;
		}

		X509CertificateEvent x509Event = new X509CertificateEvent(VMJFR.x509CertificateToken);

		// The certificate fields are read only when the event will be written or security logging
		// is on.
		if (x509Event.shouldWrite() || EventHelper.isLoggingSecurity()) {

			PublicKey pubKey = impl.getPublicKey();
			String algorithm = impl.getSigAlgName();
			// The serial number is rendered in hexadecimal, so 255 becomes "ff".
			String serialNumber = impl.getSerialNumber().toString(16);
			String subject = impl.getSubjectDN().getName();
			String issuer = impl.getIssuerDN().getName();
			String keyType = pubKey.getAlgorithm();
			int certificatePublicKeyLength = KeyUtil.getKeySize(pubKey);
			// The identity hash of the certificate object is used as its id.
			int certificateId = impl.hashCode();
			// Validity bounds are epoch milliseconds from the certificate dates.
			long validFrom = impl.getNotBefore().getTime();
			long validUntil = impl.getNotAfter().getTime();

			// Commit to JFR
			if (x509Event.shouldWrite()) {
				x509Event.algorithm = algorithm;
				x509Event.serialNumber = serialNumber;
				x509Event.subject = subject;
				x509Event.issuer = issuer;
				x509Event.keyType = keyType;
				x509Event.keyLength = certificatePublicKeyLength;
				x509Event.certificateId = certificateId;
				x509Event.validFrom = validFrom;
				x509Event.validUntil = validUntil;

				x509Event.commit();
			}

			// Log to JDK Log Stream
			if (EventHelper.isLoggingSecurity()) {
				EventHelper.logX509CertificateEvent(algorithm, serialNumber, subject, issuer, keyType,
						certificatePublicKeyLength, certificateId, validFrom, validUntil);
			}
		}
	}
}
