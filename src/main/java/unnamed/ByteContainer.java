package unnamed;

/**
 * Marker for the parameters a cipher is initialised with (keys, IVs, key plus random source).
 */
public interface ByteContainer
{
}
