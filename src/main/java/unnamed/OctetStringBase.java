package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public abstract class OctetStringBase extends Asn1Primitive
    implements Storable
{
    /**
     * return an Octet String from the given object, if possible.
     */
    public static OctetStringBase fromObject(Object obj)
    {
        // null is passed through and returned as null.
        if (obj == null || obj instanceof OctetStringBase)
        {
            return (OctetStringBase)obj;
        }

        // Tagged values are unwrapped recursively until an octet string or sequence is found.
        if (obj instanceof TaggedValue)
        {
            return fromObject((Object)((TaggedValue)obj).getValue());
        }

        // A sequence becomes a constructed octet string holding its elements in order.
        if (obj instanceof ObjectSequence)
        {
            Vector v = new Vector();
            for (Enumeration e = ((ObjectSequence)obj).elements(); e.hasMoreElements();)
            {
                v.addElement(e.nextElement());
            }
            return new ConstructedOctetString(v);
        }


        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    byte[]          data;

    public OctetStringBase(
        byte[]    string)
    {
        this.data = string;
    }

    public byte[] getData()
    {
        return data;
    }

    /**
     * Each byte is shifted left by 0 to 3 bits by its position and then XORed in, e.g. bytes {1,
     * 1} give 1 ^ 2 = 3. Equal contents always give equal hashes, matching asn1Equals.
     */
    public int hashCode()
    {
        byte[] b = getData();

        int value = 0;

        for (int i = 0; i != b.length; i++)
        {
            value ^= ((b[i] & 0xff) << (i % 4));
        }

        return value;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * @param o The reference object with which to compare.
     * @return true if this object is the same as the o argument; false otherwise.
     */
    final boolean asn1Equals(Asn1Object o)
    {
        if (!(o instanceof OctetStringBase))
        {
            return false;
        }

        OctetStringBase    other = (OctetStringBase)o;
        byte[] otherData = other.data;
        byte[] thisData = data;

        if(otherData.length != thisData.length)
        {
          return false;
        }
        for(int j=0; j!=otherData.length; j++)
        {
          if(otherData[j] != thisData[j])
          {
            return false;
          }
        }
        return true;
    }
    
    abstract void encode(DerOutputStream out) throws IOException;

    public String toString()
    {
        return "#" + new String(Hex.encode(data));
    }
}
