/*
 * Abstract source that supplies its content as an Asn1Object.
 */
package unnamed;

public abstract class ContentSource {
  public abstract Asn1Object getContent();
}
