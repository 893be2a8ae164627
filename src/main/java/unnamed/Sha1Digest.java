/*
 * Computes a SHA-1 digest from input that the base class feeds in four bytes at a time.
 * processBlock packs each group big-endian into a word of the 80-word schedule and compresses once
 * 16 words are held. processLength places the 64-bit bit count in words 14 and 15. writeDigest
 * calls the base finish, writes the five state words big-endian and resets. finishBlock expands
 * the 16 words to 80 and runs 80 rounds in four groups of 20.
 */
package unnamed;

public final class Sha1Digest extends MessageDigestBase {
    /**
     * These five chaining words carry the result from one block to the next.
     */
    private int stateA, stateB, stateC, stateD, stateE;
    /**
     * Words 0 to 15 hold the current block; finishBlock fills words 16 to 79.
     */
    private int[] schedule = new int[80];
    /**
     * Counts the words held in the current block; it is 0 to 15 between calls.
     */
    private int bufferOffset;

    public Sha1Digest() {
        resetState();
    }

    public String getAlgorithmName() {
        return "SHA-1";
    }

    public int getDigestLength() {
        return 20;
    }

    protected void processBlock(byte[] data, int offset) {
        // Each byte is masked to stop sign extension, so the bytes 0x61, 0x62, 0x63, 0x80 give the
        // word 0x61626380.
        schedule[bufferOffset++] = (data[offset] & 0xff) << 24
                | (data[offset + 1] & 0xff) << 16
                | (data[offset + 2] & 0xff) << 8
                | data[offset + 3] & 0xff;
        if (bufferOffset == 16) {
            finishBlock();
        }
    }

    private static void packInt(int value, byte[] out, int offset) {
        // The first shift is signed, but the cast keeps only the low 8 bits, so the result is the
        // same as with an unsigned shift.
        out[offset++] = (byte) (value >> 24);
        out[offset++] = (byte) (value >>> 16);
        out[offset++] = (byte) (value >>> 8);
        out[offset] = (byte) value;
    }

    protected void processLength(long bitLength) {
        // Words 14 and 15 must be free for the length; with 15 words already held, that block is
        // compressed first and the length goes into a fresh, zeroed block.
        if (bufferOffset > 14) {
            finishBlock();
        }
        // The high half of the bit count goes into word 14 and the low half into word 15.
        schedule[14] = (int) (bitLength >>> 32);
        schedule[15] = (int) (bitLength);
    }

    public int writeDigest(byte[] dest, int outputOffset) {
        finish();
        packInt(stateA, dest, outputOffset);
        packInt(stateB, dest, outputOffset + 4);
        packInt(stateC, dest, outputOffset + 8);
        packInt(stateD, dest, outputOffset + 12);
        packInt(stateE, dest, outputOffset + 16);
        // Resetting after output lets the same object start a new digest right away.
        resetState();
        return 20;
    }

    public void resetState() {
        super.resetState();
        // These are the standard SHA-1 initial chaining values.
        stateA = 0x67452301;
        stateB = 0xefcdab89;
        stateC = 0x98badcfe;
        stateD = 0x10325476;
        stateE = 0xc3d2e1f0;
        bufferOffset = 0;
        for (int i = 0; i != schedule.length; i++) {
            schedule[i] = 0;
        }
    }

    private static int choose(int x, int y, int z) {
        // For each bit, takes y where x is 1 and z where x is 0.
        return (x & y) | ((~x) & z);
    }

    private static int majority(int x, int y, int z) {
        // For each bit, gives the value held by at least two of x, y and z.
        return (x & y) | (x & z) | (y & z);
    }

