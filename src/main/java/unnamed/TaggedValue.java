package unnamed;

import java.io.IOException;

public abstract class TaggedValue extends Asn1Primitive implements Tag {

  /**
   * the tag number
   */
  int kind;

  boolean flagged = false;

  /**
   * whether the tagged object is explicit or implicit
   */
  boolean strict = true;

  /**
   * the object to be tagged
   */
  Asn1Convertible value = null;

  /**
   * The explicitly flagged version
   */
  public TaggedValue(int tag, Asn1Convertible object) {
    this.strict = true;
    this.kind = tag;
    this.value = object;
  }

  /**
   * The explicitly or implicitly flagged version
   */
  public TaggedValue(boolean explicit, int tag, Asn1Convertible object) {
    // Asn1Time ignores the explicit argument.
    if (object instanceof Asn1Time) {
      // time values are always tagged explicitly
      strict = true;

    } else {
      strict = explicit;
    }
    this.kind = tag;
    this.value = object;
  }

  final boolean asn1Equals(Asn1Object obj) {
    if (!(obj instanceof TaggedValue)) {
      return false;
    }

    // Equality needs the same tag number and the same explicitness; flagged is not compared.
    // Values are compared through toAsn1Object.
    if (kind != ((TaggedValue) obj).kind || strict != ((TaggedValue) obj).strict) {
      return false;
    }
    if (value == null) {
      return ((TaggedValue) obj).value == null;
    }
    return ((TaggedValue) obj).value != null && (value.toAsn1Object().equals(((TaggedValue) obj).value.toAsn1Object()));
  }

  public int hashCode() {
    // Uses only kind and the value's hash, so explicit and implicit objects with the same tag and
    // value hash alike.
    int code = kind;
    if (value != null) {
      code ^= value.hashCode();
    }
    return code;
  }

  public final int getKind() {
    return kind;
  }

  public final Asn1Object getValue() {
    // Returns null when no object is tagged.
    return value != null ? value.toAsn1Object() : null;
  }

  abstract void encode(DerOutputStream out) throws IOException ;

  public String toString() {
    return "" + "[" + kind + "]" + value;
  }
}
