package unnamed;

/**
 * Cipher parameters plus an initialisation vector, copied from a range of a larger array.
 */
public final class IvParams implements ByteContainer
{
    private byte[] iv;
    private ByteContainer parameters;

    public IvParams(ByteContainer parameters, byte[] iv, int ivOff, int ivLen)
    {
        this.iv = new byte[ivLen];
        this.parameters = parameters;

        System.arraycopy(iv, ivOff, this.iv, 0, ivLen);
    }

    public final byte[] getIv()
    {
        return iv;
    }

    public final ByteContainer getParameters()
    {
        return parameters;
    }
}
