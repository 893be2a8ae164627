package unnamed;

import java.io.IOException;

/**
 * ASN.1 BOOLEAN (an extension's critical flag). Any non-zero contents byte is true.
 */
public final class BooleanFlag extends Asn1Primitive
{
    private boolean value;

    BooleanFlag(byte[] contents)
    {
        if (contents.length != 1)
        {
            throw new IllegalArgumentException("BOOLEAN value should have 1 byte in it");
        }
        this.value = contents[0] != 0;
    }

    public boolean isTrue()
    {
        return value;
    }

    void encode(DerOutputStream out) throws IOException
    {
        out.writeTlv(1, new byte[] { value ? (byte)0xff : 0 });
    }

    public int hashCode()
    {
        return value ? 1 : 0;
    }

    boolean asn1Equals(Asn1Object o)
    {
        return (o instanceof BooleanFlag) && ((BooleanFlag)o).value == value;
    }
}
