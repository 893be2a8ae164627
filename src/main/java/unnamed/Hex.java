package unnamed;

/**
 * Hexadecimal text of byte arrays.
 */
public final class Hex
{
    private static final byte[] DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Two lower-case ASCII hex digits per input byte, high nibble first: {0x3A} gives "3a".
     */
    public static byte[] encode(byte[] data)
    {
        byte[] out = new byte[data.length * 2];

        for (int i = 0; i != data.length; i++)
        {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }

        return out;
    }
}
