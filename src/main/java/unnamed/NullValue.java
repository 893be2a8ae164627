package unnamed;

import java.io.IOException;

/**
 * Every NULL value is the same: the hash code is always 0, and any NullValue matches the type.
 */
public abstract class NullValue extends Asn1Primitive {

  public int hashCode() {
    return 0;
  }

  /**
  * Compare two NULL objects, they always match.
  */
  final boolean asn1Equals(Asn1Object val) {
    if (!(val instanceof NullValue)) {
      return false;
    }
    return true;
  }

  /**
  * Write this NULL object to the given stream.
  */
  abstract void encode(DerOutputStream out) throws IOException;

  /**
  * Returns a string representation of the NULL object -- the
  * string "NULL".
  */
  public String toString() {
    return "NULL";
  }
}
