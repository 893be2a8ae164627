package unnamed;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * AES on 16-byte blocks, with a 16- or 32-byte key (AES-128 or AES-256) taken from a DataHolder.
 * Bouncy Castle's AES engine does the block work.
 */
public final class Aes128Cipher implements BlockCipher2
{
    private org.bouncycastle.crypto.BlockCipher engine = AESEngine.newInstance();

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
