package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;

/**
 * The three digests (the push signature check's MD5Digest, and Md5Digest/Sha1Digest) against the
 * JDK's MD5 and SHA-1, at lengths around the 64-byte block and padding edges; RSA with a private
 * key in its CRT form.
 */
public class DigestTest {
    private static final int[] LENGTHS = { 0, 1, 3, 55, 56, 63, 64, 65, 119, 120, 200 };

    private static byte[] input(int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = (byte) (i * 31 + 7);
        }
        return b;
    }

    private static byte[] run(Callback d, byte[] in) {
        // one byte, then the rest, to go through both update paths
        if (in.length > 0) {
            d.update(in[0]);
        }
        d.update(in, Math.min(1, in.length), in.length - Math.min(1, in.length));
        byte[] out = new byte[d.getDigestLength()];
        d.writeDigest(out, 0);
        return out;
    }

    @Test
    public void digestsMatchTheStandardOnes() throws Exception {
        for (int i = 0; i < LENGTHS.length; i++) {
            byte[] in = input(LENGTHS[i]);
            byte[] md5 = MessageDigest.getInstance("MD5").digest(in);
            MD5Digest push = new MD5Digest();
            push.update(in);
            assertArrayEquals("MD5Digest " + in.length, md5, push.digest());
            assertArrayEquals("Md5Digest " + in.length, md5, run(new Md5Digest(), in));
            assertArrayEquals("Sha1Digest " + in.length,
                    MessageDigest.getInstance("SHA-1").digest(in), run(new Sha1Digest(), in));
        }
    }

    @Test
    public void md5DigestCanBeReadBetweenUpdates() throws Exception {
        // WapPushHandler reads digest() several times; reading must not end the running state
        MD5Digest push = new MD5Digest();
        byte[] a = input(70);
        byte[] b = input(20);
        push.update(a);
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(a), push.digest());
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(a), push.digest());
        push.update(b);
        MessageDigest both = MessageDigest.getInstance("MD5");
        both.update(a);
        both.update(b);
        assertArrayEquals(both.digest(), push.digest());
    }

    @Test
    public void rsaCrtPrivateKeyUndoesThePublicKey() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) kp.getPrivate();
        RsaCoreEngine engine = new RsaCoreEngine();
        engine.init(true, new RsaKey(pub.getModulus(), pub.getPublicExponent()));
        BigInteger m = new BigInteger(1, input(100));
        BigInteger c = engine.processBlock(m);
        engine.init(false, new RsaCrtKey(priv.getModulus(), priv.getPrivateExponent(), priv.getPrimeP(),
                priv.getPrimeQ(), priv.getPrimeExponentP(), priv.getPrimeExponentQ(), priv.getCrtCoefficient()));
        assertEquals(m, engine.processBlock(c));
    }
}
