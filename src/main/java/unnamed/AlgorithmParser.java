package unnamed;

import java.io.IOException;

/**
 * ASN.1 BIT STRING: the data bytes plus the count of unused bits in the last byte (a certificate's
 * public key and signature, and its unique identifiers).
 */
public final class AlgorithmParser extends Asn1Primitive
{
    private byte[] data;
    private int padBits;

    /**
     * Also takes the contents octets of an implicitly tagged BIT STRING (the parser gives them as an
     * octet string) and unwraps tagged values.
     */
    public static AlgorithmParser getInstance(Object obj)
    {
        if (obj == null || obj instanceof AlgorithmParser)
        {
            return (AlgorithmParser)obj;
        }
        if (obj instanceof OctetStringBase)
        {
            return fromContents(((OctetStringBase)obj).getData());
        }
        if (obj instanceof TaggedValue)
        {
            return getInstance(((TaggedValue)obj).getValue());
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    /**
     * An implicitly tagged BIT STRING, such as a certificate's [1] or [2] unique identifier.
     */
    public static AlgorithmParser parse(TaggedObject obj)
    {
        return getInstance(obj.getValue());
    }

    /**
     * From the contents octets: the unused-bit count, then the data.
     */
    static AlgorithmParser fromContents(byte[] bytes)
    {
        if (bytes.length == 0)
        {
            throw new IllegalArgumentException("BIT STRING without its unused-bits byte");
        }
        byte[] data = new byte[bytes.length - 1];

        System.arraycopy(bytes, 1, data, 0, data.length);
        return new AlgorithmParser(data, bytes[0]);
    }

    public AlgorithmParser(byte[] data, int padBits)
    {
        this.data = data;
        this.padBits = padBits;
    }

    public byte[] getOctets()
    {
        return data;
    }

    void encode(DerOutputStream out) throws IOException
    {
        byte[] bytes = new byte[data.length + 1];

        bytes[0] = (byte)padBits;
        System.arraycopy(data, 0, bytes, 1, data.length);
        out.writeTlv(3, bytes);
    }

    public int hashCode()
    {
        int value = padBits;

        for (int i = 0; i != data.length; i++)
        {
            value ^= (data[i] & 0xff) << (i % 4);
        }
        return value;
    }

    boolean asn1Equals(Asn1Object o)
    {
        if (!(o instanceof AlgorithmParser))
        {
            return false;
        }

        AlgorithmParser other = (AlgorithmParser)o;
        if (other.padBits != padBits || other.data.length != data.length)
        {
            return false;
        }
        for (int i = 0; i != data.length; i++)
        {
            if (other.data[i] != data[i])
            {
                return false;
            }
        }
        return true;
    }
}
