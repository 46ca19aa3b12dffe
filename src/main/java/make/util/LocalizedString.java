package make.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/******************************************************************************
 * Container for a set of strings which display the same information in
 * different languages.
 *
 * @see Resources
 */
public final class LocalizedString {
  /**
   * Maps Locale (null for the base case) to non-null String. It is never empty and never changed
   * after construction; put and remove build new maps.
   */
  private Map instances;

/******************************************************************************
 * Creates a new object initialized with a collection of instances of the
 * string. In particular for this class, <code>null</code> is a valid key which
 * indicates the base case, the string to reference if no other locale-specific
 * string matches.
 */
  private LocalizedString(Map _instances) {
    instances = _instances;
  }

/******************************************************************************
 * Creates a new object initialized with a single instance.
 *
 * @param baseLocale    The locale of the instance, <code>null</code> for the
 * base case.
 * @param baseInstance  The string value for the instance.
 *
 * @throws NullPointerException If <code>baseInstance</code> is
 * <code>null</code>.
 */
  public LocalizedString(Locale baseLocale, String baseInstance) {
    // A null value could not be told apart from a missing entry in the fallback lookups in get.
    if (baseInstance == null)
      throw new NullPointerException();

    instances = new HashMap();
    if (baseInstance != null)
      instances.put(baseLocale, baseInstance);
  }

/******************************************************************************
 * Creates a new object initialized with the base case.
 *
 * @param baseInstance  The string value for the base case.
 */
  public LocalizedString(String baseInstance) {
    this((Locale) null, baseInstance);
  }

/******************************************************************************
 * Creates a new object from a map of locales to strings, or returns
 * <code>null</code> if the map is empty.
 */
  public static LocalizedString load(Map instances) {
    // An empty map gives null rather than an object with no instances, which get could not serve.
    if (instances.size()==0) {
      return null;
    }

    // Copies the map so later changes to the caller's map cannot reach this object; the casts fail
    // with ClassCastException on a non-Locale key or non-String value.
    Map instancesCopy = new HashMap();
    for (Iterator iter = instances.entrySet().iterator();  iter.hasNext();) {
      Map.Entry entry = (Map.Entry) iter.next();
      instancesCopy.put((Locale)entry.getKey(), (String)entry.getValue());
    }

    return new LocalizedString(instancesCopy);
  }

/******************************************************************************
 * The set of locales with which this string is associated.
 */
  public Set locales() {
    // Contains null when a base case exists.
    return Collections.unmodifiableSet(instances.keySet());
  }

/******************************************************************************
 * Returns the instance for the locale, falling back to language and country,
 * then language only, then the base case, then any instance.
 */
  public String get(Locale locale) {
    // Exact match first; a null locale looks up the base case directly.
    String item = (String) instances.get(locale);

    if (item != null)
      return item;
    if (locale != null) {
      // For example, de_CH_x tries de_CH_x, then de_CH, then de, then the base case, then any
      // entry.
      if (locale.getVariant().length() > 0) {
        Locale tmpLocale = new Locale(locale.getLanguage(), locale.getCountry());
        item = (String) instances.get(tmpLocale);
        if (item != null) {
          return item;
        }
      }
      if (locale.getCountry().length() > 0) {
        Locale tmpLocale = new Locale(locale.getLanguage(), "");
        item = (String) instances.get(tmpLocale);
        if (item != null) {
          return item;
        }
      }
    }

    item = (String) instances.get(null);
    // The last resort picks an arbitrary entry, since HashMap order is undefined; the non-empty
    // rule keeps next() from throwing.
    return item != null ? item : (String) instances.values().iterator().next();
  }

/******************************************************************************
 * Returns a new object with the instance for the locale added or replaced.
 */
  public LocalizedString put(Locale locale, String item) {
    // This object stays unchanged, so instances can be shared freely.
    if (item == null)
      throw new NullPointerException();
    Map newInstances = new HashMap();
    newInstances.putAll(instances);
    newInstances.put(locale, item);
    return new LocalizedString(newInstances);
  }

/******************************************************************************
 * Returns a new object initialized without the instance for the specified
 * locale, or <code>this</code> if no instance for the specified locale exists,
 * or <code>null</code> if this object only has an instance for the specified
 * locale.
 *
 * @param locale  The locale to remove.
 *
 * @return  A new localized string which has been initialized without the
 * instance for the specified locale, or <code>this</code> if no instance for
 * the specified locale exists, or <code>null</code> if this object only has an
 * instance for the specified locale.
 */
  public LocalizedString remove(Locale locale) {
    if (!instances.containsKey(locale))
      return this;

    // Removing the only instance gives null instead of an empty object, keeping the non-empty
    // rule.
    if (instances.size() <= 1)
      return null;

    Map newInstances = new HashMap();
    newInstances.putAll(instances);
    newInstances.remove(locale);
    return new LocalizedString(newInstances);
  }

  public String toString() {
    // Uses the JVM default locale, not the locale held by Resources.
    return get(Locale.getDefault());
  }
}
