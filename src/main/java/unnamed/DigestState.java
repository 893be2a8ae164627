package unnamed;

/**
 * Running state of an MD5Digest: the four chaining words, the message length in bits as two words
 * (low word first) and the buffered partial block.
 */
final class DigestState
{
    int[] a = new int[4];
    int[] b = new int[2];
    byte[] c = new byte[64];

    /**
     * A fresh state with the MD5 initial chaining values.
     */
    DigestState()
    {
        a[0] = 0x67452301;
        a[1] = 0xefcdab89;
        a[2] = 0x98badcfe;
        a[3] = 0x10325476;
    }

    /**
     * A copy that later updates of other do not change.
     */
    DigestState(DigestState other)
    {
        System.arraycopy(other.a, 0, a, 0, a.length);
        System.arraycopy(other.b, 0, b, 0, b.length);
        System.arraycopy(other.c, 0, c, 0, c.length);
    }
}
