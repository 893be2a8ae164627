/*
 * Holds a private copy of a byte range, taken when the holder is built, and returns that copy as
 * the array itself.
 */
package unnamed;

public final class DataHolder implements ByteContainer {
	
	private byte[] data;

	public DataHolder(byte[] bytes) {
		this(bytes, 0, bytes.length);
	}
	public DataHolder(byte[] bytes, int offset, int length) {
		data = new byte[length];
		// Copies the range, so later changes to the source array do not reach data.
		System.arraycopy(bytes, offset, data, 0, length);
	}

	/**
	 * Returns the held array itself, so a caller's changes show through.
	 */
	public final byte[] getData() {
		return data;
	}
}
