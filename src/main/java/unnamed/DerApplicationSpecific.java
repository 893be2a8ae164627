/*
 * Holds a tag number and raw content bytes, and writes them as one TLV element whose tag carries
 * the 0x40 class bits. Equality and hashing both depend on the tag number and on every content
 * byte.
 */
package unnamed;

import java.io.IOException;

public final class DerApplicationSpecific extends Asn1Primitive {
    private int tagNumber;
    private byte[] content;

    public DerApplicationSpecific(
            int tagNumber,
            byte[] content) {
        this.tagNumber = tagNumber;
        this.content = content;
    }

    void encode(DerOutputStream out) throws IOException {
        int classBits = 0x40;
        // The class bits are ORed into the tag number, so tagNumber 3 gives tag 0x43.
        int tag = classBits | tagNumber;

        out.writeTlv(tag, content);
    }

    boolean asn1Equals(
            Asn1Object o) {
        if (!(o instanceof DerApplicationSpecific)) {
            return false;
        }

        DerApplicationSpecific other = (DerApplicationSpecific) o;

        if (this.tagNumber != other.tagNumber) {
            return false;
        }

        if (this.content.length != other.content.length) {
            return false;
        }

        for (int i = 0; i < this.content.length; i++) {
            if (this.content[i] != other.content[i]) {
                return false;
            }
        }

        return true;
    }

    public int hashCode() {
        byte[] c = content;
        int hash = 0;

        for (int i = 0; i != c.length; i++) {
            // Each byte is shifted left by 0 to 3 bits according to its position; byte 0x01 at
            // index 5 is shifted by 5 % 4 = 1 and contributes 0x02.
            hash ^= (c[i] & 0xff) << (i % 4);
        }

        return hash ^ tagNumber;
    }
}
