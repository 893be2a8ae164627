package unnamed;

/**
 * A TLS cipher suite's record protection, as CipherRegistry builds it for the suite the server
 * picked.
 */
public abstract class Cipher
{
}
