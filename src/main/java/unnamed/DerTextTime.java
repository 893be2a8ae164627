package unnamed;

import java.io.IOException;

/**
 * Base of the ASN.1 time values (UTCTime, GeneralizedTime): the time is held as its text, one
 * byte a character, and written back under the subclass's tag.
 */
public abstract class DerTextTime extends Asn1Primitive
{
    private String time;
    private int tag;

    DerTextTime(byte[] contents, int tag)
    {
        char[] chars = new char[contents.length];

        for (int i = 0; i != chars.length; i++)
        {
            chars[i] = (char)(contents[i] & 0xff);
        }
        this.time = new String(chars);
        this.tag = tag;
    }

    void encode(DerOutputStream out) throws IOException
    {
        char[] chars = time.toCharArray();
        byte[] bytes = new byte[chars.length];

        for (int i = 0; i != chars.length; i++)
        {
            bytes[i] = (byte)chars[i];
        }
        out.writeTlv(tag, bytes);
    }

    public int hashCode()
    {
        return time.hashCode();
    }

    boolean asn1Equals(Asn1Object o)
    {
        return o != null && o.getClass() == getClass() && time.equals(((DerTextTime)o).time);
    }

    public String toString()
    {
        return time;
    }
}
