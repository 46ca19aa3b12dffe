/*
 * Lets Resources delegate locale and resource lookup; a null stream from getResourceAsStream makes
 * Resources fall back to its class loader.
 */
package make.util;

import java.io.InputStream;
import java.util.Locale;
import java.util.ResourceBundle;

public interface Session {
  public Locale getLocale();
  public void setLocale( Locale locale );
  public InputStream getResourceAsStream( ClassLoader loader, String name, String suffix );
  public ResourceBundle getResourceBundle( ClassLoader loader, String key );
}
