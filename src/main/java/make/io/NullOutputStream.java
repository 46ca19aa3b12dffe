/*
 * Throws away every byte written to it, so it can serve as an output sink.
 */
package make.io;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream extends OutputStream {
	public void write(int b) throws IOException {}
	public void write(byte b[], int off, int len) throws IOException {}
}
