package unnamed;

/**
 * An X.509 certificate: SEQUENCE { tbsCertificate, signatureAlgorithm, signature BIT STRING }.
 * The parts are checked on construction; the certificate encodes as the sequence it was read
 * from.
 */
public final class Certificate extends Asn1Encodable2
{
    private ObjectSequence sequence;

    public Certificate(ObjectSequence seq)
    {
        if (seq.size() != 3)
        {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        this.sequence = seq;

        new SignedData(ObjectSequence.getInstance(seq.getObjectAt(0)));
        Asn1Envelope.getInstance(seq.getObjectAt(1));
        AlgorithmParser.getInstance(seq.getObjectAt(2));
    }

    public Asn1Object buildAsn1Object()
    {
        return sequence;
    }
}
