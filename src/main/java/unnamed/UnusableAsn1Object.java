/*
 * ASN.1 object whose encoding always fails with an IOException; it hashes to 0 and is equal only
 * to itself.
 */
package unnamed;

import java.io.IOException;

final class UnusableAsn1Object extends Asn1Object {
	final void encode(DerOutputStream out) throws IOException {
		throw new IOException("Eeek!");
	}

	public final int hashCode()
	{
		return 0;
	}

	public final boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}

		return false;
	}
}
