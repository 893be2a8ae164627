package unnamed;

/**
 * Base of the ASN.1 values that compare by content: equals hands the other side's ASN.1 form to
 * asn1Equals, which each value type implements for its own content.
 */
public abstract class Asn1Primitive extends Asn1Object
{
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        return (o instanceof Asn1Convertible) && asn1Equals(((Asn1Convertible)o).toAsn1Object());
    }

    abstract boolean asn1Equals(Asn1Object o);
}
