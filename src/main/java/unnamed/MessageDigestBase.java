/*
 * Base for a digest that collects input bytes into a four-byte word and passes each full word to
 * processBlock. It also counts every byte it takes in. finish appends a 0x80 byte and then zero
 * bytes until the word is complete, passes the message bit length to processLength, and calls
 * finishBlock. Subclasses supply the block, length and output steps. resetState clears the count
 * and the word buffer.
 */
package unnamed;

public abstract class MessageDigestBase
    implements CallbackListener
{
    private byte buffer[] = new byte[4];
    private int bufferLength = 0;
    private long byteCount;

    protected MessageDigestBase()
    {}

    public final void update(byte in)
    {
        buffer[bufferLength++] = in;
        if (bufferLength == buffer.length)
        {
            processBlock(buffer, 0);
            bufferLength = 0;
        }
        byteCount++;
    }

    public final void update(byte[] in, int inOff, int len)
    {
        // fill the current word
        while ((bufferLength != 0) && (len > 0))
        {
            update(in[inOff]);
            inOff++;
            len--;
        }

        // process whole words.
        while (len > buffer.length)
        {
            processBlock(in, inOff);
            inOff += buffer.length;
            len -= buffer.length;
            byteCount += buffer.length;
        }

        // load in the remainder.
        while (len > 0)
        {
            update(in[inOff]);
            inOff++;
            len--;
        }
    }

    public final void finish()
    {
        // The bit length is taken before padding, so the pad bytes that update counts are left
        // out. For example, 5 bytes give 40.
        long bitLength = byteCount << 3;

        //
        // add the pad bytes.
        //
        update((byte)128);

        // For example, after 5 bytes the buffer holds 1 byte. The 0x80 byte makes 2, and two zero
        // bytes complete the word.
        while (bufferLength != 0)
        {
            update((byte)0);
        }

        processLength(bitLength);

        finishBlock();
    }

    public void resetState()
    {
        byteCount = 0;
        bufferLength = 0;

        for (int i = 0; i < buffer.length; i++)
        {
            buffer[i] = 0;
        }
    }

    protected abstract void processBlock(byte[] block, int offset);

    protected abstract void processLength(long l);

    protected abstract void finishBlock();

    public abstract int getDigestLength();

    public abstract String getAlgorithmName();

	public abstract int writeDigest(byte[] outBytes, int outOff);

}
