package unnamed;

import java.io.IOException;

/**
 * ASN.1 GeneralizedTime, e.g. "20500101120000Z", held as its text.
 */
public final class DerGeneralizedTime extends Asn1Primitive
{
    private String time;

    DerGeneralizedTime(byte[] contents)
    {
        char[] chars = new char[contents.length];

        for (int i = 0; i != chars.length; i++)
        {
            chars[i] = (char)(contents[i] & 0xff);
        }
        this.time = new String(chars);
    }

    void encode(DerOutputStream out) throws IOException
    {
        char[] chars = time.toCharArray();
        byte[] bytes = new byte[chars.length];

        for (int i = 0; i != chars.length; i++)
        {
            bytes[i] = (byte)chars[i];
        }
        out.writeTlv(24, bytes);
    }

    public int hashCode()
    {
        return time.hashCode();
    }

    boolean asn1Equals(Asn1Object o)
    {
        return (o instanceof DerGeneralizedTime) && time.equals(((DerGeneralizedTime)o).time);
    }

    public String toString()
    {
        return time;
    }
}
