package make.mime;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Enumeration;

public class URLConnectionMessage implements Message {
  protected URLConnection connection;
  protected InputStream   inputStream;

  public URLConnectionMessage(URLConnection connection) throws IOException {
    this.connection = connection;
    // The body stream is opened once here and returned unchanged by every getInputStream call.
    this.inputStream = this.connection.getInputStream();
  }

  public String getHeader(String name) {
    return connection.getHeaderField(name);
  }

  /**
   * Walks the header keys by index and stops at the first index the connection reports as null.
   * An HTTP connection reports its status line as key 0 with a null name, so the walk starts after
   * it.
   */
  public Enumeration getHeaderNames() {
    return new Enumeration() {
      int idx = connection.getHeaderFieldKey(0) == null ? 1 : 0;

      public boolean hasMoreElements() {
	return connection.getHeaderFieldKey(idx) != null;
      }

      public Object nextElement() {
	return connection.getHeaderFieldKey(idx++);
      }
    };
  }

  public InputStream getInputStream() throws IOException {
    return inputStream;
  }
}
