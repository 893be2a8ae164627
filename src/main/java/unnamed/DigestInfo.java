/*
 * Wraps a two-element sequence whose first element is read as an Asn1Envelope and whose second as
 * an AlgorithmParser. decode parses the second element's octets as a new object, and
 * buildAsn1Object writes both back as a DER sequence in the order they were read.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

public final class DigestInfo extends Asn1Encodable2
{
	private Asn1Envelope identifier;
	private AlgorithmParser content;

	public DigestInfo(ObjectSequence seq)
	{
		// Only exactly two elements are accepted; any other count throws, with the size in the
		// message.
		if (seq.size() != 2)
		{
			throw new IllegalArgumentException("Bad sequence size: "
					+ seq.size());
		}

		Enumeration it = seq.elements();

		this.identifier = Asn1Envelope.getInstance(it.nextElement());
		this.content = AlgorithmParser.getInstance(it.nextElement());
	}
	
	public Asn1Object decode() throws IOException {
		AsnParser parser = new AsnParser(content.getOctets());
		String str = new String(content.getOctets());
		System.out.println(str);
		return parser.readObject();
	}
	
	public Asn1Object buildAsn1Object()
	{
		ItemList v = new ItemList();

		// The order matches the order the constructor reads, so a rebuilt sequence can be parsed
		// again by this constructor.
		v.addItem(identifier);
		v.addItem(content);

		return new DerSequence(v);
	}
}
