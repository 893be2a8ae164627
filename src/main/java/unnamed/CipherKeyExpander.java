/*
 * Derives record keys from a shared secret, then protects outgoing records by appending a MAC,
 * padding to the block size and encrypting block by block, and reverses that for incoming records.
 * initKeys must run first. It expands the key material once and sets up both RecordMac instances
 * and both block ciphers: the primary cipher with the first MAC for encryptBlock, and the
 * secondary cipher with the second MAC for encryptBlockTo. The version passed in is kept for
 * getVersion.
 */
package unnamed;

import java.io.IOException;

public final class CipherKeyExpander extends Cipher {
    private BlockCipher2 primaryCipher;
    private BlockCipher2 secondaryCipher;
    private Callback mac1;
    private Callback mac2;
    /**
     * Length of each of the two cipher keys cut from the key block.
     */
    private int macSize;
    private short version;
    private RecordMac encoder;
    private RecordMac decoder;

    protected CipherKeyExpander(BlockCipher2 primaryCipher, BlockCipher2 secondaryCipher,
                                Callback mac1, Callback mac2, int macSize, short version) {
        this.primaryCipher = primaryCipher;
        this.secondaryCipher = secondaryCipher;
        this.mac1 = mac1;
        this.mac2 = mac2;
        this.macSize = macSize;
        this.version = version;
    }

    /**
     * The block holds, in order: first MAC secret, second MAC secret, primary key, secondary key,
     * primary IV, secondary IV. The buffer is sized from mac1's digest length and the primary
     * block size, so the layout fits only when the second MAC and the secondary cipher have the
     * same sizes.
     */
    protected final void initKeys(byte[] key, byte[] nonce, byte[] salt) {
        // Key block: two MAC secrets, two cipher keys and two IVs
        byte[] expanded = new byte[2 * macSize + 2 * mac1.getDigestLength() + 2 * primaryCipher.getBlockSize()];
        byte[] seed = new byte[nonce.length + salt.length];
        System.arraycopy(nonce, 0, seed, salt.length, nonce.length);
        System.arraycopy(salt, 0, seed, 0, salt.length);
        StreamUtil.pseudoRandomFunction(key, StreamUtil.toBytes("key expansion"), seed, expanded);
        int pos = 0;
        encoder = new RecordMac(mac1, expanded, pos, mac1.getDigestLength());
        pos += mac1.getDigestLength();
        decoder = new RecordMac(mac2, expanded, pos, mac2.getDigestLength());
        pos += mac2.getDigestLength();
        // With 20-byte MAC secrets and 16-byte keys, the primary key starts at 40 and its IV at
        // 72. The secondary key starts at 56 and its IV at 72 plus the block size.
        initCipher(true, primaryCipher, expanded, macSize, pos, pos + (macSize << 1));
        initCipher(false, secondaryCipher, expanded, macSize, pos + macSize, pos + macSize + macSize + secondaryCipher.getBlockSize());
    }

    private static void initCipher(boolean encrypt, BlockCipher2 cipher, byte[] key, int keySize, int keyOffset, int ivOffset) {
        DataHolder keyParam = new DataHolder(key, keyOffset, keySize);
        cipher.init(encrypt, new IvParams(keyParam, key, ivOffset, cipher.getBlockSize()));
    }

    /**
     * With 16-byte blocks, 10 data bytes and a 20-byte MAC, 31 % 16 = 15 gives padding 1 and 32
     * bytes in total. When the sum is already a multiple of the block size, padding becomes a full
     * block of 16. The pad value is written padding+1 times, and the MAC is computed from the type
     * and the plain data only.
     */
    protected final byte[] encryptBlock(short type, byte[] data, int offset, int length) {
        int blockSize = primaryCipher.getBlockSize();
        int padding = blockSize - (length + encoder.getSize() + 1) % blockSize;
        int totalLength = length + encoder.getSize() + padding + 1;
        byte[] block = new byte[totalLength];
        System.arraycopy(data, offset, block, 0, length);
        byte[] mac = encoder.calculate(type, data, offset, length);
        System.arraycopy(mac, 0, block, length, mac.length);
        int pos = length + mac.length;
        for (int i = 0; i <= padding; i++) {
            block[i + pos] = (byte) padding;
        }
        for (int i = 0; i < totalLength; i += blockSize) {
            primaryCipher.processBlock(block, i, block, i);
        }
        return block;
    }

    /**
     * Decrypts in place with the secondary cipher, which works on whole blocks, so length should
     * be a multiple of the block size. For example, 32 bytes with a 20-byte MAC and a last byte of
     * 1: bytes 31 and 30 are checked against 1, bytes 10 to 29 are compared with the MAC of the
     * first 10, and those 10 bytes are returned.
     */
    protected final byte[] encryptBlockTo(short type, byte[] data, int offset, int length, DataSink output) throws IOException {
        int blockSize = secondaryCipher.getBlockSize();
        boolean error = false;
        for (int i = 0; i < length; i += blockSize) {
            secondaryCipher.processBlock(data, offset + i, data, offset + i);
        }
        // Padding and MAC are both checked before a failure is reported
        int padLen = length > 0 ? data[(length + offset) - 1] & 0xff : 0;
        int checkStart = (length + offset) - 1;
        // A padding length that would reach before the buffer start or leave no room for the MAC
        // is flagged. padLen is then zeroed so the MAC check still runs over a valid range.
        if (checkStart - padLen < 0 || length - decoder.getSize() - padLen - 1 < 0) {
            error = true;
            padLen = 0;
        } else {
            for (int i = 0; i <= padLen; i++) {
                if (data[checkStart - i] != (byte) padLen) {
                    error = true;
                }
            }
        }
        int macLen = length - decoder.getSize() - padLen - 1;
        if (macLen < 0) {
            error = true;
            macLen = 0;
        }
        byte[] computedMac = decoder.calculate(type, data, offset, macLen);
        for (int i = 0; i < computedMac.length; i++) {
            // Every byte is compared with no early exit, and a MAC that would run past the record
            // also counts as a failure.
            if (i + macLen >= length || data[i + offset + macLen] != computedMac[i]) {
                error = true;
            }
        }
        if (error) {
            output.error((short) 2, (short) 20);
        }
        byte[] result = new byte[macLen];
        System.arraycopy(data, offset, result, 0, macLen);
        return result;
    }

    protected final short getVersion() {
        return this.version;
    }
}
