/*
 * Passes bytes through to the wrapped stream but drops every carriage return, so CRLF line ends
 * become LF and a lone CR vanishes.
 */
package make.io;

import java.io.IOException;
import java.io.OutputStream;

public class UnixLineOutputStream extends OutputStream {
	protected OutputStream original;

	public UnixLineOutputStream(OutputStream original) {
		this.original = original;
	}

	public void write(int b) throws IOException {
		if (b != '\r') {
			original.write(b);
		}
	}

	/**
	 * Each byte goes through write(int) so that the same carriage-return filter applies.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		for (int i = 0; i < len; i++) {
			write(b[off+i]);
		}
	}

	public void flush() throws IOException {
		original.flush();
	}

	public void close() throws IOException {
		original.close();
	}
}
