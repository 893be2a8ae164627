/*
 * Holds ASN.1 objects in a sorted set and DER-encodes them. Each element is written in iteration
 * order into a buffer, and the buffer then goes out as the content of one SET TLV.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public class AsnSet extends SortedObjectSet {
  public AsnSet() {
  }

  public AsnSet(ItemList items) {
    this(items, true);
  }

  /**
   * With sortOnBuild false, the items keep their ItemList order. The public ItemList constructor
   * always passes true.
   */
  AsnSet(ItemList items, boolean sortOnBuild) {
    for (int i = 0; i < items.getCount(); i++) {
      addObject(items.getItem(i));
    }

    if (sortOnBuild) {
      sort();
    }
  }

  void encode(DerOutputStream derOut) throws IOException {
    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
    DerOutputStream dOut = new DerOutputStream(bOut);
    Enumeration e = elements();

    while (e.hasMoreElements()) {
      Object obj = e.nextElement();

      dOut.writeObject(obj);
    }

    dOut.close();

    // constructed SET tag
    derOut.writeTlv(49, bOut.toByteArray());
  }
}
