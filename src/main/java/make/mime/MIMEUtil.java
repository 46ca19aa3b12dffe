/*
 * Static helpers that read a message's Content-Type, Content-Disposition, Content-Id and
 * Content-Length headers. decodeHeaderValue splits a header value into parameters and getParameter
 * looks one up; getReader and readString use the charset parameter and the length to turn the body
 * into text.
 */
package make.mime;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public abstract class MIMEUtil {
  public static boolean isContentType(Message message, String type) {
    String value = message.getHeader("Content-Type");

    if (value == null)
      return false;

    else {
      // Parameters after ';' are dropped, so "text/plain; charset=utf-8" matches "text/plain"; the
      // comparison is exact, with no trimming or case folding.
      int t = value.indexOf(';');

      if (t != -1)
	value = value.substring(0, t);

      return value.equals(type);
    }
  }

  /**
   * Matches the major type only: for "text", both "text/html" and a bare "text" pass, but
   * "textual/x" does not.
   */
  public static boolean isMediaType(Message message, String type) {
    String value = message.getHeader("Content-Type");

    if (value == null)
      return false;

    else
      return value.startsWith(type + "/") || value.equals(type);
  }


  public static Hashtable decodeHeaderValue(String value) {
    Hashtable table = new Hashtable(2);

    StringTokenizer st = new StringTokenizer(value, ";");

    while (st.hasMoreTokens()) {
      String s = st.nextToken();

      int c = s.indexOf('=');

      // A segment without '=' is stored under the empty key, so the media type in "text/plain;
      // charset=x" lands at key "".
      String key   = (c == -1) ? "" : s.substring(0, c);
      String val   = ((c == -1) ? s : s.substring(c + 1)).trim();

      if ((val.startsWith("\"") && val.endsWith("\"")) ||
	  (val.startsWith("'") && val.endsWith("'")))
	val = val.substring(1, val.length() - 1);

      table.put(key.trim(), val);
    }

    return table;
  }

  public static String getParameter(String value, String param) {
    if (value == null) return null;

    Hashtable table = decodeHeaderValue(value);
    return (String)table.get(param);
  }

  public static Reader getReader(Message message) throws IOException {
    String value = message.getHeader("Content-Type");

    String cs = getParameter(value, "charset");
    // With no charset parameter, or no Content-Type at all, the body is decoded as us-ascii.
    if (cs == null) cs = "us-ascii";
    return new InputStreamReader(message.getInputStream(), cs);
  }

  public static String readString(Message message) throws IOException {
    Reader reader = getReader(message);
    String value  = message.getHeader("Content-Length");

    // With no Content-Length the result is capped at 256 chars; a non-numeric value throws
    // NumberFormatException.
    long length = value == null ? 256L : Long.parseLong(value);

    if (length < 0)
      throw new IOException("invalid Content-Length: " + value);

    StringBuffer sb = new StringBuffer();
    // Each read asks only for what is still missing, so the result never exceeds length; it ends
    // earlier at end of stream.
    char[] data = new char[(int)Math.min(length, 4096L)];

    while (sb.length() < length) {
      int n = reader.read(data, 0,
			  (int)Math.min(data.length, length - sb.length()));

      if (n < 0) break;

      sb.append(data, 0, n);
    }

    return sb.toString();
  }

  public static String getName(Message message) {
    String name = getParameter(
      message.getHeader("Content-Disposition"), 
      "name"
    );

    if (name != null) return name;

    name = message.getHeader("Content-Id");

    if (name != null) 
      return name;

    else
      return null;
  }

}
