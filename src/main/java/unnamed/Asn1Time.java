/*
 * Wraps an ASN.1 time value that must be either a DerUtcTime or a DerGeneralizedTime. getInstance
 * returns an existing Asn1Time unchanged, wraps either accepted time type, and rejects anything
 * else, including null.
 */
package unnamed;

// Time ::= CHOICE of UTCTime or GeneralizedTime
public final class Asn1Time implements Asn1Convertible {

	/**
	 * Always one of the two accepted time types, because the only constructor checks it.
	 */
	private Asn1Object timeObject;

	public static Asn1Time getInstance(Object obj) {
		if (obj instanceof Asn1Time) {
			return (Asn1Time)obj;
		}
		if (obj instanceof DerUtcTime) {
			return new Asn1Time((DerUtcTime)obj);
		}
		if (obj instanceof DerGeneralizedTime) {
			return new Asn1Time((DerGeneralizedTime)obj);
		}
		// Reached for null and for any other type.
		throw new IllegalArgumentException("unknown object in factory");
	}

	/**
	 * Repeats the type check, so a wrapper cannot be built around any other object.
	 */
	private Asn1Time(Asn1Object time) {
		if (!(time instanceof DerUtcTime) && !(time instanceof DerGeneralizedTime)) {
			throw new IllegalArgumentException("unknown object passed to Time");
		}
		this.timeObject = time;
	}
	/**
	 * Returns the wrapped time object itself, not a re-encoded copy.
	 */
	public final Asn1Object toAsn1Object() {
		return timeObject;
	}
}
