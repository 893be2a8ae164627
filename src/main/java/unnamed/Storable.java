/*
 * Marker interface that adds no members beyond those of Asn1Convertible.
 */
package unnamed;

public interface Storable extends Asn1Convertible {}
