/*
 * Computes an MD5 digest incrementally. update feeds bytes into a 64-byte buffer and compresses
 * each full block. digest pads a finishing state, appends the bit count and caches the 16-byte
 * result until the next update. Words are little-endian throughout. A DigestState holds the
 * chaining words in a, a two-word bit count in b and the partial block in c.
 */
package unnamed;

public final class MD5Digest {
  private DigestState state;
  /**
   * The finished state from the last digest call; null means it must be recomputed. Every
   * updateState call clears it.
   */
  private DigestState pending;
  /**
   * Padding source: 0x80 followed by zeros. digest takes between 1 and 64 bytes of it.
   */
  private static byte[] PADDING =
      new byte[64];

  static {
    PADDING[0] = (byte) 0x80;
  }

  public MD5Digest() {
    reset();
  }

  private synchronized void reset() {
    state = new DigestState();
    pending = null;
  }

  /**
   * 32-bit left rotation: for i1 from 1 to 31, the bits shifted out at the top come back in at the
   * bottom.
   */
  private static int rotateLeft(int i, int i1) {
    return (i << i1 | i >>> 32 - i1);
  }

  /**
   * Adds as unsigned 32-bit values. Truncating the long gives the same bits as plain int addition
   * modulo 2^32.
   */
  private static int addUnsigned(int i, int j) {
    return (int) ((i & 0xffffffffL) + (j & 0xffffffffL));
  }

  private int sum(int i, int j, int k, int l) {
    return addUnsigned(addUnsigned(addUnsigned(i, j), k), l);
  }

  /**
   * One step of round one. It returns j + rotl(i + F(j,k,l) + i1 + k1, j1), where F takes bits of
   * k where j is set and bits of l elsewhere.
   */
  private int roundF(int i, int j, int k, int l, int i1, int j1,
                     int k1) {
    int l1 = sum(i, j & k | ~j & l, i1, k1);
    return addUnsigned(rotateLeft(l1, j1), j);
  }

  /**
   * Round two step: like roundF, but with (j & l) | (k & ~l), which takes j where l is set and k
   * elsewhere.
   */
  private int roundG(int i, int j, int k, int l, int i1, int j1,
                     int k1) {
    int l1 = sum(i, j & l | k & ~l, i1, k1);
    return addUnsigned(rotateLeft(l1, j1), j);
  }

  /**
   * Round three step, using the parity j ^ k ^ l.
   */
  private int roundH(int i, int j, int k, int l, int i1, int j1,
                     int k1) {
    int l1 = sum(i, j ^ k ^ l, i1, k1);
    return addUnsigned(rotateLeft(l1, j1), j);
  }

  /**
   * Round four step, using k ^ (j | ~l).
   */
  private int roundI(int i, int j, int k, int l, int i1, int j1,
                     int k1) {
    int l1 = sum(i, k ^ (j | ~l), i1, k1);
    return addUnsigned(rotateLeft(l1, j1), j);
  }

