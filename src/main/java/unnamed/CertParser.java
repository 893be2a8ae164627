package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A certificate's extensions ([3] EXPLICIT SEQUENCE OF Extension), each held as a NegatableKey
 * (critical flag and value) under its identifier.
 */
public final class CertParser
{
    private Hashtable extensions = new Hashtable();

    public static CertParser parse(TaggedObject obj)
    {
        return new CertParser(ObjectSequence.getInstance(obj.getValue()));
    }

    /**
     * Each Extension is SEQUENCE { extnID, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }.
     */
    private CertParser(ObjectSequence seq)
    {
        Enumeration e = seq.elements();

        while (e.hasMoreElements())
        {
            ObjectSequence s = ObjectSequence.getInstance(e.nextElement());
            NegatableKey key;

            if (s.size() == 3)
            {
                key = new NegatableKey((BooleanFlag)s.getObjectAt(1), OctetStringBase.fromObject(s.getObjectAt(2)));
            }
            else if (s.size() == 2)
            {
                key = new NegatableKey(false, OctetStringBase.fromObject(s.getObjectAt(1)));
            }
            else
            {
                throw new IllegalArgumentException("Bad sequence size: " + s.size());
            }
            extensions.put(ObjectIdentifier.getInstance(s.getObjectAt(0)), key);
        }
    }
}
