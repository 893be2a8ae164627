package unnamed;

/**
 * A message digest, as the digests (Md5Digest, Sha1Digest) offer it to the keyed digest, the TLS
 * key expansion and the random generator.
 */
public interface Callback
{
    /**
     * Length of the digest in bytes.
     */
    int getDigestLength();

    void update(byte in);

    void update(byte[] in, int inOff, int len);

    /**
     * Writes the digest of all input at outOff, returns its length, and starts over.
     */
    int writeDigest(byte[] out, int outOff);

    void resetState();
}
