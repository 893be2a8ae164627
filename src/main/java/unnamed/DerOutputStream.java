/*
 * Encodes ASN.1 values in DER form onto a wrapped stream: writeObject hands each value to its own
 * encode method, which calls back into writeTlv or writeNull to emit tag, length and content
 * bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class DerOutputStream extends DelegatingOutputStream
{
    public DerOutputStream(OutputStream os)
    {
        super(os);
    }

    final void writeTlv(
        int tag,
        byte[] bytes)
        throws IOException
    {
        write(tag);

        // Lengths above 127 use the long form: for 300, the shifts need two bytes, so 0x82 is
        // written, then 0x01 and 0x2C.
        if (bytes.length > 127)
        {
            int size = 1;
            int val = bytes.length;

            while ((val >>>= 8) != 0)
            {
                size++;
            }

            write((byte)(size | 0x80));

            for (int i = (size - 1) * 8; i >= 0; i -= 8)
            {
                write((byte)(bytes.length >> i));
            }
        }
        else
        {
            write((byte)bytes.length);
        }

        write(bytes);
    }

    protected final void writeNull()
        throws IOException
    {
        write(5);
        write(0x00);
    }
    
    public void write(byte[] b) throws IOException {
    	out.write(b, 0, b.length);
    }
    
    public void write(byte[] b, int off, int len) throws IOException {
    	out.write(b, off, len);
    }

    public void writeObject(
        Object  obj)
        throws IOException
    {
        // A null value is encoded as an ASN.1 NULL rather than rejected.
        if (obj == null)
        {
            writeNull();
        }
        else if (obj instanceof Asn1Object)
        {
            ((Asn1Object)obj).encode(this);
        }
        else if (obj instanceof Asn1Convertible)
        {
            ((Asn1Convertible)obj).toAsn1Object().encode(this);
        }
        else
        {
            throw new IOException("object not DEREncodable");
        }
    }
}
