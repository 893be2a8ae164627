package unnamed;

import java.io.IOException;
import java.util.Enumeration;

/**
 * For BER writers, this uses indefinite-length form: identifier 0xA0|tagNo, length byte 0x80, the
 * contents, then two zero end-of-contents bytes.
 */
public final class BerTaggedObject
  extends TaggedObject
{
  public BerTaggedObject(int tagNo, Asn1Convertible object)
  {
    super(tagNo, object);
  }
  
  public BerTaggedObject(boolean explicit, int tagNo, Asn1Convertible object)
  {
    super(false, tagNo, object);
  }
  
  final void writeTo(DerOutputStream derOut)
    throws IOException
  {
    // Any other output stream falls back to the superclass encoding.
    if ((derOut instanceof Asn1ObjectWriter) || ((derOut instanceof BerEncoder)))
    {
      // The identifier is a single byte, so tagNo is expected to be below 31.
      derOut.write(160 | tagNo);
      derOut.write(128);
      // Implicit tagging writes the inner elements directly. A plain octet string is first wrapped
      // in ConstructedOctetString so that its elements can be written.
      if (!explicit)
      {
        if ((obj instanceof OctetStringBase))
        {
          Enumeration e;
          if ((obj instanceof ConstructedOctetString))
          {
            e = ((ConstructedOctetString)obj).elements();
          }
          else
          {
            OctetStringBase os = (OctetStringBase)obj;
            
            ConstructedOctetString coct = new ConstructedOctetString(os.getData());
            
            e = coct.elements();
          }
          while (e.hasMoreElements()) {
            derOut.writeObject(e.nextElement());
          }
        }
        else
        {
          if ((obj instanceof ObjectSequence))
          {
            Enumeration e = ((ObjectSequence)obj).elements();
            while (e.hasMoreElements()) {
              derOut.writeObject(e.nextElement());
            }
          }
          else
          {
            if ((obj instanceof SortedObjectSet))
            {
              Enumeration e = ((SortedObjectSet)obj).elements();
              while (e.hasMoreElements()) {
                derOut.writeObject(e.nextElement());
              }
            }
            else
            {
              // Implicit content of any other type is rejected.
              throw new RuntimeException("not implemented: " + obj.getClass().getName());
            }
          }
        }
      }
      else {
        derOut.writeObject(obj);
      }
      // These two zero bytes close the indefinite length opened by 0x80.
      derOut.write(0);
      derOut.write(0);
    }
    else
    {
      super.writeTo(derOut);
    }
  }
}
