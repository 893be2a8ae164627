package unnamed;

/**
 * ASN.1 UTCTime, e.g. "250101120000Z", held as its text.
 */
public final class DerUtcTime extends DerTextTime
{
    DerUtcTime(byte[] contents)
    {
        super(contents, 23);
    }
}
