/*
 * Writes a tagged value in BER indefinite-length form when the output is an Asn1ObjectWriter or a
 * BerEncoder, and otherwise leaves encoding to TaggedObject. The BER path writes the constructed
 * context-specific tag byte 160 | kind, then the indefinite-length octet 128, then the contents,
 * then two zero bytes as the end-of-contents marker.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

public final class BerTaggedObject
  extends TaggedObject
{
  public BerTaggedObject(int tagNo, Asn1Convertible object)
  {
    super(tagNo, object);
  }
  
  public BerTaggedObject(boolean explicit, int tagNo, Asn1Convertible object)
  {
    super(explicit, tagNo, object);
  }
  
  final void encode(DerOutputStream derOut)
    throws IOException
  {
    if ((derOut instanceof Asn1ObjectWriter) || ((derOut instanceof BerEncoder)))
    {
      derOut.write(160 | kind);
      derOut.write(128);
      // When strict is false, only the elements of the inner value are written, without its own
      // tag and length. Only octet strings, sequences and sorted sets are accepted, and any other
      // type throws.
      if (!strict)
      {
        if ((value instanceof OctetStringBase))
        {
          Enumeration e;
          if ((value instanceof ConstructedOctetString))
          {
            e = ((ConstructedOctetString)value).elements();
          }
          else
          {
            OctetStringBase os = (OctetStringBase)value;
            
            // A primitive octet string is rewrapped as a ConstructedOctetString so that its data
            // comes out as a series of elements.
            ConstructedOctetString coct = new ConstructedOctetString(os.getData());
            
            e = coct.elements();
          }
          while (e.hasMoreElements()) {
            derOut.writeObject(e.nextElement());
          }
        }
        else
        {
          if ((value instanceof ObjectSequence))
          {
            Enumeration e = ((ObjectSequence)value).elements();
            while (e.hasMoreElements()) {
              derOut.writeObject(e.nextElement());
            }
          }
          else
          {
            if ((value instanceof SortedObjectSet))
            {
              Enumeration e = ((SortedObjectSet)value).elements();
              while (e.hasMoreElements()) {
                derOut.writeObject(e.nextElement());
              }
            }
            else
            {
              throw new RuntimeException("not implemented: " + value.getClass().getName());
            }
          }
        }
      }
      else {
        derOut.writeObject(value);
      }
      derOut.write(0);
      derOut.write(0);
    }
    else
    {
      super.encode(derOut);
    }
  }
}