    protected void finishBlock() {
        for (int i = 16; i < 80; i++) {
            int val = (schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14] ^ schedule[i - 16]);
            // Each expanded word is the XOR of four earlier words, rotated left by 1 bit.
            schedule[i] = (val << 1) | (val >>> 31);
        }
        int a = stateA;
        int b = stateB;
        int c = stateC;
        int d = stateD;
        int e = stateE;
        int idx = 0;
        // Each pass of five statements performs five rounds, so four passes make 20. Instead of
        // shifting the five variables, their roles rotate from statement to statement, and the
        // word that was just used is rotated left by 30.
        for (int j = 0; j < 4; j++) {
            e += ((a << 5) | (a >>> 27)) + choose(b, c, d) + schedule[idx++] + 0x5a827999;
            b = (b << 30) | (b >>> 2);
            d += ((e << 5) | (e >>> 27)) + choose(a, b, c) + schedule[idx++] + 0x5a827999;
            a = (a << 30) | (a >>> 2);
            c += ((d << 5) | (d >>> 27)) + choose(e, a, b) + schedule[idx++] + 0x5a827999;
            e = (e << 30) | (e >>> 2);
            b += ((c << 5) | (c >>> 27)) + choose(d, e, a) + schedule[idx++] + 0x5a827999;
            d = (d << 30) | (d >>> 2);
            a += ((b << 5) | (b >>> 27)) + choose(c, d, e) + schedule[idx++] + 0x5a827999;
            c = (c << 30) | (c >>> 2);
        }
        for (int j = 0; j < 4; j++) {
            // Rounds 20 to 39 use parity (x ^ y ^ z) with their own constant.
            e += ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + schedule[idx++] + 0x6ed9eba1;
            b = (b << 30) | (b >>> 2);
            d += ((e << 5) | (e >>> 27)) + (a ^ b ^ c) + schedule[idx++] + 0x6ed9eba1;
            a = (a << 30) | (a >>> 2);
            c += ((d << 5) | (d >>> 27)) + (e ^ a ^ b) + schedule[idx++] + 0x6ed9eba1;
            e = (e << 30) | (e >>> 2);
            b += ((c << 5) | (c >>> 27)) + (d ^ e ^ a) + schedule[idx++] + 0x6ed9eba1;
            d = (d << 30) | (d >>> 2);
            a += ((b << 5) | (b >>> 27)) + (c ^ d ^ e) + schedule[idx++] + 0x6ed9eba1;
            c = (c << 30) | (c >>> 2);
        }
        for (int j = 0; j < 4; j++) {
            // Rounds 40 to 59 use majority.
            e += ((a << 5) | (a >>> 27)) + majority(b, c, d) + schedule[idx++] + 0x8f1bbcdc;
            b = (b << 30) | (b >>> 2);
            d += ((e << 5) | (e >>> 27)) + majority(a, b, c) + schedule[idx++] + 0x8f1bbcdc;
            a = (a << 30) | (a >>> 2);
            c += ((d << 5) | (d >>> 27)) + majority(e, a, b) + schedule[idx++] + 0x8f1bbcdc;
            e = (e << 30) | (e >>> 2);
            b += ((c << 5) | (c >>> 27)) + majority(d, e, a) + schedule[idx++] + 0x8f1bbcdc;
            d = (d << 30) | (d >>> 2);
            a += ((b << 5) | (b >>> 27)) + majority(c, d, e) + schedule[idx++] + 0x8f1bbcdc;
            c = (c << 30) | (c >>> 2);
        }
        // Rounds 60 to 79 use parity again; j <= 3 gives the same four passes.
        for (int j = 0; j <= 3; j++) {
            e += ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + schedule[idx++] + 0xca62c1d6;
            b = (b << 30) | (b >>> 2);
            d += ((e << 5) | (e >>> 27)) + (a ^ b ^ c) + schedule[idx++] + 0xca62c1d6;
            a = (a << 30) | (a >>> 2);
            c += ((d << 5) | (d >>> 27)) + (e ^ a ^ b) + schedule[idx++] + 0xca62c1d6;
            e = (e << 30) | (e >>> 2);
            b += ((c << 5) | (c >>> 27)) + (d ^ e ^ a) + schedule[idx++] + 0xca62c1d6;
            d = (d << 30) | (d >>> 2);
            a += ((b << 5) | (b >>> 27)) + (c ^ d ^ e) + schedule[idx++] + 0xca62c1d6;
            c = (c << 30) | (c >>> 2);
        }
        // The round result is added to the chaining words, with the sum wrapping modulo 2^32.
        stateA += a;
        stateB += b;
        stateC += c;
        stateD += d;
        stateE += e;
        bufferOffset = 0;
        // Words 0 to 15 are cleared, so that unused words of the next block start at zero.
        for (int k = 0; k < 16; k++) {
            schedule[k] = 0;
        }
    }
}
