package make.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * All state is static, so one locale, suffix and bundle cache serve the whole JVM.
 */
public abstract class Resources {
  /**
   * Captured once when the class loads; later changes to the JVM default are not seen here.
   */
  protected static Locale locale             = Locale.getDefault();
  /**
   * Null means the suffix lookup is skipped. It is reset to null on every locale change.
   */
  protected static String localeSuffix;
  /**
   * Bundle name to bundle; only valid for the current locale and suffix.
   */
  protected static Map    resourceBundles    = new HashMap();
  protected static Session session           = null;

  public static Locale getLocale() {
    // When a session is set, its locale wins and is copied into the field on each read.
    if (session != null) {
      locale = session.getLocale();
    }

    return locale;
  }

  public static void setLocale(Locale _locale) {
    // cached bundles depend on the locale, so drop them all
    resourceBundles.clear();

    if (session != null) {
      session.setLocale(_locale);
      // Read back from the session, so the field always matches what the session holds.
      locale = session.getLocale();
    } else {
      locale = _locale;
    }

    // A suffix set earlier must be set again after a locale change.
    localeSuffix = null;
  }

  public static void setLocaleSuffix(String _localeSuffix) {
    // cached bundles depend on the locale suffix, so drop them all
    resourceBundles.clear();

    localeSuffix = _localeSuffix;
  }

  public static void setSession(Session _session) {
    session = _session;
  }

  /*******************************************************************************
   * Returns an input stream for reading the specified resource.
   * <p>
   * The session, if any, is asked first. Otherwise the resource path is built
   * from <code>name</code> by replacing <code>'.'</code> with <code>'/'</code>,
   * and the class loader is asked for, in this order:
   * <pre>
   *   path + localeSuffix + "." + suffix      (if a locale suffix is set)
   *   path + "_" + language + "." + suffix    (if a locale is set)
   * </pre>
   * </p>
   *
   * @param loader  The class loader to use to find the resource.
   * @param name    The name of the resource to find.
   * @param suffix  The suffix to append to the resource name.
   *
   * @return  An input stream for reading the resource, or <code>null</code> if
   * the resource could not be found.
   */
  public static InputStream getResourceAsStream(ClassLoader loader, String name, String suffix) {
    if ( session != null )
    {
      InputStream rscStream = session.getResourceAsStream(loader, name, suffix);
      if ( rscStream != null )
        return rscStream;
    }

    // For example, name "make.res.Labels", suffix "properties" and language "de" give
    // "make/res/Labels_de.properties".
    String resourcePath = name.replace('.', '/');

    if ( localeSuffix != null )
    {
      InputStream rscStream = loader.getResourceAsStream(resourcePath+localeSuffix+"."+suffix);

      if ( rscStream != null )
      {
        return rscStream;
      }
    }

    // Only the language is used; country and variant are ignored, and the bare name without a
    // language tag is never tried.
    if ( locale != null )
    {
      String strLocale = locale.getLanguage();
      InputStream rscStream = loader.getResourceAsStream(resourcePath + "_" + strLocale + "." + suffix);
      if ( rscStream != null )
      {
        return rscStream;
      }
    }
    return null;
  }

  public static ResourceBundle getResourceBundle(ClassLoader loader, String key) {
    // The cache is keyed by name alone, so on a hit the loader argument has no effect. Misses are
    // not cached and are looked up again on each call.
    ResourceBundle bundle = (ResourceBundle)resourceBundles.get(key);
    if ( bundle != null )
      return bundle;

    InputStream bundleStream = getResourceAsStream(loader, key, "properties");
    if ( bundleStream == null )
      return null;

    try (bundleStream) {
      bundle = new PropertyResourceBundle(bundleStream);
      resourceBundles.put(key, bundle);
      return bundle;
    } catch ( IOException e ) {
      Debug.report( e, "while loading ResourceBundle " + key );
      return null;
    }
  }
}