  /**
   * Compresses the 64 bytes starting at abyte0[i] into digestState.a. Message words are read
   * little-endian, so bytes 01 02 03 04 give 0x04030201. The 64 steps update j, l, k and i1 in
   * rotation, and the results are added back onto the chaining words at the end.
   */
  private void processBlock(DigestState digestState, byte[] abyte0, int i) {
    int j = digestState.a[0];
    int k = digestState.a[1];
    int l = digestState.a[2];
    int i1 = digestState.a[3];
    int[] ai = new int[16];
    int k1 = 0;
    for (int j1 = 0; j1 < 64; j1 += 4) {
      ai[k1] = (abyte0[j1 + i] & 0xff | (abyte0[1 + (j1 + i)] & 0xff) << 8 | (abyte0[2 + (j1 + i)] & 0xff) << 16 |
          (abyte0[3 + (j1 + i)] & 0xff) << 24);
      ++k1;
    }

    // Round one takes the message words in order 0 to 15 with shifts 7, 12, 17 and 22. The later
    // rounds use their own word orders and shifts.
    j = roundF(j, k, l, i1, ai[0], 7, 0xd76aa478);
    i1 = roundF(i1, j, k, l, ai[1], 12, 0xe8c7b756);
    l = roundF(l, i1, j, k, ai[2], 17, 0x242070db);
    k = roundF(k, l, i1, j, ai[3], 22, 0xc1bdceee);
    j = roundF(j, k, l, i1, ai[4], 7, 0xf57c0faf);
    i1 = roundF(i1, j, k, l, ai[5], 12, 0x4787c62a);
    l = roundF(l, i1, j, k, ai[6], 17, 0xa8304613);
    k = roundF(k, l, i1, j, ai[7], 22, 0xfd469501);
    j = roundF(j, k, l, i1, ai[8], 7, 0x698098d8);
    i1 = roundF(i1, j, k, l, ai[9], 12, 0x8b44f7af);
    l = roundF(l, i1, j, k, ai[10], 17, 0xffff5bb1);
    k = roundF(k, l, i1, j, ai[11], 22, 0x895cd7be);
    j = roundF(j, k, l, i1, ai[12], 7, 0x6b901122);
    i1 = roundF(i1, j, k, l, ai[13], 12, 0xfd987193);
    l = roundF(l, i1, j, k, ai[14], 17, 0xa679438e);
    k = roundF(k, l, i1, j, ai[15], 22, 0x49b40821);
    j = roundG(j, k, l, i1, ai[1], 5, 0xf61e2562);
    i1 = roundG(i1, j, k, l, ai[6], 9, 0xc040b340);
    l = roundG(l, i1, j, k, ai[11], 14, 0x265e5a51);
    k = roundG(k, l, i1, j, ai[0], 20, 0xe9b6c7aa);
    j = roundG(j, k, l, i1, ai[5], 5, 0xd62f105d);
    i1 = roundG(i1, j, k, l, ai[10], 9, 0x02441453);
    l = roundG(l, i1, j, k, ai[15], 14, 0xd8a1e681);
    k = roundG(k, l, i1, j, ai[4], 20, 0xe7d3fbc8);
    j = roundG(j, k, l, i1, ai[9], 5, 0x21e1cde6);
    i1 = roundG(i1, j, k, l, ai[14], 9, 0xc33707d6);
    l = roundG(l, i1, j, k, ai[3], 14, 0xf4d50d87);
    k = roundG(k, l, i1, j, ai[8], 20, 0x455a14ed);
    j = roundG(j, k, l, i1, ai[13], 5, 0xa9e3e905);
    i1 = roundG(i1, j, k, l, ai[2], 9, 0xfcefa3f8);
    l = roundG(l, i1, j, k, ai[7], 14, 0x676f02d9);
    k = roundG(k, l, i1, j, ai[12], 20, 0x8d2a4c8a);
    j = roundH(j, k, l, i1, ai[5], 4, 0xfffa3942);
    i1 = roundH(i1, j, k, l, ai[8], 11, 0x8771f681);
    l = roundH(l, i1, j, k, ai[11], 16, 0x6d9d6122);
    k = roundH(k, l, i1, j, ai[14], 23, 0xfde5380c);
    j = roundH(j, k, l, i1, ai[1], 4, 0xa4beea44);
    i1 = roundH(i1, j, k, l, ai[4], 11, 0x4bdecfa9);
    l = roundH(l, i1, j, k, ai[7], 16, 0xf6bb4b60);
    k = roundH(k, l, i1, j, ai[10], 23, 0xbebfbc70);
    j = roundH(j, k, l, i1, ai[13], 4, 0x289b7ec6);
    i1 = roundH(i1, j, k, l, ai[0], 11, 0xeaa127fa);
    l = roundH(l, i1, j, k, ai[3], 16, 0xd4ef3085);
    k = roundH(k, l, i1, j, ai[6], 23, 0x04881d05);
    j = roundH(j, k, l, i1, ai[9], 4, 0xd9d4d039);
    i1 = roundH(i1, j, k, l, ai[12], 11, 0xe6db99e5);
    l = roundH(l, i1, j, k, ai[15], 16, 0x1fa27cf8);
    k = roundH(k, l, i1, j, ai[2], 23, 0xc4ac5665);
    j = roundI(j, k, l, i1, ai[0], 6, 0xf4292244);
    i1 = roundI(i1, j, k, l, ai[7], 10, 0x432aff97);
    l = roundI(l, i1, j, k, ai[14], 15, 0xab9423a7);
    k = roundI(k, l, i1, j, ai[5], 21, 0xfc93a039);
    j = roundI(j, k, l, i1, ai[12], 6, 0x655b59c3);
    i1 = roundI(i1, j, k, l, ai[3], 10, 0x8f0ccc92);
    l = roundI(l, i1, j, k, ai[10], 15, 0xffeff47d);
    k = roundI(k, l, i1, j, ai[1], 21, 0x85845dd1);
    j = roundI(j, k, l, i1, ai[8], 6, 0x6fa87e4f);
    i1 = roundI(i1, j, k, l, ai[15], 10, 0xfe2ce6e0);
    l = roundI(l, i1, j, k, ai[6], 15, 0xa3014314);
    k = roundI(k, l, i1, j, ai[13], 21, 0x4e0811a1);
    j = roundI(j, k, l, i1, ai[4], 6, 0xf7537e82);
    i1 = roundI(i1, j, k, l, ai[11], 10, 0xbd3af235);
    l = roundI(l, i1, j, k, ai[2], 15, 0x2ad7d2bb);
    k = roundI(k, l, i1, j, ai[9], 21, 0xeb86d391);
    digestState.a[0] += j;
    digestState.a[1] += k;
    digestState.a[2] += l;
    digestState.a[3] += i1;
  }

