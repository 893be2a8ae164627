/*
 * Holds an octet string as one byte array, built from raw bytes or by joining the data of a Vector
 * of Asn1OctetString chunks, which is then kept. elements() returns those chunks or, when there
 * are none, pieces split from the data at zero-byte pairs. encode() writes a chunked,
 * indefinite-length form closed by two zero bytes for Asn1ObjectWriter and BerEncoder outputs, and
 * uses the superclass encoding for any other stream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class ConstructedOctetString
    extends Asn1OctetString
{
	private Vector         chunks;
	/**
	 * Joins getData() of each element in order; an empty Vector gives an empty array, and an
	 * element that is not an Asn1OctetString becomes an IllegalArgumentException naming its class.
	 */
	private static byte[] parser(
			Vector octs)
{
	ByteArrayOutputStream bOut = new ByteArrayOutputStream();

	for (int i = 0; i != octs.size(); i++)
	{
		try
		{
			Asn1OctetString o = (Asn1OctetString)octs.elementAt(i);

			bOut.write(o.getData());
		}
		catch (ClassCastException e)
		{
			throw new IllegalArgumentException(octs.elementAt(i).getClass().getName() + " found in input should only contain DEROctetString");
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("exception converting octets " + e.toString());
		}
	}

	return bOut.toByteArray();
}

	/**
	 * @param string the octets making up the octet string.
	 */
	public ConstructedOctetString(

			byte[] string)
	{
		super(string);
	}


	/**
	 * @param chunks the octet strings making up the octet string.
	 */
	public ConstructedOctetString(

			Vector chunks)
	{
		super(parser(chunks));
		this.chunks = chunks;
	}

	public final byte[] getData()

	{
		return data;
	}

	public final Enumeration elements()
	{
		if (chunks == null)
		{
			int start = 0;
			Vector octs = new Vector();

			// split after every zero byte that is followed by another zero byte
			for (int end = 0; end + 1 < data.length; end++)
			{
				// For data {1,0,0,2}: at end 1 both bytes are zero, so {1,0} becomes a piece and
				// start moves to 2; the tail {0,2} is added after the loop.
				if (data[end] == 0 && data[end + 1] == 0)
				{
					byte[] part = new byte[end - start + 1];

					System.arraycopy(data, start, part, 0, part.length);

					octs.addElement(new Asn1OctetString(part));
					start = end + 1;
				}
			}

			byte[] rest = new byte[data.length - start];

			System.arraycopy(data, start, rest, 0, rest.length);

			octs.addElement(new Asn1OctetString(rest));

			return octs.elements();
		}

		return chunks.elements();
	}

	public final void encode(
			DerOutputStream out)
	throws IOException
	{
		if (out instanceof Asn1ObjectWriter || out instanceof BerEncoder)
		{
			out.write(36);  // careful with this!
			out.write(0x80);

			/*
			 * write out the octet array
			 */
			if (chunks != null)
			{
				for (int i = 0; i != chunks.size(); i++)
				{
					out.writeObject(chunks.elementAt(i));
				}
			}
			else
			{
				// Without chunks the data goes out in pieces of at most 1000 bytes, e.g. 2500
				// bytes as 1000, 1000 and 500; empty data writes no piece, only the header and the
				// closing zeros.
				for (int i = 0; i < data.length; i += 1000)
				{
					int end = i + 1000 > data.length ? data.length : i + 1000;

					byte[] b = new byte[end - i];

					System.arraycopy(data, i, b, 0, b.length);

					out.writeObject(new Asn1OctetString(b));
				}
			}

			out.write(0x00);
			out.write(0x00);
		} else
		{
			super.encode(out);
		}
	}
}
