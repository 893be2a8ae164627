package unnamed;

import java.math.BigInteger;

/**
 * A private RSA key of the kind that RsaCoreEngine handles on its Chinese Remainder Theorem path.
 */
public final class RsaCrtKey extends RsaKey
{
    public RsaCrtKey(BigInteger modulus, BigInteger privateExponent)
    {
        super(modulus, privateExponent);
    }
}
