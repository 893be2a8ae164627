package unnamed;

import org.bouncycastle.crypto.engines.AESEngine;

/**
 * AES on 16-byte blocks, with a 16- or 32-byte key (AES-128 or AES-256) taken from a DataHolder.
 * Bouncy Castle's AES engine does the block work.
 */
public final class Aes128Cipher extends EngineBlockCipher
{
    public Aes128Cipher()
    {
        super(AESEngine.newInstance());
    }
}
