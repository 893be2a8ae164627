package unnamed;

import java.io.IOException;

/**
 * Asn1 VisibleString object.
 **/
public final class Asn1VisibleString extends Asn1Primitive implements Asn1Encodable
{
    private String value;

    /**
     * Constructor from a byte-array.
     * @param value The String value. Make sure the byte-array is contain the ASCII charset.
     */
    public Asn1VisibleString(byte[] value)
    {
        // Each byte becomes the char of the same unsigned value, 0 to 255, so byte 0xE9 gives char
        // 0xE9 and never a negative value.
        char[] c;

        c = new char[value.length];

        for (int i = 0; i != c.length; i++)
        {
            c[i] = (char)(value[i] & 0xff);
        }

        this.value =  new String(c);
    }

    /**
     * Method to return the String value.
     * @return the value of the object.
     */
    public final String getValue()
    {
        return value;
    }

    /**
    *  -inherit from java.lang.Object
    */
    public final String toString()
    {
        return value;
    }

    /**
     * -inherit from superclass Asn1Object.
     * The String is transferred to the byte-array, 8-bit ISO-8859-1 (ASCII)
     */
    final void encode(DerOutputStream out)
            throws IOException
    {
        byte[] bytes;
        char[] c = value.toCharArray();

        bytes = new byte[c.length];

        for (int i = 0; i != c.length; i++)
        {
            // Only the low 8 bits of each char are kept, so chars above 0xFF are not written back
            // as they were read.
            bytes[i] = (byte)c[i];
        }

        // 0x1A (26) is the universal ASN.1 tag for VisibleString.
        out.writeTlv(0x1a, bytes);
    }


    /**
     * -inherit from superclass Asn1Object
     */
    final boolean asn1Equals(Asn1Object o)
    {
        if (!(o instanceof Asn1VisibleString))
        {
            return false;
        }

        //Compare strings
        return getValue().equals(
                ((Asn1VisibleString)o).getValue());
    }

    /**
     *  -inherit from java.lang.Object
     */
    public final int hashCode()
    {
        return getValue().hashCode();
    }
}
