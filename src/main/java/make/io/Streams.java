package make.io;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public abstract class Streams {
	private static final byte[] buffer = new byte[8192];
	/**
	 * A copy nested in out.write on the same thread would get past the reentrant lock and
	 * overwrite the shared buffer. Such a copy, seen by this flag or by the lock it holds, goes
	 * down the byte-by-byte path instead.
	 */
	private static boolean bufferInUse = false;
	
	/**
	 * Default encoding for OutputStream wrapping and the like. 
	 */
	public static final String defaultEncoding;

	/**
	 * Reads the default encoding from the property encoding.default,
	 * falling back to ISO-8859-1 when a security manager denies access.
	 */
	static {
		String dEnc;
		try {
			dEnc = System.getProperty("encoding.default", "ISO-8859-1");
		} catch (SecurityException ex) {
			dEnc = "ISO-8859-1";
		}
		defaultEncoding = dEnc;
	}
	
	public static void copy(InputStream in, OutputStream out, int size) throws IOException {
		int b;
		// size is tested before read, so no byte past the limit is consumed. A size of 0 or less
		// copies nothing.
		while (size-- > 0 && (b = in.read()) != -1) {
			out.write(b);
		}
	}
	
	public static void copy(InputStream in, OutputStream out) throws IOException {
		// the shared buffer is only used when no other copy holds it
		if (bufferInUse || Thread.holdsLock(buffer)) {
			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
		} else {
			try {
				int b;
				bufferInUse = true;
				synchronized (buffer) {
					while ((b = in.read(buffer)) != -1) {
						out.write(buffer, 0, b);
					}
				}
			} catch (EOFException ex) {
				// treated as end of stream
			} finally {
				bufferInUse = false;
			}
		}
	}
	
	public static void copy(InputStream in, OutputStream out1, OutputStream out2) throws IOException {
		int b;
		while ((b = in.read()) != -1) {
			out1.write(b);
			out2.write(b);
		}
	}

	public static void copy(Reader in, Writer out) throws IOException {
		int c;
		while ((c = in.read()) != -1) {
			out.write(c);
		}
	}
	
	/**
	 * Retries short reads until the array is full, or throws EOFException.
	 */
	public static void read(InputStream is, byte[] buffer) throws IOException {
		int read = 0;
		while (read < buffer.length) {
			int n = is.read(buffer, read, buffer.length - read);
			if (n < 0) throw new EOFException();
			read += n;
		}
	}

	/**
	 * Same contract for characters.
	 */
	public static void read(Reader r, char[] buffer) throws IOException {
		int read = 0;
		while (read < buffer.length) {
			int n = r.read(buffer, read, buffer.length - read);
			if (n < 0) throw new EOFException();
			read += n;
		}
	}
	
	public static byte[] toByteArray(String s, String encoding) throws IOException {
		// Only a starting capacity. Multibyte encodings grow the stream.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(s.length());
		Writer w = new OutputStreamWriter(baos, encoding);
		w.write(s);
		// Pushes bytes still held by the encoder into baos before they are read out.
		w.flush();
		return baos.toByteArray();
	}
	
	public static byte[] streamToByteArray(InputStream is) throws IOException {
		// available() only sizes the buffer. The copy reads to end of stream.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(is.available());
		Streams.copy(is, baos);
		return baos.toByteArray();
	}

	/**
	 * Converts a char array into a byte array.
	 * @return the newly allocated byte array
	 */
	public static byte[] charArrayToByteArray(char[] content, String encoding) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(content.length * 2);
		Writer writer = new OutputStreamWriter(baos, encoding);
		for (int i = 0; i < content.length; ++i) writer.write(content[i]);
		// Close flushes the encoder. The bytes in baos stay readable afterwards.
		writer.close();
		return baos.toByteArray();
	}

	public static byte[] charArrayToByteArray(char[] content) throws IOException {
		return Streams.charArrayToByteArray(content, Streams.defaultEncoding);
	}

	/**
	 * Gets new byte array from an InputStream.
	 * @return the newly allocated byte array
	 */
	public static byte[] inputStreamToByteArray(InputStream in, int size) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Stops after size bytes or at end of stream, so the result may be shorter.
		Streams.copy(in, out, size);
		return out.toByteArray();
	}
	
	public static void append(StringBuffer sb, Reader in) throws IOException {
		int c;
		while ((c = in.read()) != -1) {
			sb.append((char)c);
		}
	}
	
	public static Reader streamToReader(InputStream is) throws IOException {
		// Uses defaultEncoding, not the platform charset.
		return new InputStreamReader(is, defaultEncoding);
	}
	
	public static Writer streamToWriter(OutputStream os) throws IOException {
		return new OutputStreamWriter(os, defaultEncoding);
	}
}
