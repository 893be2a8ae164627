/*
 * Computes MD5 digests. processBlock packs four input bytes at a time, little-endian, into a
 * 16-word buffer and runs the compression in finishBlock each time the buffer fills. processLength
 * places a 64-bit length in the last two words. writeDigest runs the inherited finish step, writes
 * the four state words as 16 little-endian bytes and resets the object so it can be reused.
 */
package unnamed;

/**
 * MD5 digest implementation (RFC 1321).
 */
public final class Md5Digest extends MessageDigestBase {

    /**
     * These four chaining values persist across blocks and are updated at the end of each
     * finishBlock.
     */
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;
    /**
     * The words buffer holds the current block; wordCount is how many of its slots are filled and
     * returns to 0 after each compression.
     */
    private int words[] = new int[16];
    private int wordCount;

    public Md5Digest() {
      resetState();
    }

    public final String getAlgorithmName() {
      return "MD5";
    }

    public final int getDigestLength() {
      return 16;
    }

    protected final void processBlock(final byte[] in, final int inOff) {
        // Reads in[inOff] to in[inOff+3], lowest byte first; for example, the bytes 01 02 03 04
        // give 0x04030201.
        words[wordCount++] =
            ( in[inOff+0] & 0xff        ) |
            ((in[inOff+1] & 0xff) <<  8 ) |
            ((in[inOff+2] & 0xff) << 16 ) |
            ((in[inOff+3] & 0xff) << 24 );

        if (wordCount == 16) {
          finishBlock();
        }
    }

    protected final void processLength(final long length) {
        // With 15 words filled, slot 14 is already used, so the block is compressed first.
        // finishBlock zeroes the buffer, leaving slots 14 and 15 free.
        if (wordCount > 14) {
          finishBlock();
        }

        // The low 32 bits of the length go in slot 14 and the high 32 bits in slot 15.
        words[14] = (int) length;
        words[15] = (int) (length >>> 32);
    }

    private static void writeLittleEndian(final int value, final byte[] output, final int offset) {
        output[offset+0] = (byte) value;
        output[offset+1] = (byte) (value >>> 8);
        output[offset+2] = (byte) (value >>> 16);
        // The cast keeps only the low 8 bits, so >> and >>> give the same byte here.
        output[offset+3] = (byte) (value >> 24);
    }

    /**
     * The output array needs 16 bytes from offset; the return value is the number of bytes
     * written.
     */
    public final int writeDigest(final byte[] output, final int offset) {
        finish();

        writeLittleEndian(stateA, output, offset);
        writeLittleEndian(stateB, output, offset+4);
        writeLittleEndian(stateC, output, offset+8);
        writeLittleEndian(stateD, output, offset+12);

        resetState();

        return 16;
    }

    public final void resetState() {
      // The base class state is reset first, then the chaining values and the buffer.
      super.resetState();

      // These are the standard MD5 initial values; written little-endian, they make the bytes 01
      // 23 45 67 89 ab cd ef fe dc ba 98 76 54 32 10.
      stateA = 0x67452301;
      stateB = 0xefcdab89;
      stateC = 0x98badcfe;
      stateD = 0x10325476;

      wordCount = 0;
      for (int i=0; i!=words.length; i++) {
        words[i] = 0;
      }
    }

    private static int rotateLeft(final int x, final int n) {
        // Meant for n from 1 to 31; for example, rotateLeft(0x80000001, 1) gives 0x00000003.
        return (x << n) | (x >>> (32 -n));
    }

    /*
     * F and G are basic MD5 functions; H and I are written inline below.
     */
    private static int funcF(final int x, final int y, final int z) {
        // Selects each bit from y where x has a 1 and from z where x has a 0; for example, x=1100,
        // y=1010, z=0110 give 1010.
        return (x & y) | ((~x) & z);
    }

    private static int funcG(final int x, final int y, final int z) {
        // Selects each bit from x where z has a 1 and from y where z has a 0; for example, x=1100,
        // y=1010, z=0110 give 1100.
        return (x & z) | (y & (~z));
    }

