package unnamed;

import java.io.IOException;

/**
 * Superclass for all objects that can appear in an ASN.1 Structure
 */
public abstract class Asn1Object extends Asn1Encodable2

{   
    /**
     * An Asn1Object is already its own ASN.1 form.
     */
    public final Asn1Object buildAsn1Object()
    {
        return this;
    }

    public abstract int hashCode();

    public abstract boolean equals(Object o);

    /**
     * Writes the full DER tag, length and value.
     */
    abstract void encode(DerOutputStream out)
            throws IOException;
}
