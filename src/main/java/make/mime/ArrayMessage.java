/*
 * Holds a message body in memory; each getInputStream call returns a fresh stream that starts at
 * the first byte of the array.
 */
package make.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class ArrayMessage extends AbstractMessage {
  protected byte[] data;

  public ArrayMessage(byte[] data, Hashtable header) {
    super(header);
    this.data = data;

    // A Content-Length already in the given table is kept; otherwise the array length is filled
    // in.
    if (getHeader("Content-Length") == null)
      setHeader("Content-Length", ""+data.length);
  }

  public ArrayMessage(byte[] data, String contentType) {
    this.data = data;

    setHeader("Content-Type", contentType);
    setHeader("Content-Length", ""+data.length);
  }

  public InputStream getInputStream() throws IOException {
    return new ByteArrayInputStream(data);
  }
}
