package unnamed;

/**
 * A certificate's issuer or subject name: the SEQUENCE of relative distinguished names, kept as
 * read.
 */
public final class ContentInfo extends Asn1Encodable2
{
    private ObjectSequence sequence;

    public static ContentInfo getInstance(Object obj)
    {
        if (obj == null || obj instanceof ContentInfo)
        {
            return (ContentInfo)obj;
        }
        if (obj instanceof ObjectSequence)
        {
            return new ContentInfo((ObjectSequence)obj);
        }
        throw new IllegalArgumentException("unknown object in factory");
    }

    private ContentInfo(ObjectSequence sequence)
    {
        this.sequence = sequence;
    }

    public Asn1Object buildAsn1Object()
    {
        return sequence;
    }
}
