package make.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/******************************************************************************
 * A map whose keys, values and entries iterate in the order of the values,
 * as given by a comparator. Entries with equal values keep the order in
 * which they were put.
 */
public class ValueSortedMap extends AbstractMap {
  protected Comparator comparator;
  /**
   * The entries, sorted by value; the entries cannot be changed, so a new value
   * always goes through put and is sorted in again.
   */
  protected List entries = new ArrayList();

/******************************************************************************
 * Creates a new empty map.
 *
 * @param _comparator  Compares the values.
 */
  public ValueSortedMap(Comparator _comparator) {
    comparator = _comparator;
  }

/******************************************************************************
 * Puts the value under the key, replacing and re-sorting an earlier value.
 *
 * @return  The earlier value, or <code>null</code>.
 */
  public Object put(Object key, Object value) {
    Object old = remove(key);
    int pos = 0;
    while (pos < entries.size()
           && comparator.compare(((Entry)entries.get(pos)).getValue(), value) <= 0)
      pos++;
    entries.add(pos, new SimpleImmutableEntry(key, value));
    return old;
  }

  public Set entrySet() {
    return new AbstractSet() {
      public Iterator iterator() {
        return entries.iterator();
      }

      public int size() {
        return entries.size();
      }
    };
  }
}
