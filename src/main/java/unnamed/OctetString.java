/*
 * Holds bytes as a String with one char per byte, valued 0 to 255, so the byte casts in encode
 * give back the original bytes. encode writes them under tag 20, and equality and hashing both use
 * the string.
 */
package unnamed;

import java.io.IOException;

public final class OctetString extends Asn1Primitive implements Asn1Encodable {
  private String value;

  public OctetString(byte[] bytes) {
    // Masking with 0xff maps byte -1 to char 255 instead of 65535.
    char[] chars = new char[bytes.length];
    for (int i = 0; i != chars.length; i++) {
      chars[i] = (char) (bytes[i] & 0xff);
    }

    this.value = new String(chars);
  }

  public final String getValue() {
    return value;
  }

  public final String toString() {
    return value;
  }

  final void encode(DerOutputStream out) throws IOException {
    char[] chars = value.toCharArray();
    byte[] bytes =
        new byte[chars.length];
    for (int i = 0; i != chars.length; i++) {
      bytes[i] = (byte) chars[i];
    }
    out.writeTlv(20, bytes);
  }

  final boolean asn1Equals(Asn1Object other) {
    if (!(other instanceof OctetString)) {
      return false;
    }

    return getValue().equals(((OctetString) other).getValue());
  }

  public final int hashCode() {
    return getValue().hashCode();
  }
}
