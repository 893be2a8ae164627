package unnamed;

import java.math.BigInteger;

/**
 * An RSA key: modulus and exponent (public or private).
 */
public class RsaKey implements ByteContainer
{
    private BigInteger modulus;
    private BigInteger exponent;

    public RsaKey(BigInteger modulus, BigInteger exponent)
    {
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public final BigInteger getModulus()
    {
        return modulus;
    }

    public final BigInteger getExponent()
    {
        return exponent;
    }
}
