/*
 * Returns 20 bytes from a TimingRandomSource built on this helper, whatever arguments are passed.
 */
package unnamed;

public final class HashHelper {
  public final byte[] digestBytes(int length, boolean flag) {
    TimingRandomSource timingRandomSource = new TimingRandomSource(this);
    byte[] sourceBytes = timingRandomSource.generateBytes(20, true);
    return sourceBytes;
  }
}
