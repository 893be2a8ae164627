package unnamed;

/**
 * ASN.1 GeneralizedTime, e.g. "20500101120000Z", held as its text.
 */
public final class DerGeneralizedTime extends DerTextTime
{
    DerGeneralizedTime(byte[] contents)
    {
        super(contents, 24);
    }
}
