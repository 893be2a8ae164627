package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An ordered collection of objects.
 */
public abstract class ObjectSequence extends Asn1Primitive
{
    /**
     * Holds the elements in insertion order.
     */
    private Vector objects = new Vector();

    /**
     * Cast the given object to a sequence; null is passed through.
     *
     * @return the sequence
     */
    public static ObjectSequence getInstance(Object obj)
    {
        // Null passes through, and any other non-sequence throws.
        if (obj == null || obj instanceof ObjectSequence)
        {
            return (ObjectSequence)obj;
        }
        throw new IllegalArgumentException("unknown object in getInstance");
    }


    /**
     * Return the objects in this sequence as an enumeration.
     */
    public final Enumeration elements()
    {
        return objects.elements();
    }


    /**
     * Return the object at the sequence position indicated by index.
     *
     * @param index the sequence number (starting at zero) of the object
     * @return the object at the sequence position indicated by index.
     */
    public final Asn1Convertible getObjectAt(int index)
    {
        return (Asn1Convertible)objects.elementAt(index);
    }
    
    /**
     * Return the number of objects in this sequence.
     *
     * @return the number of objects in this sequence.
     */
    public final int size()
    {
        return objects.size();
    }

    /**
     * XOR of element hashes with nulls skipped. It ignores order, so equal sequences get equal
     * hashes, but reorderings collide.
     */
    public int hashCode()
    {
        int hc = 0;

        Enumeration e = objects.elements();
        while (e.hasMoreElements())
        {
            Object o = e.nextElement();
            if (o != null)
            {
            	hc ^= o.hashCode();
            }
        }
        return hc;
    }
    
    /**
     * Compares elements in order after converting each with toAsn1Object. Sizes are checked first,
     * so s2 never runs out before s1.
     */
    final boolean asn1Equals(Asn1Object o)
    {
        if (!(o instanceof ObjectSequence))
        {
            return false;
        }

        ObjectSequence other = (ObjectSequence)o;

        if (this.size() != other.size())
        {
            return false;
        }

        Enumeration s1 = objects.elements();
        Enumeration s2 = other.objects.elements();

        while (s1.hasMoreElements())
        {
            Asn1Object obj1 = ((Asn1Convertible)s1.nextElement()).toAsn1Object();
            Asn1Object obj2 =  ((Asn1Convertible)s2.nextElement()).toAsn1Object();

            if (!(obj1 == obj2 || (obj1 != null && obj1.equals(obj2))))
            {
                return false;
            }
        }

        return true;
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
