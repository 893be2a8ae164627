/*
 * Encodes a tagged ASN.1 value. The inner object is DER-encoded into a buffer first, then written
 * out under the tag number held in kind.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TaggedObject extends TaggedValue {
  public TaggedObject(int tagNo, Asn1Convertible obj) {
    super(tagNo, obj);
  }

  public TaggedObject(boolean explicit, int tagNo, Asn1Convertible obj) {
    super(explicit, tagNo, obj);
  }

  public TaggedObject(int tagNo) {
    super(false, tagNo, new DerSequence());
  }

  void encode(DerOutputStream dOut) throws IOException {
    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
    DerOutputStream dOut2 = new DerOutputStream(bOut);

    dOut2.writeObject(value);
    dOut2.close();

    byte[] bytes = bOut.toByteArray();

    // strict wraps the whole inner encoding in a new TLV. Otherwise the tag replaces the inner
    // first byte and keeps its constructed bit: with kind 2, 0x30 becomes 0xa2 and 0x04 becomes
    // 0x82.
    if (strict) {
      dOut.writeTlv(0xa0 | kind, bytes);
      return;
    }

    // need to mark constructed types...
    if ((bytes[0] & 0x20) != 0) {
      bytes[0] = (byte) (0xa0 | kind);
    }
    else {
      bytes[0] = (byte) (0x80 | kind);
    }

    dOut.write(bytes);
  }
}
