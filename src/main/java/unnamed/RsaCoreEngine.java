/*
 * Performs raw RSA on byte blocks. init stores the key, convertInput turns bytes into a BigInteger
 * below the modulus, processBlock applies the key's exponent, and convertOutput turns the result
 * back into bytes of the expected length. init must run first, since the block sizes and checks
 * read the key.
 */
package unnamed;

import java.math.BigInteger;

final class RsaCoreEngine
{
    private RsaKey key;
    private boolean forEncryption;

    public final void init(
    boolean           forEncryption,
    ByteContainer params)
    {
        // An ObjectPair is unwrapped. Anything else must itself be an RsaKey, or the cast throws
        // ClassCastException.
        if (params instanceof ObjectPair)
        {
            ObjectPair p = (ObjectPair)params;
            key = (RsaKey)p.getWrapped();
        }
        else
        {
            key = (RsaKey)params;
        }
         
        this.forEncryption = forEncryption;
    }
     /**
      * For a 1024-bit modulus the byte length is (1024+7)/8 = 128. Encryption takes 127 bytes and
      * yields 128; decryption takes 128 and yields 127.
      */
     public final int getInputBlockSize()
    {
        int         bitSize = key.getModulus().bitLength();

        if (forEncryption)
        {
            return (bitSize + 7) / 8 - 1;
        }
        else
        {
            return ((bitSize + 7) / 8);
        }
    }

    public final int getOutputBlockSize()
    {
        int         bitSize = key.getModulus().bitLength();

        if (forEncryption)
        {
            return (bitSize + 7) / 8;
        }
        else
        {
            return (bitSize + 7) / 8 -  1;
        }
    }

    public final BigInteger convertInput(
    byte[]  in,
    int     inOff,
    int     inLen)
    {
        // Encryption accepts one byte beyond the input block size (128 for a 1024-bit key), while
        // decryption accepts only up to the block size. The modulus check below still rejects
        // values that are too large.
        if (inLen > (getInputBlockSize() + 1))
        {
            throw new InputLengthException("input too large for RSA cipher.");
        }
        else if (inLen == (getInputBlockSize() + 1) && !forEncryption)
        {
            throw new InputLengthException("input too large for RSA cipher.");
        }

        byte[]  block;

        // The bytes are copied only when they are a slice of in; otherwise the caller's array is
        // used directly.
        if (inOff != 0 || inLen != in.length)
        {
            block = new byte[inLen];

            System.arraycopy(in, inOff, block, 0, inLen);
        }
        else
        {
            block = in;
        }

        // Signum 1 reads the bytes as unsigned, so a leading 0x80 byte does not make the value
        // negative.
        BigInteger res = new BigInteger(1,block);

        if (res.compareTo(key.getModulus()) >= 0)
        {
            throw new InputLengthException("input too large for RSA cipher.");
        }

        return res;
    }

    public final byte[] convertOutput(
    BigInteger result)
    {
        // toByteArray adds a leading zero byte when the top bit is set and omits other leading
        // zeros. Encryption therefore trims or left-pads to exactly the output block size; for
        // example, a zero result ([0]) becomes 128 zero bytes for a 1024-bit key. Decryption
        // strips only one leading zero, so its output can be shorter.
        byte[]  output = result.toByteArray();

        if (forEncryption)
        {
            if (output[0] == 0 && output.length > getOutputBlockSize())             // have ended up with an extra zero byte, copy down.
            {
                byte[]  tmp = new byte[output.length - 1];

                System.arraycopy(output, 1, tmp, 0, tmp.length);

                return tmp;
            }

            if (output.length < getOutputBlockSize())   // have ended up with less bytes than normal, lengthen
            {
                byte[]  tmp = new byte[getOutputBlockSize()];

                System.arraycopy(output, 0, tmp, tmp.length - output.length, output.length);

                return tmp;
            }
        }
        else
        {
            if (output[0] == 0)     // have ended up with an extra zero byte, copy down.
            {
                byte[]  tmp = new byte[output.length - 1];

                System.arraycopy(output, 1, tmp, 0, tmp.length);

                return tmp;
            }
        }

        return output;
    }

    public final BigInteger processBlock(
    BigInteger input)
    {
        if (key instanceof RsaCrtKey)
        {
            RsaCrtKey  k = (RsaCrtKey)key;

            // Chinese Remainder Theorem path
            BigInteger  p = k.getP();
            BigInteger  q = k.getQ();
            BigInteger  dP = k.getDP();
            BigInteger  dQ = k.getDQ();
            BigInteger  qInv = k.getQInv();

            BigInteger mP = null;
            BigInteger mQ = null;
            BigInteger h = null;
            BigInteger m = null;

            // CRT: mP and mQ are the exponentiations mod p and q, h = qInv(mP - mQ) mod p, and m =
            // h*q + mQ. With p=5, q=3, dP=3, dQ=1, qInv=2 and input 11: mP=1, mQ=2, h = -2 mod 5 =
            // 3, m = 9+2 = 11, which equals 11^3 mod 15. BigInteger.mod keeps h non-negative.
            mP = (input.remainder(p)).modPow(dP,p);    
            mQ = (input.remainder(q)).modPow(dQ,q);
            h = mP.subtract( mQ );
            h = h.multiply(qInv);
            h = h.mod(p);  
            h = h.multiply(q);
            m = h.add(mQ);            // calculate m = (h * q) + mQ

            return m;
        }

        // Keys without CRT parts use a single modPow with the key's exponent and modulus.
        return input.modPow(key.getExponent(), key.getModulus());
    }
}
