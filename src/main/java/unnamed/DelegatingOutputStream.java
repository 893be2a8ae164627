/*
 * Wraps another OutputStream and routes array writes through write(int) one byte at a time, so a
 * subclass that overrides only write(int) sees every byte; flush and close pass straight to the
 * wrapped stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class DelegatingOutputStream extends OutputStream {
	protected OutputStream out;

	protected DelegatingOutputStream(OutputStream os) {
		out = os;
	}

	public void write(int b) throws IOException {
		out.write(b);
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		for(int i = 0; i<len; i++) {
			write(b[off + i]);
		}
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		out.close();
	}
}
