/*
 * Writes a sequence in BER indefinite-length form when the stream is one of the two BER-style
 * writers, and falls back to the parent's encoding for any other stream.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

public final class IndefiniteSequenceEncoder extends DerSequence {
	public IndefiniteSequenceEncoder() {
		super();
	}

	public IndefiniteSequenceEncoder(ItemList context) {
		super(context);
	}

	final void encode(DerOutputStream out) throws IOException {
		if (out instanceof Asn1ObjectWriter || out instanceof BerEncoder) {
			// Constructed sequence with indefinite length, closed by two zero octets
			out.write(48);
			out.write(128);
			Enumeration items = elements();
			while (items.hasMoreElements()) {
				out.writeObject(items.nextElement());
			}
			out.write(0x00);
			out.write(0x00);
		} else {
			super.encode(out);
		}
	}
}
