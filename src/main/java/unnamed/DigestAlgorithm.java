package unnamed;

import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Triple DES on 8-byte blocks, with a 24-byte key taken from a DataHolder. Bouncy Castle's DESede
 * engine does the block work.
 */
public final class DigestAlgorithm implements BlockCipher2
{
    private DESedeEngine engine = new DESedeEngine();

    public void init(boolean forEncryption, ByteContainer parameters)
    {
        engine.init(forEncryption, new KeyParameter(((DataHolder)parameters).getData()));
    }

    public int getBlockSize()
    {
        return engine.getBlockSize();
    }

    public int processBlock(byte[] src, int srcOff, byte[] dest, int destOff)
    {
        return engine.processBlock(src, srcOff, dest, destOff);
    }

    public void reset()
    {
        engine.reset();
    }
}
