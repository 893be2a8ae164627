/*
 * Produces key-stream bytes from a Callback, feeding caller data and an eight-byte little-endian
 * block counter into it. Each key block is what writeDigest writes after the bytes fed so far.
 * After each used block, writeBlock feeds the counter and that block back in, so the next call
 * draws from new state. Every public method locks on this instance, so writes and block draws
 * never interleave.
 */
package unnamed;

public final class CounterModeWriter {
	
	/**
	 * Receives every byte fed in and produces every key block, so it is shared by all methods.
	 */
	private Callback cipher;
	/**
	 * Sized to the callback's digest length, so each writeDigest fills it exactly.
	 */
	private byte[] keyStream;
	/**
	 * Starts at 1 and rises by one for each key block fed back; never reset.
	 */
	private long blockCounter;

	public CounterModeWriter(Callback cipher) {
		this.cipher = cipher; 
		// With a digest length of 20, each key block yields 20 output bytes before a refill.
		this.keyStream = new byte[cipher.getDigestLength()];
		this.blockCounter = 1;
	}

	public final void writeBytes (byte[] bytes) {
		synchronized (this) {
			writeEncrypted(bytes);
		}
	}

	/**
	 * Feeds value least significant byte first, as writeCounter does; 0x0102 goes in as 02 01 00
	 * 00 00 00 00 00.
	 */
	public final void writeLong (long value) {
		synchronized (this) {
			for (int i = 0; i != 8; i++) {
				byte b = (byte)value;
				cipher.update(b);
				value >>>= 8;
			}
		}
	}

	// Fills block from index blockOff
	public final void writeBlock (byte[] block, int blockOff, int dataLen) {
		// blockOff plus dataLen must stay within block and dataLen must not be negative, because
		// the loop stops only on equality.
		synchronized (this) {
			int    off = blockOff;
			int keyOff = 0;
			// A digest is taken even when dataLen is 0, and the state is still advanced
			// afterwards.
			nextKeyBlock(keyStream);
			int end = off + dataLen;
			for (int i = off; i != end; i++) {
				// With a 20-byte key block and dataLen 45, refills happen at bytes 20 and 40,
				// using counters 1 and 2.
				if (keyOff == keyStream.length) { // If we've run out of key bytes
					writeCounter(blockCounter++);
					// Feeding back the exhausted block chains each key block into the next.
					writeEncrypted(keyStream);
					nextKeyBlock(keyStream);
					keyOff = 0;
				}
				block[i] = keyStream[keyOff++];
			}
			// Advances the state past the last block used. In the 45-byte example this feeds
			// counter 3 and leaves blockCounter at 4.
			writeCounter(blockCounter++);
			writeEncrypted(keyStream);
		}
	}

	/**
	 * Same byte order as writeLong: eight bytes, lowest first.
	 */
	private void writeCounter(long value) {
		for (int i = 0; i != 8; i++) {
			byte b = (byte)value;
			cipher.update(b);
			value >>>= 8;
		}
	}
	private void writeEncrypted(byte[] bytes) {
		cipher.update(bytes, 0, bytes.length);
	}
	private void nextKeyBlock(byte[] buffer) {
		cipher.writeDigest(buffer, 0);
	}
}
