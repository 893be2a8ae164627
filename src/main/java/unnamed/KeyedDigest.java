package unnamed;

/**
 * HMAC (RFC 2104) over one of the family's digests. Both MD5 and SHA-1 work on 64-byte blocks.
 */
public final class KeyedDigest
{
    private static final int BLOCK_LENGTH = 64;

    private Callback digest;
    private byte[] inputPad = new byte[BLOCK_LENGTH];
    private byte[] outputPad = new byte[BLOCK_LENGTH];

    public KeyedDigest(Callback digest)
    {
        this.digest = digest;
    }

    public final int getOutputSize()
    {
        return digest.getDigestLength();
    }

    /**
     * Takes the key from a DataHolder. A key longer than a block is replaced by its digest.
     */
    public final void init(ByteContainer params)
    {
        byte[] key = ((DataHolder)params).getData();

        digest.resetState();
        for (int i = 0; i < BLOCK_LENGTH; i++)
        {
            inputPad[i] = 0;
        }
        if (key.length > BLOCK_LENGTH)
        {
            digest.update(key, 0, key.length);
            digest.writeDigest(inputPad, 0);
        }
        else
        {
            System.arraycopy(key, 0, inputPad, 0, key.length);
        }

        for (int i = 0; i < BLOCK_LENGTH; i++)
        {
            outputPad[i] = (byte)(inputPad[i] ^ 0x5c);
            inputPad[i] ^= 0x36;
        }

        digest.update(inputPad, 0, BLOCK_LENGTH);
    }

    public final void update(byte[] in, int inOff, int len)
    {
        digest.update(in, inOff, len);
    }

    /**
     * Writes the MAC at outOff and returns its length; the same key then starts a new MAC.
     */
    public final int finish(byte[] out, int outOff)
    {
        byte[] inner = new byte[digest.getDigestLength()];

        digest.writeDigest(inner, 0);
        digest.update(outputPad, 0, BLOCK_LENGTH);
        digest.update(inner, 0, inner.length);

        int len = digest.writeDigest(out, outOff);

        digest.update(inputPad, 0, BLOCK_LENGTH);

        return len;
    }
}
