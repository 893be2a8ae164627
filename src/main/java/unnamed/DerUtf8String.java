/*
 * Keeps text as 16-bit chars. The constructor reads byte pairs as big-endian chars, encode writes
 * each char back as two big-endian bytes under tag 30, and equality and hashing follow the text.
 */
package unnamed;

import java.io.IOException;

public final class DerUtf8String extends Asn1Primitive implements Asn1Encodable {
    private String text;

    public DerUtf8String(
            byte[] string) {
        // Integer division drops an odd trailing byte, so 5 input bytes give 2 chars.
        char[] chars = new char[string.length / 2];

        for (int i = 0; i != chars.length; i++) {
            // The cast to char keeps only the low 16 bits, so any sign extension of the high byte
            // is discarded; bytes 0x00, 0x41 give 'A'.
            chars[i] = (char) ((string[2 * i] << 8) | (string[2 * i + 1] & 0xff));
        }

        this.text = new String(chars);
    }

    public String getText() {
        return text;
    }

    public String toString() {
        return text;
    }

    public int hashCode() {
        return this.getText().hashCode();
    }

    protected boolean asn1Equals(
            Asn1Object o) {
        if (!(o instanceof DerUtf8String)) {
            return false;
        }

        DerUtf8String s = (DerUtf8String) o;

        return this.getText().equals(s.getText());
    }

    void encode(DerOutputStream out) throws IOException {
        char[] c = text.toCharArray();
        byte[] b = new byte[c.length << 1];

        for (int i = 0; i != c.length; i++) {
            // The high byte goes first, so 'A' (0x0041) is written as 0x00 then 0x41.
            b[i << 1] = (byte) (c[i] >> 8);
            b[(i << 1) + 1] = (byte) c[i];
        }

        out.writeTlv(30, b);
    }
}
