package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Contains methods to write the values of each primitive data type to
 * the OutputStream as a sequence of bytes in big-endian order. Also contains 
 * some methods for reading values.
 */
public final class StreamUtil {

	/**
	 * Converts a String to an array of bytes. This essentially strips offf the
	 * high order byte from each character.
	 * 
	 * @param str the string to be converted
	 * @return the newly converted bytes
	 */
	static byte[] toBytes(String str) {
		char[] chars = str.toCharArray();
		byte[] result = new byte[chars.length];
		for (int i = 0; i != result.length; i++)
			result[i] = (byte) chars[i];
		return result;
	}
	
	/**
	 * Writes two bytes to the OutputStream. The 16 bits
	 * of the value are written high byte first, low byte last.
	 *
	 * @param a the short value
	 * @param os the OutputStream to write to
	 * @throws IOException
	 */
	protected static void writeShort(int a, OutputStream os) throws IOException {
	    // OutputStream.write(int) keeps only the low 8 bits, so 0x1234 goes out as 0x12 then 0x34,
	    // and any bits above 16 are dropped.
	    os.write(a >> 8);
	    os.write(a);    	
	}
	
	/**
	 * Writes three bytes to the OutputStream.The 24 bits
	 * of the value are written high byte first, low byte
	 * last. The high order byte is discarded.
	 * 
	 * @param a the value
	 * @param os the OutputStream to write to
	 * @throws IOException
	 */
	protected static void writeMedium(int a, OutputStream os) throws IOException {
	    os.write(a >> 16);
	    os.write(a >> 8);
	    os.write(a);    	
	}
	
	/**
	 * Reads a byte from the InputStream
	 * 
	 * @param is the InputStream to read from
	 * @return the byte read from the InputStream
	 * @throws IOException
	 */
	protected static short readByte(InputStream is) throws IOException {
		int b = is.read();
		if (b == -1) {
			System.out.print("EOFException");
			throw new EOFException();
		}
		return (short)b;
	}
	
	/**
	 * Reads two bytes from the InputStream and combines them into a short. The 
	 * first byte is the high order byte, the second is the low order byte.
	 * 
	 * @param is the InputStream to read from
	 * @return the short read from the InputStream
	 * @throws IOException
	 */
	protected static int readShort(InputStream is) throws IOException {
		// Both bytes are read before the end-of-stream check. The result is unsigned: 0x12 then
		// 0x34 gives 0x1234, in the range 0 to 65535.
		int c = is.read();
		int d = is.read();
		if (c == -1 || d == -1)
			throw new EOFException();
		return (c << 8) | d;
	}
	
	/**
	 * Reads three bytes from the InputStream and combines them into a medium. The 
	 * first byte is the high order byte, the last is the low order byte.
	 * 
	 * @param is the InputStream to read from
	 * @return the medium read from the InputStream
	 * @throws IOException
	 */
	protected static int readMedium(InputStream is) throws IOException {
		int c = is.read();
		int d = is.read();
		int e = is.read();
		if (c == -1 || d == -1 || e == -1)
			throw new EOFException();
		return (c << 16) | (d << 8) | e;
	}

	/**
	 * Reads all of the data into buffer until it is filled. Ensures that all
	 * the bytes needed are read before returning.
	 * 
	 * @param buffer the array of bytes which bytes should be read into
	 * @param is the InputStream to read from
	 * @throws IOException
	 */
	protected static void readFully(byte[] buffer, InputStream is) throws IOException {
		int bytesRead = 0;
		// read() may return fewer bytes than requested, so the loop runs until the buffer is full.
		// An empty buffer ends after one zero-length read.
		do {
			int i = 0;
			if ((i = is.read(buffer, bytesRead, buffer.length - bytesRead)) == -1)
				throw new EOFException();
			bytesRead += i;
		} while (bytesRead != buffer.length);
	}
	
	/**
	 * Reads the two version bytes from the InputStream. Unless they are 3 and 1,
	 * an error is posted to ds.
	 * 
	 * @param is the InputStream to read from
	 * @param ds the destination where errors are posted to
	 * @throws IOException
	 */
	protected static void checkVersion(InputStream is, DataSink ds) throws IOException {
		// A -1 from end of stream just fails the comparison. No exception is thrown, and the two
		// bytes are consumed either way.
		int major = is.read();
		int minor = is.read();
		if (major != 3 || minor != 1)
			ds.postError((short) 2, (short) 70);
	}

	/**
	 * Writes the version bytes 3 and 1 to the OutputStream.
	 *
	 * @param os the OutputStream to write to
	 * @throws IOException
	 */
	protected static void writeVersion(OutputStream os) throws IOException {
		os.write(3);
		os.write(1);
	}
	
	/**
	 * Expands the key s over seed with a keyed digest built on cipher and
	 * fills b with the output.
	 */
	private static void cbcProcess(Callback cipher, byte[] s, byte[] seed, byte[] b) {
		KeyedDigest cbc = new KeyedDigest(cipher);
		DataHolder key = new DataHolder(s);
		byte[] state = seed;
		int blockSize = cipher.getDigestLength();
		// Rounds up: a 50-byte output with 16-byte blocks takes 4 rounds, and the last round
		// copies only 2 bytes.
		int numBlocks = (b.length + blockSize - 1) / blockSize;
		byte[] pad = new byte[cbc.getOutputSize()];
		byte[] result = new byte[cbc.getOutputSize()];
		for (int i = 0; i < numBlocks; ++i) {
			// Each round first advances state to the keyed digest of the previous state, starting
			// from seed. It then emits the keyed digest of the new state followed by seed.
			cbc.init(key);
			cbc.update(state, 0, state.length);
			cbc.finish(pad, 0);
			cbc.init(key);
			state = pad;
			cbc.update(state, 0, state.length);
			cbc.update(seed, 0, seed.length);
			cbc.finish(result, 0);
			System.arraycopy(result, 0, b, i * blockSize, Math.min(blockSize, b.length - i * blockSize));
		}
	}

	
	/**
	 * Pseudorandom function: the two halves of the secret are each expanded
	 * over label and seed with a different digest, and the results are
	 * XORed into b.
	 *
	 * @param secret value used to make the hash
	 * @param label a label of sorts
	 * @param seed a value used to further ahsh secret
	 * @param b buffer in which the hash is placed
	 */
	protected static void pseudoRandomFunction(byte[] secret, byte[] label, byte[] seed, byte[] b) {
		// The halves overlap by one byte when the secret length is odd: 5 bytes give half 3, with
		// s1 = bytes 0-2 and s2 = bytes 2-4.
		int half = (secret.length + 1) / 2;
		byte[] s1 = new byte[half];
		byte[] s2 = new byte[half];
		System.arraycopy(secret, 0, s1, 0, half);
		System.arraycopy(secret, secret.length - half, s2, 0, half);
		byte[] ls  = new byte[label.length + seed.length];
		System.arraycopy(label, 0, ls, 0, label.length);
		System.arraycopy(seed, 0, ls, label.length, seed.length);
		byte[] b1 = new byte[b.length];
		
		cbcProcess(new Md5Digest(), s1, ls, b1);
		cbcProcess(new Sha1Digest(), s2, ls, b);
		for(int i = 0; i < b.length; i++)
			b[i] ^= b1[i];
	}
}
