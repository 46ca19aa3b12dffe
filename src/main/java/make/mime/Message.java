/*
 * Read-only view of a message: look up a header by name, list the header names, and open the body
 * stream.
 */
package make.mime;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public interface Message {
  String          getHeader(String name);
  Enumeration     getHeaderNames();
  InputStream     getInputStream() throws IOException;
}
