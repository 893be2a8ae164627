/*
 * Holds an ASN.1 PrintableString value and encodes it in DER as tag 19. Bytes become chars
 * one-for-one on input, and only the low byte of each char is kept on output. Equality and hashing
 * depend only on the string value.
 */
package unnamed;

import java.io.IOException;

public final class PrintableString extends Asn1Primitive implements Asn1Encodable {

	/**
	 * Each char is in the range 0 to 255 when built from bytes.
	 */
	private String value;

	/**
	 * Maps each byte to the char with the same unsigned value, so byte 0xE9 becomes char 233
	 * rather than a negative value.
	 */
	public PrintableString(byte[] bytes) {
		char[] string = new char[bytes.length];

		for (int i = 0; i != string.length; i++) {
			string[i] = (char)(bytes[i] & 0xff);
		}
		value = new String(string);
	}

	public final String getValue() {
		return value;
	}

	final void encode(DerOutputStream out) throws IOException {
		PrintableString self = this;
		char[] characters = value.toCharArray();
		byte[] bytes = new byte[characters.length];

		for (int i = 0; i != characters.length; i++) {
			// Keeps only the low eight bits of each char. Values from the byte constructor survive
			// the round trip; chars above 255 do not.
			bytes[i] = (byte)characters[i];
		}

		out.writeTlv(
			// tag 19: PrintableString
			19,
			bytes);
	}

	/**
	 * Agrees with asn1Equals, which also compares only the value.
	 */
	public final int hashCode() {
		return this.getValue().hashCode();
	}

	/**
	 * Returns false for any other ASN.1 type, even one with the same text.
	 */
	final boolean asn1Equals(Asn1Object o) {
		if (!(o instanceof PrintableString)) {
			return false;
		}

		PrintableString s = (PrintableString)o;

		return this.getValue().equals(s.getValue());
	}

	public final String toString() {
		return value;
	}
}
