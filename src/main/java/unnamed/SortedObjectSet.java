/*
 * Keeps ASN.1 objects in a Vector and lets subclasses add them and put them into a fixed order
 * with sort, which compares each object's Asn1ObjectWriter encoding as unsigned bytes. Equality
 * checks elements position by position after converting each with toAsn1Object, while the hash
 * XORs the element hashes, so it ignores order. Subclasses supply the encoding itself.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public abstract class SortedObjectSet extends Asn1Primitive
{
    private Vector objects = new Vector();

    /**
     * return the objects in the set as an enumeration
     */
    public final Enumeration elements()
    {
        return objects.elements();
    }

    public final Asn1Convertible getObjectAt(
         int index)
    {
        return (Asn1Convertible)objects.elementAt(index);
    }

    /**
     * return the size of the set
     */
    public final int size()
    {
        return objects.size();
    }

    /**
     * XOR makes the result independent of element order; every element must be non-null, since
     * hashCode is called on each.
     */
    public int hashCode()
    {
        int hc = 0;

        Enumeration e = objects.elements();
        while (e.hasMoreElements())
        {
            hc ^= e.nextElement().hashCode();
        }

        return hc;
    }

    /**
     * Compares in stored order, so two sets holding the same elements in different orders are
     * unequal unless both were sorted first.
     */
    final boolean asn1Equals(
        Asn1Object o)
    {
        if (!(o instanceof SortedObjectSet))
        {
            return false;
        }

        SortedObjectSet other = (SortedObjectSet)o;

        if (this.size() != other.size())
        {
            return false;
        }

        Enumeration s1 = objects.elements();
        Enumeration s2 = other.objects.elements();

        while (s1.hasMoreElements())
        {
            Asn1Object    obj1 = ((Asn1Convertible)s1.nextElement()).toAsn1Object();
            Asn1Object    obj2 =  ((Asn1Convertible)s2.nextElement()).toAsn1Object();

            // Two null conversions count as equal; otherwise equals decides.
            if (!(obj1 == obj2 || (obj1 != null && obj1.equals(obj2))))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Encodes one object into a memory buffer, turning any IOException into an
     * IllegalArgumentException.
     */
    private static byte[] encodeObject(
        Asn1Convertible     obj)
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        Asn1ObjectWriter       aOut = new Asn1ObjectWriter(bOut);

        try
        {
            aOut.writeObject(obj);
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("cannot encode object added to SET");
        } 

        return bOut.toByteArray();
    }

    /**
     * Sort the objects by their encoded bytes.
     */
    protected final void sort()
    {
        // Zero or one element is already in order.
        if (objects.size() > 1)
        {
            boolean    swapped = true;

            while (swapped)
            {
                int        index = 0;
                byte[]     a = encodeObject((Asn1Convertible)objects.elementAt(0));
                Object     o;

                swapped = false;

                while (index != objects.size() - 1)
                {
                    byte[]    b = encodeObject((Asn1Convertible)objects.elementAt(index + 1));

                    if (lessThanOrEqual(a, b))
                    {
                        // After a swap, a is left unchanged, because the larger element it holds
                        // has moved to index+1 and is compared next.
                        a = b;
                    }
                    else
                    {
                        o = objects.elementAt(index);
                        
                        objects.setElementAt(objects.elementAt(index + 1), index);
                        objects.setElementAt(o, index + 1);
                        
                        swapped = true;
                    }

                    index++;
                }
            }
        }
    }
    
    /**
     * unsigned byte-wise comparison; a prefix counts as smaller
     */
    private boolean lessThanOrEqual(
        byte[]	a,
        byte[]	b)
    {
        int        shortestLength;

        if (a.length < b.length)
        {
            shortestLength = a.length;
        }
        else
        {
            shortestLength = b.length;
        }

        for (int i = 0; i != shortestLength; i++)
        {
            // Masking with 0xff compares bytes as unsigned, so 0x80 sorts after 0x7f instead of as
            // -128.
            if ((a[i] & 0xff) < (b[i] & 0xff))
            {
                return true;
            }
            else if ((a[i] & 0xff) > (b[i] & 0xff))
            {
                return false;
            }
        }

        // When all shared bytes match, the shorter array sorts first: {0x01} is less than or equal
        // to {0x01, 0x00}.
        return shortestLength == a.length;
    }

    protected final void addObject(
        Asn1Convertible    obj)
    {
        objects.addElement(obj);
    }
    
    abstract void encode(DerOutputStream out) throws IOException;

    public String toString()
    {
        return objects.toString();
    }
}
