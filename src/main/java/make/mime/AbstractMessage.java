/*
 * Keeps a message's headers in a table that is created on first write and keyed by exact header
 * name, and leaves the body stream to subclasses.
 */
package make.mime;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import make.util.EmptyEnumeration;

public abstract class AbstractMessage implements Message {
  protected Hashtable header;

  protected AbstractMessage() {
  }

  protected AbstractMessage(Hashtable header) {
    this.header = header;
  }

  public String setHeader(String name, String value) {
    if (header == null) header = new Hashtable();
    // A null value removes the header. Either way, the previous value or null is returned.
    return (String)(value == null ? header.remove(name) : header.put(name, value));
  }

  public String getHeader(String name) {
    return header == null ? null : (String)header.get(name);
  }


  public Enumeration getHeaderNames() {
    return header == null ? 
      new EmptyEnumeration() : header.keys();
  }

  public abstract InputStream getInputStream() throws IOException;
}