    protected final void finishBlock() {
      // Works on copies of the state through 64 steps, in four rounds of 16. Each step sets one
      // variable to the next one plus a rotation of (itself + round function + one word + a step
      // constant), and the rounds differ in function, word order and shift amounts.
      int a = stateA;
      int b = stateB;
      int c = stateC;
      int d = stateD;

      a = rotateLeft(a + funcF(b,c,d) + words[0] + 0xd76aa478, 7) + b;
      d = rotateLeft(d + funcF(a,b,c) + words[1] + 0xe8c7b756, 12) + a;
      c = rotateLeft(c + funcF(d,a,b) + words[2] + 0x242070db, 17) + d;
      b = rotateLeft(b + funcF(c,d,a) + words[3] + 0xc1bdceee, 22) + c;
      a = rotateLeft(a + funcF(b,c,d) + words[4] + 0xf57c0faf, 7) + b;
      d = rotateLeft(d + funcF(a,b,c) + words[5] + 0x4787c62a, 12) + a;
      c = rotateLeft(c + funcF(d,a,b) + words[6] + 0xa8304613, 17) + d;
      b = rotateLeft(b + funcF(c,d,a) + words[7] + 0xfd469501, 22) + c;
      a = rotateLeft(a + funcF(b,c,d) + words[8] + 0x698098d8, 7) + b;
      d = rotateLeft(d + funcF(a,b,c) + words[9] + 0x8b44f7af, 12) + a;
      c = rotateLeft(c + funcF(d,a,b) + words[10] + 0xffff5bb1, 17) + d;
      b = rotateLeft(b + funcF(c,d,a) + words[11] + 0x895cd7be, 22) + c;
      a = rotateLeft(a + funcF(b,c,d) + words[12] + 0x6b901122, 7) + b;
      d = rotateLeft(d + funcF(a,b,c) + words[13] + 0xfd987193, 12) + a;
      c = rotateLeft(c + funcF(d,a,b) + words[14] + 0xa679438e, 17) + d;
      b = rotateLeft(b + funcF(c,d,a) + words[15] + 0x49b40821, 22) + c;

      // Round two takes the words at indexes 1, 6, 11, 0 and so on, moving five places modulo 16
      // each step.
      a = rotateLeft(a + funcG(b,c,d) + words[1] + 0xf61e2562, 5) + b;
      d = rotateLeft(d + funcG(a,b,c) + words[6] + 0xc040b340, 9) + a;
      c = rotateLeft(c + funcG(d,a,b) + words[11] + 0x265e5a51, 14) + d;
      b = rotateLeft(b + funcG(c,d,a) + words[0] + 0xe9b6c7aa, 20) + c;
      a = rotateLeft(a + funcG(b,c,d) + words[5] + 0xd62f105d, 5) + b;
      d = rotateLeft(d + funcG(a,b,c) + words[10] + 0x02441453, 9) + a;
      c = rotateLeft(c + funcG(d,a,b) + words[15] + 0xd8a1e681, 14) + d;
      b = rotateLeft(b + funcG(c,d,a) + words[4] + 0xe7d3fbc8, 20) + c;
      a = rotateLeft(a + funcG(b,c,d) + words[9] + 0x21e1cde6, 5) + b;
      d = rotateLeft(d + funcG(a,b,c) + words[14] + 0xc33707d6, 9) + a;
      c = rotateLeft(c + funcG(d,a,b) + words[3] + 0xf4d50d87, 14) + d;
      b = rotateLeft(b + funcG(c,d,a) + words[8] + 0x455a14ed, 20) + c;
      a = rotateLeft(a + funcG(b,c,d) + words[13] + 0xa9e3e905, 5) + b;
      d = rotateLeft(d + funcG(a,b,c) + words[2] + 0xfcefa3f8, 9) + a;
      c = rotateLeft(c + funcG(d,a,b) + words[7] + 0x676f02d9, 14) + d;
      b = rotateLeft(b + funcG(c,d,a) + words[12] + 0x8d2a4c8a, 20) + c;

      // Round three uses the XOR of the three other variables; only the first step stores it in h,
      // and the other steps write it inline. The words run 5, 8, 11, 14, moving three places
      // modulo 16.
      int h = b ^ c ^ d;
      a = rotateLeft(a + h + words[5] + 0xfffa3942, 4) + b;
      d = rotateLeft(d + (a ^ b ^ c) + words[8] + 0x8771f681, 11) + a;
      c = rotateLeft(c + (d ^ a ^ b) + words[11] + 0x6d9d6122, 16) + d;
      b = rotateLeft(b + (c ^ d ^ a) + words[14] + 0xfde5380c, 23) + c;
      a = rotateLeft(a + (b ^ c ^ d) + words[1] + 0xa4beea44, 4) + b;
      d = rotateLeft(d + (a ^ b ^ c) + words[4] + 0x4bdecfa9, 11) + a;
      c = rotateLeft(c + (d ^ a ^ b) + words[7] + 0xf6bb4b60, 16) + d;
      b = rotateLeft(b + (c ^ d ^ a) + words[10] + 0xbebfbc70, 23) + c;
      a = rotateLeft(a + (b ^ c ^ d) + words[13] + 0x289b7ec6, 4) + b;
      d = rotateLeft(d + (a ^ b ^ c) + words[0] + 0xeaa127fa, 11) + a;
      c = rotateLeft(c + (d ^ a ^ b) + words[3] + 0xd4ef3085, 16) + d;
      b = rotateLeft(b + (c ^ d ^ a) + words[6] + 0x04881d05, 23) + c;
      a = rotateLeft(a + (b ^ c ^ d) + words[9] + 0xd9d4d039, 4) + b;
      d = rotateLeft(d + (a ^ b ^ c) + words[12] + 0xe6db99e5, 11) + a;
      c = rotateLeft(c + (d ^ a ^ b) + words[15] + 0x1fa27cf8, 16) + d;
      b = rotateLeft(b + (c ^ d ^ a) + words[2] + 0xc4ac5665, 23) + c;

      // Round four uses c ^ (b | ~d) and takes words starting at 0, moving seven places modulo 16.
      a = rotateLeft(a + (c ^ (b | (~d))) + words[0] + 0xf4292244, 6) + b;
      d = rotateLeft(d + (b ^ (a | (~c))) + words[7] + 0x432aff97, 10) + a;
      c = rotateLeft(c + (a ^ (d | (~b))) + words[14] + 0xab9423a7, 15) + d;
      b = rotateLeft(b + (d ^ (c | (~a))) + words[5] + 0xfc93a039, 21) + c;
      a = rotateLeft(a + (c ^ (b | (~d))) + words[12] + 0x655b59c3, 6) + b;
      d = rotateLeft(d + (b ^ (a | (~c))) + words[3] + 0x8f0ccc92, 10) + a;
      c = rotateLeft(c + (a ^ (d | (~b))) + words[10] + 0xffeff47d, 15) + d;
      b = rotateLeft(b + (d ^ (c | (~a))) + words[1] + 0x85845dd1, 21) + c;
      a = rotateLeft(a + (c ^ (b | (~d))) + words[8] + 0x6fa87e4f, 6) + b;
      d = rotateLeft(d + (b ^ (a | (~c))) + words[15] + 0xfe2ce6e0, 10) + a;
      c = rotateLeft(c + (a ^ (d | (~b))) + words[6] + 0xa3014314, 15) + d;
      b = rotateLeft(b + (d ^ (c | (~a))) + words[13] + 0x4e0811a1, 21) + c;
      a = rotateLeft(a + (c ^ (b | (~d))) + words[4] + 0xf7537e82, 6) + b;
      d = rotateLeft(d + (b ^ (a | (~c))) + words[11] + 0xbd3af235, 10) + a;
      c = rotateLeft(c + (a ^ (d | (~b))) + words[2] + 0x2ad7d2bb, 15) + d;
      b = rotateLeft(b + (d ^ (c | (~a))) + words[9] + 0xeb86d391, 21) + c;

      // Int overflow gives the modulo 2^32 addition that MD5 requires.
      stateA += a;
      stateB += b;
      stateC += c;
      stateD += d;

      // Zeroing the buffer leaves zeros in any slot the next block does not fill.
      wordCount = 0;
      for (int i=0; i!=words.length; i++) {
        words[i] = 0;
      }
    }
}
