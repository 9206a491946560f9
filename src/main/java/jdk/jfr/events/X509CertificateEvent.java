/*
 * Certificate event whose nine public fields commit writes as name=value lines; the test looks for
 * the subject line among them.
 */
package jdk.jfr.events;

import com.oracle.jrockit.jfr.EventToken;
import com.oracle.jrockit.jfr.InstantEvent;

public final class X509CertificateEvent extends InstantEvent {

	public String algorithm;
	public String serialNumber;
	public String subject;
	public String issuer;
	public String keyType;
	public int keyLength;
	public long certificateId;
	public long validFrom;
	public long validUntil;

	public X509CertificateEvent(EventToken token) {
		super(token);
	}
}
