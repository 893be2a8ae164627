/*
 * Base for types that build an ASN.1 object on demand and encode it. Subclasses supply
 * buildAsn1Object, and toAsn1Object, hashCode, equals and getEncoded all call it afresh on every
 * use. getEncoded writes the built object through a DerOutputStream into a byte array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class Asn1Encodable2 implements Asn1Convertible {

	/**
	 * Serialises this object to bytes by handing it to a DerOutputStream backed by an in-memory
	 * buffer.
	 */
	public final byte[] getEncoded() {
		try {
			// The encoding is fixed to "DER", so the DER branch below is the one taken.
			String encoding = "DER";
			Asn1Encodable2 object = this;
			if (encoding.equals("DER")) {
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				DerOutputStream dOut = new DerOutputStream(bOut);

				dOut.writeObject(object);

				return bOut.toByteArray();
			}
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			Asn1ObjectWriter aOut = new Asn1ObjectWriter(bOut);
			aOut.writeObject(object);

			return bOut.toByteArray();
		} catch (IOException ex) {
			// An encoding failure yields null rather than an exception, so callers must check for
			// null.
			return null;
		}
	}

	/**
	 * Derived from the built ASN.1 object, so it agrees with equals.
	 */
	public int hashCode() {
		return this.buildAsn1Object().hashCode();
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		// Any Asn1Convertible can compare equal, not just another Asn1Encodable2, when both
		// produce equal ASN.1 objects.
		if (!(o instanceof Asn1Convertible)) {
			return false;
		}

		Asn1Convertible other = (Asn1Convertible)o;

		return buildAsn1Object().equals(other.toAsn1Object());
	}

	public final Asn1Object toAsn1Object() {
		return buildAsn1Object();
	}

	/**
	 * Called on every hashCode, equals, toAsn1Object and getEncoded, so it should give equal
	 * results each time.
	 */
	public abstract Asn1Object buildAsn1Object();
}
