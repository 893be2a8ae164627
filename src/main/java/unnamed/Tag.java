/*
 * Marker interface that extends Asn1Convertible and adds no members.
 */
package unnamed;

public abstract interface Tag
  extends Asn1Convertible
{}