  /**
   * Appends j bytes of abyte0 starting at i. k is the count of bytes already buffered, read from
   * the low bit-count word. If the input can fill the buffer, the buffer is topped up and
   * compressed, whole blocks are compressed directly from abyte0, and the tail is buffered.
   */
  private void updateState(DigestState digestState, byte[] abyte0, int i, int j) {
    pending = null;
    if (j - i > abyte0.length) {
      j = abyte0.length - i;
    }
    int k = (digestState.b[0] >>> 3) & 0x3f;
    // The length is kept in bits over two words. A wrap of the low word carries into b[1], and j
    // >>> 29 adds the bits of j << 3 that overflowed.
    if ((digestState.b[0] += j << 3) < j << 3) {
      ++digestState.b[1];
    }
    digestState.b[1] += j >>> 29;
    int l = 64 - k;
    int i1 = 0;
    // Example: with 10 bytes buffered and j = 60, l = 54 bytes fill and compress the buffer. No
    // whole block follows, because 54 + 63 >= 60, so the last 6 bytes go to c[0..5].
    if (j >= l) {
      for (int k1 = 0; k1 < l; ++k1) {
        digestState.c[k1 + k] = abyte0[k1 + i];
      }

      processBlock(digestState, digestState.c, 0);
      for (i1 = l; i1 + 63 < j; i1 += 64) {
        processBlock(digestState, abyte0, i1);
      }

      k = 0;
    }
    if (i1 < j) {
      int l1 = i1;
      for (; i1 < j; ++i1) {
        digestState.c[k + i1 - l1] = abyte0[i1 + i];
      }

    }
  }

  /**
   * Feeds the whole array and drops any cached digest.
   */
  public final void update(byte[] abyte0) {
    int i = abyte0.length;
    int j = 0;
    updateState(state, abyte0, j, i);
  }

  /**
   * Writes i / 4 words little-endian into an i-byte array. i must be a multiple of 4 and at most 4
   * * ai.length.
   */
  private static byte[] encodeWords(int[] ai, int i) {
    byte abyte0[] = new byte[i];
    int j = 0;
    for (int k = 0; k < i; k += 4) {
      abyte0[k] = (byte) ai[j];
      abyte0[k + 1] = (byte) (ai[j] >>> 8);
      abyte0[k + 2] = (byte) (ai[j] >>> 16);
      abyte0[k + 3] = (byte) (ai[j] >>> 24);
      ++j;
    }

    return abyte0;
  }

  public final synchronized byte[] digest() {
    if (pending == null) {
      // Finishing runs on the local pending state rather than this.state. The bit count is encoded
      // before padding, because padding itself advances the count.
      DigestState pending = new DigestState(this.state);
      byte abyte0[] = encodeWords(pending.b, 8);
      int i = (pending.b[0] >>> 3) & 0x3f;
      int j;
      // Pads so the buffered length lands on 56 mod 64, leaving room for the 8-byte count.
      // Example: 20 buffered bytes take 36 padding bytes; 60 take 60 to reach 120.
      if (i < 56) {
        j = 56 - i;
      }
      else {
        j = 120 - i;
      }
      updateState(pending, PADDING, 0, j);
      updateState(pending, abyte0, 0, 8);
      this.pending = pending;
    }
    // Returns the four chaining words as 16 little-endian bytes. Repeated calls with no update in
    // between reuse the cached state.
    return encodeWords(pending.a, 16);
  }
}
