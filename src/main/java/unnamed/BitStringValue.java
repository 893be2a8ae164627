/*
 * Wraps a byte array as an ASN.1 primitive whose text form, equality and hash all come from one
 * "#"-prefixed uppercase hex rendering of its writer output, while encode emits the raw bytes
 * under tag 28.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class BitStringValue extends Asn1Primitive
        implements Asn1Encodable {
    private byte[] value;

    public BitStringValue(byte[] b) {
        value = b;
    }


    /**
     * Runs this value through Asn1ObjectWriter into memory and renders every output byte as two
     * hex digits after a "#". A writer IOException becomes a RuntimeException.
     */
    public final String encodeHex() {
        StringBuffer s = new StringBuffer("#");
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        Asn1ObjectWriter via = new Asn1ObjectWriter(o);
        BitStringValue bit = this;
        try {
            via.writeObject(bit);
        } catch (IOException e) {
            throw new RuntimeException
                    ("internal error encoding BitString");
        }

        byte[] bytes = o.toByteArray();

        for (int i = 0; i != bytes.length; i++) {
            // The mask is needed because the byte is sign-extended: 0xA5 becomes 0xFFFFFFA5, >>> 4
            // leaves 0x0FFFFFFA, and & 0xf gives 10, so 'A' then '5'.
            s.append(HEX_DIGITS[(bytes[i] >>> 4) &
                    0xf]);
            s.append(HEX_DIGITS[bytes[i] & 0xf]);
        }

        return s.toString();
    }
    
    public final String toString() {
        String  mthis = this.encodeHex();
        return mthis;
    }

    final void encode(DerOutputStream out)
            throws IOException {
        BitStringValue bit;
        bit = this;
        out.writeTlv(28,bit.value);
    }

    /**
     * Equal when the hex renderings match, which keeps hashCode below consistent with this test.
     */
    final boolean asn1Equals(Asn1Object other) {
        if (!(other instanceof BitStringValue)) {
            return false;
        }

        return encodeHex().equals(((BitStringValue) other).
                                  encodeHex());
    }

    public final int hashCode() {
        return encodeHex().hashCode();
    }

    private static final char[] HEX_DIGITS =
            {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
}
