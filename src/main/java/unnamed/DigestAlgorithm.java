package unnamed;

import org.bouncycastle.crypto.engines.DESedeEngine;

/**
 * Triple DES on 8-byte blocks, with a 24-byte key taken from a DataHolder. Bouncy Castle's DESede
 * engine does the block work.
 */
public final class DigestAlgorithm extends EngineBlockCipher
{
    public DigestAlgorithm()
    {
        super(new DESedeEngine());
    }
}
