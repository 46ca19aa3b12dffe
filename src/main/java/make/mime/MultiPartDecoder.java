/*
 * Splits a multipart body into parts by scanning it for the boundary delimiter. The constructor
 * builds the delimiter and discards the preamble. Each nextPart call then reads one part's header
 * lines and copies the bytes up to the next delimiter into an ArrayMessage. hasMoreParts turns
 * false after the closing delimiter, and nextPart must not be called after that.
 */
package make.mime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

import make.io.NullOutputStream;

public class MultiPartDecoder {
  protected byte[]               boundary;
  protected PushbackInputStream  in;
  protected boolean              moreParts = true;

  public MultiPartDecoder(Message message) throws IOException {
    String value = message.getHeader("Content-Type");

    String ba = MIMEUtil.getParameter(value, "boundary");
    // The delimiter is "\n--" plus the boundary, with each char cut to one byte; for boundary
    // "xyz" that is 6 bytes.
    boundary = new byte[ba.length() + 3];
    boundary[0] = (byte)'\n';
    boundary[1] = (byte)'-';
    boundary[2] = (byte)'-';

    // The pushback buffer is one delimiter long, which is the most that writeData puts back after
    // a failed match.
    for (int i = 3; i < boundary.length; i++)
      boundary[i] = (byte)ba.charAt(i - 3);

    in = new PushbackInputStream(message.getInputStream(), boundary.length);
    // The first delimiter may open the body without a line break before it.
    in.unread('\n');

    // throw out preamble
    writeData(new NullOutputStream(), 1048576);
  }

  /**
   * Splits a value the same way as MIMEUtil.decodeHeaderValue, but quotes are kept.
   */
  public static Hashtable decodeHeaderValue(String value) {
    Hashtable table = new Hashtable(2);

    StringTokenizer st = new StringTokenizer(value, ";");

    while (st.hasMoreTokens()) {
      String s = st.nextToken();

      int c = s.indexOf('=');

      String key   = (c == -1) ? "" : s.substring(0, c);
      String val   = ((c == -1) ? s : s.substring(c + 1)).trim();

      table.put(key.trim(), val);
    }

    return table;
  }

  /**
   * Reads up to CR, LF or end of stream and drops the terminator; the byte after a CR is consumed
   * even when it is not LF.
   */
  protected static byte[] readLine(InputStream in) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream(160);
    int c=0;

    while ((c = in.read()) != -1 && c != '\r' && c != '\n')
      baos.write(c);

    if (c == '\r')
      if (in.read() != '\n')
	System.err.println("WARNING: MultiPartDecoder detected \\r without \\n");

    return baos.toByteArray();
  }

  /**
   * Stops at the first empty line, at end of stream, or at a line without ':', which is dropped. A
   * repeated name keeps its last value.
   */
  protected Hashtable readHeader() throws IOException {
    Hashtable table = new Hashtable();

    for (;;) {
      byte[]    data = readLine(in);

      if (data.length == 0)
        break;

      else {
	String line = new String(data, "us-ascii");

	int c = line.indexOf(':');

	if (c == -1)
	  return table;
	else
	  table.put(line.substring(0, c).trim(), line.substring(c + 1).trim());
      }
    }

    return table;
  }

  protected void writeData(OutputStream out, long maxSize) throws IOException {
    if (!moreParts) throw new InternalError("no more parts");

    // eolb holds back a CR until the next byte is known, so a CRLF that comes just before a
    // delimiter is not written as part data.
    boolean eolb = false;
    long    size = 0;

    for (;;) {
      int c = in.read();

      if (c == -1)
	throw new IOException("unexpected EOF");

      else if (c == '\r') {
	if (eolb)
	  out.write(c);
	else
	  eolb = true;
      } else {
	// On '\n', tries to match the rest of the delimiter. After a full match, a '-' marks the
	// closing delimiter, and the rest of that line is discarded. On a mismatch, the bytes read are
	// pushed back in order and only the first byte (a held CR or the '\n') is written, so the scan
	// resumes one byte later.
	if (c == boundary[0]) {
	  int x = 0;

	  do {
	    x++;
	    c = in.read();
	  } while (x < boundary.length && c == boundary[x]);

	  if (x == boundary.length) {
	    if (c == '-')
	      moreParts = false;
	    else
	      in.unread(c);

	    readLine(in);
	    break;
	  } else if (c == -1)
	    throw new IOException("unexpected EOF");

	  else {
	    in.unread(c);

	    if (x > 1)
	      in.unread(boundary, 1, x -1);

	    if (eolb) {
	      in.unread(boundary[0]);
	      eolb = false;
	      c    = '\r';
	    } else {
	      c = boundary[0];
	    }
	  }
	} else {
	  if (eolb) {
	    out.write('\r');
	    eolb = false;
	  }
	}

	// Only written bytes are counted; the limit is 1048576 for the preamble and 33554432 for a
	// part.
	if (size >= maxSize)
	  throw new IOException("part is too large");

	out.write(c);
	size++;
      }
    }
  }

  protected byte[] getData(int maxSize) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    writeData(baos, maxSize);
    byte[] data = baos.toByteArray();
    baos.close();
    return data;
  }

  protected InputStream getInputStream(int maxSize) throws IOException {
    return new ByteArrayInputStream(getData(maxSize));
  }

  public boolean hasMoreParts() {
    return moreParts;
  }

  public Message nextPart() throws IOException {
    Hashtable header = readHeader();
    byte[]    data   = getData(33554432);
    return new ArrayMessage(data, header);
  }
}
