package unnamed;

import java.io.IOException;

/**
 * ASN.1 INTEGER (a certificate's version and serial number), held as its two's-complement
 * contents octets.
 */
public final class Version extends Asn1Primitive
{
    private byte[] bytes;

    /**
     * Unwraps a tagged value, as for the explicitly tagged [0] version of a certificate.
     */
    public static Version getInstance(Object obj)
    {
        if (obj == null || obj instanceof Version)
        {
            return (Version)obj;
        }
        if (obj instanceof TaggedValue)
        {
            return getInstance(((TaggedValue)obj).getValue());
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    /**
     * In the fewest bytes that keep the sign: 0 gives {0}, 128 gives {0, 0x80}, -1 gives {0xff}.
     */
    public Version(int value)
    {
        int size = 1;

        while (size < 4 && (value >> (8 * size - 1)) != 0 && (value >> (8 * size - 1)) != -1)
        {
            size++;
        }
        bytes = new byte[size];
        for (int i = 0; i < size; i++)
        {
            bytes[size - 1 - i] = (byte)(value >> (8 * i));
        }
    }

    Version(byte[] bytes)
    {
        this.bytes = bytes;
    }

    void encode(DerOutputStream out) throws IOException
    {
        out.writeTlv(2, bytes);
    }

    public int hashCode()
    {
        int value = 0;

        for (int i = 0; i != bytes.length; i++)
        {
            value ^= (bytes[i] & 0xff) << (i % 4);
        }
        return value;
    }

    boolean asn1Equals(Asn1Object o)
    {
        if (!(o instanceof Version))
        {
            return false;
        }

        byte[] other = ((Version)o).bytes;
        if (other.length != bytes.length)
        {
            return false;
        }
        for (int i = 0; i != bytes.length; i++)
        {
            if (other[i] != bytes[i])
            {
                return false;
            }
        }
        return true;
    }
}
