package unnamed;

/**
 * Marker for the ASN.1 character string types (UTF8String, PrintableString, IA5String and the
 * others).
 */
public interface Asn1Encodable
{
}
