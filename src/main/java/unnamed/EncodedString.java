package unnamed;

import java.io.IOException;

/**
  * ASN.1 string value stored with one byte per character.
  */
public final class EncodedString extends Asn1Primitive implements Asn1Encodable {
	// value: decoded string value.
	private String value;
	public EncodedString(byte[] arr) {
	// Each byte becomes an unsigned char from 0 to 255, so byte 0xE9 gives char 233 instead of a
	// negative value.
	char[] c=new char[arr.length];
		for (int i=0;i!=c.length;i++) {
			c[i]=(char) (arr[i]&0xff);
		}
		value=new String(c);
	}
	/**
	 * Returns the decoded ASN.1 value.
	 * @return decoded value. 
	 */
	public final String getValue() {
		return value;
	}
	/**
	 * Returns the string value.
	 * @return textual representation. 
	 */
	public final String toString() {
		return value;
	}
	/**
	 * Writes the value with tag 27, one byte per character.
	 */
	final void encode(DerOutputStream der) throws IOException {
		char[] c=value.toCharArray();
		byte[] b=new byte[c.length];
		for (int i=0;i!=c.length;i++) {
			// Keeps only the low 8 bits of each char. Values built by the constructor come back
			// unchanged, while chars above 255 lose their high bits.
			b[i]=(byte) c[i];
		}
		der.writeTlv(27, b);
	}
	/**
	 * Returns the hash code used by Java collection containers.
	 * @return hash code used by collection containers. 
	 */
	public final int hashCode()	{
		// Uses the same value as sameValue, so values that compare equal also hash equally.
		return getValue().hashCode();
	}
	/**
	 * True when o is an EncodedString with the same value.
	 */
	final boolean asn1Equals(Asn1Object o) {
		if (!(o instanceof EncodedString)) return false;
		EncodedString other=(EncodedString) o;
		return getValue().equals(other.getValue());
	}
}
