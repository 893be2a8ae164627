package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ASN.1 OBJECT IDENTIFIER, held as its dotted text, e.g. "1.2.840.113549.1.1.1".
 */
public final class ObjectIdentifier extends Asn1Primitive
{
    private String identifier;

    public static ObjectIdentifier getInstance(Object obj)
    {
        if (obj == null || obj instanceof ObjectIdentifier)
        {
            return (ObjectIdentifier)obj;
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public ObjectIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    /**
     * From the contents octets: base-128 arcs, high bit set on all but the last byte of each, with
     * the first two arcs joined as first * 40 + second.
     */
    ObjectIdentifier(byte[] bytes)
    {
        StringBuffer sb = new StringBuffer();
        long value = 0;

        for (int i = 0; i != bytes.length; i++)
        {
            value = (value << 7) | (bytes[i] & 0x7f);
            if ((bytes[i] & 0x80) == 0)
            {
                if (sb.length() == 0)
                {
                    int first = value < 40 ? 0 : (value < 80 ? 1 : 2);
                    sb.append(first).append('.').append(value - first * 40);
                }
                else
                {
                    sb.append('.').append(value);
                }
                value = 0;
            }
        }
        this.identifier = sb.toString();
    }

    void encode(DerOutputStream out) throws IOException
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        int start = 0;
        long first = -1;

        while (start <= identifier.length())
        {
            int end = identifier.indexOf('.', start);
            if (end < 0)
            {
                end = identifier.length();
            }
            long arc = Long.parseLong(identifier.substring(start, end));
            if (first < 0)
            {
                first = arc;
            }
            else if (first <= 2)
            {
                writeArc(bOut, first * 40 + arc);
                first = 3;
            }
            else
            {
                writeArc(bOut, arc);
            }
            start = end + 1;
        }
        out.writeTlv(6, bOut.toByteArray());
    }

    private static void writeArc(ByteArrayOutputStream out, long value)
    {
        byte[] tmp = new byte[10];
        int pos = tmp.length - 1;

        tmp[pos] = (byte)(value & 0x7f);
        while (value >= 128)
        {
            value >>>= 7;
            tmp[--pos] = (byte)((value & 0x7f) | 0x80);
        }
        out.write(tmp, pos, tmp.length - pos);
    }

    public int hashCode()
    {
        return identifier.hashCode();
    }

    boolean asn1Equals(Asn1Object o)
    {
        return (o instanceof ObjectIdentifier) && identifier.equals(((ObjectIdentifier)o).identifier);
    }

    public String toString()
    {
        return identifier;
    }
}
