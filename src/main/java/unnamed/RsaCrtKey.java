package unnamed;

import java.math.BigInteger;

/**
 * A private RSA key of the kind that RsaCoreEngine handles on its Chinese Remainder Theorem path:
 * the primes p and q, the exponents dP and dQ (d mod p-1, d mod q-1) and qInv (q^-1 mod p).
 */
public final class RsaCrtKey extends RsaKey
{
    private BigInteger p;
    private BigInteger q;
    private BigInteger dP;
    private BigInteger dQ;
    private BigInteger qInv;

    public RsaCrtKey(BigInteger modulus, BigInteger privateExponent, BigInteger p, BigInteger q,
                     BigInteger dP, BigInteger dQ, BigInteger qInv)
    {
        super(modulus, privateExponent);
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }

    public final BigInteger getP()
    {
        return p;
    }

    public final BigInteger getQ()
    {
        return q;
    }

    public final BigInteger getDP()
    {
        return dP;
    }

    public final BigInteger getDQ()
    {
        return dQ;
    }

    public final BigInteger getQInv()
    {
        return qInv;
    }
}
