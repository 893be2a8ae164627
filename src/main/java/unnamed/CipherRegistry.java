/*
 * Supplies a fixed list of six suite identifiers and builds the Cipher matching a selected one.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class CipherRegistry
{

    protected static void writeSuites(OutputStream stream) throws IOException
    {
        // 12 is written first, twice the count of the six values that follow, which is the byte
        // size of six shorts.
        StreamUtil.writeShort(12, stream);
        StreamUtil.writeShort(57, stream);
        StreamUtil.writeShort(51, stream);
        StreamUtil.writeShort(22, stream);
        StreamUtil.writeShort(53, stream);
        StreamUtil.writeShort(47, stream);
        StreamUtil.writeShort(10, stream);
    }

    protected static Cipher createCipher(int selected, DataSink out)
        throws IOException
    {
        switch(selected)
        {
            // Each key length argument matches its label: 32 for AES256, 16 for AES128, 24 for
            // 3DES; the last argument is 5 or 1 in pairs (57/53, 51/47, 22/10).
            case 57: // '9'
                return new CipherKeyExpander(new CbcBlockCipher(new Aes128Cipher()), new CbcBlockCipher(new Aes128Cipher()), new Sha1Digest(), new Sha1Digest(), 32, (short)5); //AES256_SHA

            case 53: // '5'
                return new CipherKeyExpander(new CbcBlockCipher(new Aes128Cipher()), new CbcBlockCipher(new Aes128Cipher()), new Sha1Digest(), new Sha1Digest(), 32, (short)1); //AES256_SHA

            case 51: // '3'
                return new CipherKeyExpander(new CbcBlockCipher(new Aes128Cipher()), new CbcBlockCipher(new Aes128Cipher()), new Sha1Digest(), new Sha1Digest(), 16, (short)5); //AES128_SHA

            case 47: // '/'
                return new CipherKeyExpander(new CbcBlockCipher(new Aes128Cipher()), new CbcBlockCipher(new Aes128Cipher()), new Sha1Digest(), new Sha1Digest(), 16, (short)1); //AES128_SHA

            case 22: // '\026'
                return new CipherKeyExpander(new CbcBlockCipher(new DigestAlgorithm()), new CbcBlockCipher(new DigestAlgorithm()), new Sha1Digest(), new Sha1Digest(), 24, (short)5); //3DES_SHA

            case 10: // '\n'
                return new CipherKeyExpander(new CbcBlockCipher(new DigestAlgorithm()), new CbcBlockCipher(new DigestAlgorithm()), new Sha1Digest(), new Sha1Digest(), 24, (short)1); //3DES_SHA
        }
        // Any identifier not listed above sends an alert with values 2 and 40 and returns null, so
        // callers must handle null.
        out.sendAlert((short)2, (short)40);
        return null;
    }
}
