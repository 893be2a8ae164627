package unnamed;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Base of the block ciphers whose block work a Bouncy Castle engine does; the key is taken from
 * a DataHolder.
 */
public abstract class EngineBlockCipher implements BlockCipher2
{
    private BlockCipher engine;

    EngineBlockCipher(BlockCipher engine)
    {
        this.engine = engine;
    }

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
