package unnamed;

/**
 * Implemented by anything that can give its ASN.1 object; Asn1Encodable2.equals compares these
 * forms.
 */
public interface Asn1Convertible {
	Asn1Object toAsn1Object();
}
